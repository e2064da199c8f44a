/*
 * Connects YSDK login and payment callbacks to a game-side SDKListener and to a backend reached
 * over HTTP. A successful login in OnLoginNotify stores the YSDK credentials in static fields.
 * Outside auto login, it then starts YYBJdLogin, which calls a user route and hands off to
 * ordinaryLogin or autoLogin; these authorize, pass the result to the listener and save tokens in
 * SPUtils. OnPayNotify sends successful payments to getJDResult for server confirmation. A
 * confirmation failure saves the order through payFail, so the next login by the same user id runs
 * replacementOrder. The constructor must run first, because the static methods read the Activity
 * and listener it sets.
 */
package com.eldevex.jdsdk.yyb;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.utils.DeviceUtils;
import com.eldevex.jdsdk.utils.HttpUtils;
import com.eldevex.jdsdk.utils.L;
import com.eldevex.jdsdk.utils.ParameterUtils;
import com.eldevex.jdsdk.utils.SPUtils;
import com.eldevex.jdsdk.utils.T;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is registered with YSDK for crash, pay and user callbacks, but nearly all state is
 * static, so creating another instance replaces the Activity and listener used by every callback
 * and pending request.
 */
public class YSDKCallBack implements BuglyListener, PayListener, UserListener {
    /**当前支付的订单号*/
    public static String jd_orderId ;
    /**启动Activity*/
    private static Activity me;
    /**调用者接收的监听*/
    private static SDKListener listener;
    /*渠道登录及支付参数*/
    private static String game_id, username, openId, openkey, qqOpenKey, wxOpenKey, pf, pfKey, debugtype, amount;
    /*登录返回信息*/
    private String msg;
    /*支付结果信息*/
    private static String info;
    /*补单中的商品名称信息*/
    private static String desc;
    /**支付失败信息*/
    private static String errorInfo;

    /**
     * Bound to the main looper so that dialogs built inside HTTP callbacks are created on the UI
     * thread, whichever thread the callback arrives on.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Stores the Activity and listener in static fields shared by all instances and reads
     * DEBUG_TYPE metadata once; getJDResult and replacementOrder send this value, while YYBJdLogin
     * reads its own copy.
     */
    public YSDKCallBack(Activity activity, SDKListener listener1) {
        me = activity;
        listener = listener1;
        debugtype = ParameterUtils.getMetaData(me, "DEBUG_TYPE");

    }

    /**
     * Returns no extra text to attach to crash reports.
     */
    @Override
    public String OnCrashExtMessageNotify() {

        return null;
    }

    /**
     * Returns an empty array rather than null, so no extra binary data is attached to crash
     * reports.
     */
    @Override
    public byte[] OnCrashExtDataNotify() {

        return new byte[0];
    }

    /**
     * Sorts a YSDK pay result in two levels: ret 0 means the call went through and payState
     * decides the outcome, while any other ret is classified by flag. Each branch that reports a
     * result clears YybPay.isPay. Failures report through payCallback with jd_orderId, which must
     * already hold the current order number.
     */
    @Override
    public void OnPayNotify(PayRet payRet) {
        if (0 == payRet.ret) {
            switch (payRet.payState) {
                case PayRet.PAYSTATE_PAYSUCC:
                case PayRet.PAYSTATE_PAYUNKOWN:

                    // Success and unknown state are handled alike: neither is reported to the
                    // listener here, and the server's answer in getJDResult decides the outcome.
                    YybPay.isPay = false;
                    LogUtils.logInfo(YSDKCallBack.class, "用户支付成功，支付金额" + payRet.realSaveNum + ";使用渠道："
                            + payRet.payChannel + ";发货状态：" + payRet.provideState + ";业务类型："
                            + payRet.extendInfo + ";建议查询余额：" + payRet.toString());
                    // Concatenates the pay details without separators into info, which becomes the
                    // info field of the success result once the server confirms the order.
                    info = payRet.extendInfo + payRet.realSaveNum + payRet.payChannel + payRet.provideState + payRet.toString();
                    getJDResult();
                    // 用户支付成功
                    break;

                case PayRet.PAYSTATE_PAYCANCEL:
                    YybPay.isPay = false;
                    Log.e("TAG", "取消支付" + payRet.toString());
                    errorInfo = "取消支付";
                    // Passes YSDK's own msg rather than errorInfo, so the listener sees the SDK
                    // text, while errorInfo only records a local label.
                    payCallback("fail", payRet.msg, jd_orderId);
                    // 用户取消支付
                    break;
                case PayRet.PAYSTATE_PAYERROR:
                    YybPay.isPay = false;
                    Log.e("TAG", "支付失败" + payRet.toString());
                    errorInfo = "支付失败";
                    payCallback("fail", payRet.msg, jd_orderId);
                    // 支付异常
                    break;
                default:
                    break;


            }

        } else {

            // Case order does not matter in a Java switch: default, though written first, still
            // only catches flags other than 3100, 4002 and 4001, and each branch reports its
            // errorInfo itself.
            switch (payRet.flag) {
                default:
                    YybPay.isPay = false;
                    Log.e("TAG", "YSDK 支付异常" + payRet.toString());
                    errorInfo = "YSDK 支付异常";
                    payCallback("fail", errorInfo, jd_orderId);
                    break;
                case 3100:
                    // 登录态过期
                    YybPay.isPay = false;
                    Log.e("TAG", "登陆态过期，请重新登陆：" + payRet.toString());
                    errorInfo = "登陆态过期，请重新登陆";
                    payCallback("fail", errorInfo, jd_orderId);
                    break;
                case 4002:
                    // 参数错误
                    YybPay.isPay = false;
                    Log.e("TAG", "YSDK 支付失败，参数错误" + payRet.toString());
                    errorInfo = "YSDK 支付失败，参数错误";
                    payCallback("fail", errorInfo, jd_orderId);
                    break;
                case 4001:
                    // 用户取消
                    YybPay.isPay = false;
                    Log.e("TAG", "YSDK 支付失败，用户取消" + payRet.toString());
                    errorInfo = "YSDK 支付失败，用户取消";
                    payCallback("fail", errorInfo, jd_orderId);
                    break;
            }
        }
    }


    /**
     * 支付成功后向服务器确认订单结果
     */
    private void getJDResult() {
        // Reads the current login record from YSDK into a fresh UserLoginRet and refreshes the
        // static credential fields from it, instead of relying on values captured at login, then
        // builds the confirmation query for jd_orderId.
        try {
            String access_token = YybPay.access_token;
            LogUtils.logInfo(YSDKCallBack.class, "access_token：" + (TextUtils.isEmpty(access_token) ? "" : "***"));
            UserLoginRet ret = new UserLoginRet();
            YSDKApi.getLoginRecord(ret);
            amount = SPUtils.getInstance(me).getString("amount");
            openId = ret.open_id; // 登录用户唯一标识，每个用户唯一对应一个open_id
            qqOpenKey = ret.getPayToken();
            openkey = ret.getAccessToken();
            wxOpenKey = ret.getRefreshToken();
            pf = ret.pf;
            pfKey = ret.pf_key;
            // Only "qq" and "wx" set a url. The two queries differ solely in pay_token, which is
            // the pay token for qq and the refresh token for wx.
            String url = "";
            if (YybAuth.whoLogin.equals("qq")) {
                //参数：access_token，order_no，logintype，openid ，openkey，pay_token，pf，pfkey
                url = "https://api.sdk.example/index.php?" + "r=order/payorderforyyb" +
                        "&access_token=" + URLEncoder.encode(access_token, "utf-8") +
                        "&order_no=" + URLEncoder.encode(jd_orderId, "utf-8") +
                        "&logintype=" + URLEncoder.encode(YybAuth.whoLogin, "utf-8") +
                        "&openid=" + URLEncoder.encode(openId, "utf-8") +
                        "&openkey=" + URLEncoder.encode(openkey, "utf-8") +
                        "&pay_token=" + URLEncoder.encode(qqOpenKey, "utf-8") +
                        "&pf=" + URLEncoder.encode(pf, "utf-8") +
                        "&pfkey=" + URLEncoder.encode(pfKey, "utf-8") +
                        "&debugtype=" + debugtype;
            } else if (YybAuth.whoLogin.equals("wx")) {
                url = "https://api.sdk.example/index.php?" + "r=order/payorderforyyb" +
                        "&access_token=" + URLEncoder.encode(access_token, "utf-8") +
                        "&order_no=" + URLEncoder.encode(jd_orderId, "utf-8") +
                        "&logintype=" + URLEncoder.encode(YybAuth.whoLogin, "utf-8") +
                        "&openid=" + URLEncoder.encode(openId, "utf-8") +
                        "&openkey=" + URLEncoder.encode(openkey, "utf-8") +
                        "&pay_token=" + URLEncoder.encode(wxOpenKey, "utf-8") +
                        "&pf=" + URLEncoder.encode(pf, "utf-8") +
                        "&pfkey=" + URLEncoder.encode(pfKey, "utf-8") +
                        "&debugtype=" + debugtype;
            }

            // The callback maps the server code as follows. 1 reports success with the saved info.
            // 20000002 and 20000001 go to payFail with a dialog text that names the purchased item
            // from the saved desc. Any other code reports the server's message field.
            HttpUtils.stringRequest(me, url, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            payCallback("success", info, jd_orderId);
                        } else {
                            // desc is read from SPUtils only on this failure path, for the dialog
                            // text.
                            desc = SPUtils.getInstance(me).getString("desc");
                            if (jsonObject.getInt("code") == 20000002) {
                                payFail("充值失败，您购买的\"" + desc + "\"发货失败，请重新登录游戏，引导发货完成");
                            } else if (jsonObject.getInt("code") == 20000001) {
                                payFail("充值失败，您购买的\"" + desc + "\"充值未到账，请重新登录游戏，引导充值完成");
                            } else {
                                payCallback("fail", jsonObject.getString("message"), jd_orderId);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not JSON, or that lacks code or message, lands here and
                        // is reported as a failure, since getInt and getString throw JSONException
                        // for a missing key.
                        payCallback("fail", "json解析错误", jd_orderId);
                    }
                    // Runs after either outcome; jsonObject is still null in this log when the
                    // JSONObject constructor itself failed.
                    LogUtils.logInfo(YSDKCallBack.class, "jsonObject：" + jsonObject);

                }
            });

        } catch (UnsupportedEncodingException e) {
            // An encoding failure stops before any request is sent, and nothing is reported to the
            // listener.
            e.printStackTrace();
        }
    }

    /**
     * 支付失败弹窗
     *
     * @param text
     */
    private void payFail(String text) {
        // Reports the failure first, then saves the login user id, the order number and username.
        // ordinaryLogin and autoLogin compare orderFailUserId with the next login's user id, and
        // also need yybJdOrderID to be present, before starting replacementOrder.
        payCallback("fail", text, jd_orderId);
        final String orderFailUserId = SPUtils.getInstance(me).getString("login_user_id");
        SPUtils.getInstance(me).put("orderFailUserId", orderFailUserId);
        SPUtils.getInstance(me).put("yybJdOrderID", jd_orderId);
        SPUtils.getInstance(me).put("yybOrderFailUser", username);
        // The dialog is posted to mHandler because this method runs inside the HTTP callback; text
        // can be read inside run because the parameter is effectively final.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(me);
                builder.setTitle("温馨提示");
                builder.setMessage(text);
                builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * 补单接口
     *
     * @param token
     */
    private static void replacementOrder(String token, final String replacement_orderId) {
        // Repeats getJDResult's confirmation request for an order saved by payFail, using the
        // token from the fresh login instead of YybPay.access_token. It is static so the static
        // login callbacks can call it without an instance.
        try {
            UserLoginRet ret = new UserLoginRet();
            YSDKApi.getLoginRecord(ret);
            amount = SPUtils.getInstance(me).getString("amount");
            openId = ret.open_id; // 登录用户唯一标识，每个用户唯一对应一个open_id
            qqOpenKey = ret.getPayToken();
            openkey = ret.getAccessToken();
            wxOpenKey = ret.getRefreshToken();
            pf = ret.pf;
            pfKey = ret.pf_key;
            String url = "";
            if (YybAuth.whoLogin.equals("qq")) {
                //参数：access_token，order_no，logintype，openid ，openkey，pay_token，pf，pfkey
                url = "https://api.sdk.example/index.php?" + "r=order/payorderforyyb" +
                        "&access_token=" + URLEncoder.encode(token, "utf-8") +
                        "&order_no=" + URLEncoder.encode(replacement_orderId, "utf-8") +
                        "&logintype=" + URLEncoder.encode(YybAuth.whoLogin, "utf-8") +
                        "&openid=" + URLEncoder.encode(openId, "utf-8") +
                        "&openkey=" + URLEncoder.encode(openkey, "utf-8") +
                        "&pay_token=" + URLEncoder.encode(qqOpenKey, "utf-8") +
                        "&pf=" + URLEncoder.encode(pf, "utf-8") +
                        "&pfkey=" + URLEncoder.encode(pfKey, "utf-8") +
                        "&debugtype=" + debugtype;
            } else if (YybAuth.whoLogin.equals("wx")) {
                url = "https://api.sdk.example/index.php?" + "r=order/payorderforyyb" +
                        "&access_token=" + URLEncoder.encode(token, "utf-8") +
                        "&order_no=" + URLEncoder.encode(replacement_orderId, "utf-8") +
                        "&logintype=" + URLEncoder.encode(YybAuth.whoLogin, "utf-8") +
                        "&openid=" + URLEncoder.encode(openId, "utf-8") +
                        "&openkey=" + URLEncoder.encode(openkey, "utf-8") +
                        "&pay_token=" + URLEncoder.encode(wxOpenKey, "utf-8") +
                        "&pf=" + URLEncoder.encode(pf, "utf-8") +
                        "&pfkey=" + URLEncoder.encode(pfKey, "utf-8") +
                        "&debugtype=" + debugtype;
            }
            HttpUtils.stringRequest(me, url, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("code") == 1) {
                            LogUtils.logInfo(YSDKCallBack.class, "补发成功");
                            // Removing yybJdOrderID is what stops further retries, since the login
                            // check needs that key; orderFailUserId is left in place.
                            SPUtils.getInstance(me).remove("yybJdOrderID");
                            SPUtils.getInstance(me).remove("yybOrderFailUser");
                        } else {
                            LogUtils.logInfo(YSDKCallBack.class, "补发失败");

                            // On any code other than 1, nothing reaches the listener. The user
                            // only sees a dialog with the order number and the kf contact saved in
                            // SPUtils, and the saved order stays for the next login.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    final String kf = SPUtils.getInstance(me).getString("kf");
                                    desc = SPUtils.getInstance(me).getString("desc");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(me);
                                    builder.setTitle("补单失败");
                                    builder.setMessage("您上次购买的\"" + desc + "\"，订单号为：" + replacement_orderId +
                                            "补单失败，请联系游戏客服(客服QQ：" + kf + ")，我们客服会为您进行补单操作。");
                                    builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            });


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Reports with replacement_orderId rather than jd_orderId, because this
                        // request concerns the saved order.
                        payCallback("fail", "json解析错误", replacement_orderId);
                    }
                    LogUtils.logInfo(YSDKCallBack.class, "jsonObject：" + jsonObject);

                }
            });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * 支付结果的回调
     */
    private static void payCallback(String msg, String info, String orderId) {
        // Builds {code, message, info, result:{order_no}}. For example, ("fail", "取消支付", "A1")
        // gives code "0", message "fail", the given info and order_no "A1". A msg other than
        // success or fail leaves code out. The msg parameter shadows the instance field of the
        // same name.
        JSONObject result = new JSONObject();
        JSONObject payJson = new JSONObject();
        try {
            if (msg.equals("success")) {
                payJson.put("code", "1");
            } else if (msg.equals("fail")) {
                payJson.put("code", "0");
            }
            payJson.put("message", msg);
            payJson.put("info", info);
            result.put("order_no", orderId);
            payJson.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called even when a put threw, so the listener may receive a partly filled object.
        listener.onComplete(payJson);
    }


    /**
     * Flag 0 is success. Each listed error flag shows a toast and reports failCallBack with that
     * flag. Any other flag starts a new YybAuth flow with the same listener instead of reporting a
     * failure.
     */
    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {
        switch (userLoginRet.flag) {
            case 0:
                //登录成功
                Log.e("YSDKCallBack.class","success:"+userLoginRet);
                // ordinaryLogin later reads these static fields to enrich its result, and
                // getJDResult and replacementOrder overwrite them from the login record.
                openId = userLoginRet.open_id; // 登录用户唯一标识，每个用户唯一对应一个open_id
                pf = userLoginRet.pf;
                pfKey = userLoginRet.pf_key;
                openkey = userLoginRet.getAccessToken();
                LogUtils.logInfo(YSDKCallBack.class,"authorizeLoginPf："+(TextUtils.isEmpty(pfKey) ? "" : "***"));
                qqOpenKey = userLoginRet.getPayToken();
                // 此为微信登录使用，其他登录方式可不填
                wxOpenKey = userLoginRet.getRefreshToken();
                msg = userLoginRet.msg;
                // In auto login this branch only stores credentials and logs, so the backend login
                // is not started from here.
                if (YybAuth.isAutoLogin) {
                    Log.d("TAG", "OnLoginNotify: 自动登录" + YybAuth.isAutoLogin);
                } else {
                    Log.d("TAG", "OnLoginNotify: 普通登录" + YybAuth.isAutoLogin);
                    // Starts the backend login chain; the toast appears at once, before the server
                    // has answered.
                    YYBJdLogin(openId, openkey, YybAuth.whoLogin);
                    T.showShort(me,"登录成功,欢迎回来！");
                    LogUtils.logInfo(YSDKCallBack.class, "登录成功");
                }

                break;
            case 1001:
                // 手Q专有错误码
                Toast.makeText(me,"用户取消授权，请重试",Toast.LENGTH_LONG).show();
                failCallBack(userLoginRet.flag);
                break;
            case 1002:
                // 手Q专有错误码
                Toast.makeText(me,"QQ登录失败，请重试",Toast.LENGTH_LONG).show();
                failCallBack(userLoginRet.flag);
                break;
            case 1003:
                // 手Q专有错误码
                Toast.makeText(me,"QQ登录异常，请重试",Toast.LENGTH_LONG).show();
                failCallBack(userLoginRet.flag);
                break;
            case 1004:
                // 手Q专有错误码
                Toast.makeText(me,"手机未安装手Q，请安装后重试",Toast.LENGTH_LONG).show();
                failCallBack(userLoginRet.flag);
                break;
            case 1005:
                // 手Q专有错误码
                Toast.makeText(me,"手机手Q版本太低，请升级后重试",Toast.LENGTH_LONG).show();
                failCallBack(userLoginRet.flag);
                break;
            case 2000:
                // 微信专有错误码
                Toast.makeText(me,"手机未安装微信，请安装后重试",Toast.LENGTH_LONG).show();
                failCallBack(userLoginRet.flag);
                break;
            case 2001:
                // 微信专有错误码
                Toast.makeText(me,"手机微信版本太低，请升级后重试",Toast.LENGTH_LONG).show();
                failCallBack(userLoginRet.flag);
                break;
            case 2002:
                // 微信专有错误码
                Toast.makeText(me,"用户取消微信授权，请重试",Toast.LENGTH_LONG).show();
                failCallBack(userLoginRet.flag);
                break;
            case 2003:
                // 微信专有错误码
                Toast.makeText(me,"用户拒绝了微信授权，请重试",Toast.LENGTH_LONG).show();
                failCallBack(userLoginRet.flag);
                break;
            case 2004:
                // 微信专有错误码
                Toast.makeText(me,"微信登录失败，请重试",Toast.LENGTH_LONG).show();
                failCallBack(userLoginRet.flag);
                break;
            case 3100:
                Toast.makeText(me,"您尚未登录或者之前的登录已过期，请重试",Toast.LENGTH_LONG).show();
                failCallBack(userLoginRet.flag);
                // TODO 您尚未登录或者之前的登录已过期，请调用登录接口进行登录
                break;
            case 3101:
                Toast.makeText(me,"您的账号没有进行实名认证，请实名认证后重试",Toast.LENGTH_LONG).show();
                failCallBack(userLoginRet.flag);
                // TODO 您的账号没有进行实名认证，请实名认证后再请求。
                break;
            default:
                // TODO 其他原因，请调用登录接口
                YybAuth yybAuth = new YybAuth(me);
                yybAuth.action(listener);
                break;

        }


    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {

    }

    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {

    }

    /**
     * 登录失败返回的信息
     * @param flag
     */
    private static void failCallBack(int flag){

        // Produces {message:"fail", errorCode:flag}. The login parsers pass -1 when the server
        // reply cannot be parsed, a value not among the YSDK flags listed in OnLoginNotify.
        JSONObject failJson = new JSONObject();
        try {
                failJson.put("message", "fail");
                failJson.put("errorCode", flag);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        listener.onComplete(failJson);
    }

    /**
     * SDK接口：根据渠道参数登录
     */
    public static void YYBJdLogin(final String openId, String openkey, final String whoLogin) {
        // Caches the game id in the static game_id, which ordinaryLogin and autoLogin read, so
        // this call must come before theirs.
        game_id = ParameterUtils.getMetaData(me, "JDAppId");
        // This local debugtype shadows the static field and is read again from metadata.
        String debugtype = ParameterUtils.getMetaData(me, "DEBUG_TYPE");
        String url = "https://api.sdk.example/index.php?" + "r=user/getuserforandroid" + "&type=yingyongbao" + "&logintype=" + whoLogin + "&gameid=" + game_id + "&openkey=" + openkey + "&openid=" + openId + "&debugtype=" + debugtype + "&imei=" + DeviceUtils.getTelImei(me);
        HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {

            @Override
            public void onRequestComplete(String result) {
                LogUtils.logInfo(YSDKCallBack.class, "result：" + result);
                if (YybAuth.isAutoLogin) {
                    autoLogin(whoLogin, openId);
                } else {
                    ordinaryLogin(whoLogin, openId);
                }

            }
        });
    }

    /**
     * 普通登录
     *
     * @param whoLogin
     * @param openId
     */
    private static void ordinaryLogin(String whoLogin, String openId) {
        // The username joins login type and open id without a separator; for example, whoLogin
        // "qq" and openId "A1" give "qqA1". The open id also serves as the password, and payFail
        // later saves this same username.
        username = whoLogin + openId;
        String package_id = ParameterUtils.getMetaData(me, "JDChannelId");
        try {
            String url = "https://api.sdk.example/index.php?" + "r=auth/Authorize" + "&username=" + username + "&password=" + openId +
                    "&game_id=" + game_id + "&package_id=" + package_id + "&auto_register=true" + "&imei=" + DeviceUtils.getTelImei(me).trim();
            HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {

                @Override
                public void onRequestComplete(String result) {
                    L.d("TAG", "result：" + result);
                    JSONObject loginJson = null;
                    try {
                        loginJson = new JSONObject(result);
                        // getJSONObject throws when result is missing or is not an object, so such
                        // a reply goes to the catch and failCallBack(-1) rather than skipping this
                        // block.
                        if (loginJson.getJSONObject("result") != null) {
                            //登录成功后取得的access_token，传到jd_sdk那边
                            loginJson.getJSONObject("result").put("openId", openId);
                            loginJson.getJSONObject("result").put("pf", pf);
                            loginJson.getJSONObject("result").put("pfKey", pfKey);
                            loginJson.getJSONObject("result").put("openkey", openkey);
                            loginJson.put("message", "success");
                            // The listener is notified before the new access_token and
                            // login_user_id are written to SPUtils, so anything it reads from
                            // SPUtils synchronously still sees the previous values.
                            listener.onComplete(loginJson);
                            SPUtils.getInstance(me).put("access_token", loginJson.getJSONObject("result").getString("access_token"));
                            SPUtils.getInstance(me).put("token_type", "1");
                            SPUtils.getInstance(me).put("login_user_id", loginJson.getJSONObject("result").getString("user_id"));
                            //判断当前登录的用户账号是否和充值失败的账号相同，相同则一进游戏就走补单流程
                            String user_id = loginJson.getJSONObject("result").getString("user_id");
                            String orderFailUserId = SPUtils.getInstance(me).getString("orderFailUserId");
                            LogUtils.logInfo(YSDKCallBack.class, "orderFailUserId：" + orderFailUserId);
                            // All three conditions must hold: a saved order number, a non-empty
                            // failed user id, and that id matching this login. For example, saved
                            // "42" and login user "42" start replacementOrder with the new token.
                            if (SPUtils.getInstance(me).contains("yybJdOrderID") && !TextUtils.isEmpty(orderFailUserId)
                                    && user_id.equals(orderFailUserId)) {
                                // 当前用户存在充值失败的订单，走补单流程
                                String yybJdOrderID = SPUtils.getInstance(me).getString("yybJdOrderID");
                                String token = loginJson.getJSONObject("result").getString("access_token");
                                LogUtils.logInfo(YSDKCallBack.class, "充值失败，正在补单......");
                                replacementOrder(token, yybJdOrderID);
                            } else {
                                LogUtils.logInfo(YSDKCallBack.class, "正常");
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failCallBack( -1);
                    }

                }
            });
        } catch (Exception e) {
            // Any exception while building or sending the request is only printed; the listener
            // receives no callback.
            e.printStackTrace();

        }
    }

    /**
     * 自动登录
     *
     * @param whoLogin
     * @param openId
     */
    private static void autoLogin(String whoLogin, String openId) {
        // Mirrors ordinaryLogin, except that the extra result fields come from YybAuth.ret rather
        // than this class's static fields, and the imei is not trimmed.
        username = whoLogin + openId;
        String package_id = ParameterUtils.getMetaData(me, "JDChannelId");
        LogUtils.logInfo(YSDKCallBack.class, "imei= " + DeviceUtils.getTelImei(me));
        try {
            String url = "https://api.sdk.example/index.php?" + "r=auth/Authorize" + "&username=" + username + "&password=" + openId +
                    "&game_id=" + game_id + "&package_id=" + package_id + "&auto_register=true" + "&imei=" + DeviceUtils.getTelImei(me);
            HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {

                @Override
                public void onRequestComplete(String result) {

                    L.d("TAG", "result：" + result);
                    JSONObject loginJson = null;
                    try {
                        loginJson = new JSONObject(result);
                        if (loginJson.getJSONObject("result") != null) {

                            //登录成功后取得的access_token，传到jd_sdk那边
                            String access_token = loginJson.getJSONObject("result").getString("access_token");
                            // Reads YybAuth.ret directly, so it must already hold the login record
                            // when this reply arrives.
                            loginJson.getJSONObject("result").put("openId", YybAuth.ret.open_id);
                            loginJson.getJSONObject("result").put("pf", YybAuth.ret.pf);
                            loginJson.getJSONObject("result").put("pfKey", YybAuth.ret.pf_key);
                            loginJson.getJSONObject("result").put("openkey", YybAuth.ret.getAccessToken());
                            loginJson.put("message", "success");
                            listener.onComplete(loginJson);
                            // Saved after the listener call, in the same order as in
                            // ordinaryLogin.
                            SPUtils.getInstance(me).put("access_token", access_token);
                            SPUtils.getInstance(me).put("token_type", "1");

                            SPUtils.getInstance(me).put("login_user_id", loginJson.getJSONObject("result").getString("user_id"));
                            //判断当前登录的用户账号是否和充值失败的账号相同，相同则一进游戏就走补单流程
                            String user_id = loginJson.getJSONObject("result").getString("user_id");
                            String orderFailUserId = SPUtils.getInstance(me).getString("orderFailUserId");
                            LogUtils.logInfo(YSDKCallBack.class, "orderFailUserId：" + orderFailUserId);
                            // The same replacement check as in ordinaryLogin, driven by keys that
                            // payFail writes and that replacementOrder clears on success.
                            if (SPUtils.getInstance(me).contains("yybJdOrderID") && !TextUtils.isEmpty(orderFailUserId)
                                    && user_id.equals(orderFailUserId)) {
                                // 当前用户存在充值失败的订单，走补单流程
                                String yybJdOrderID = SPUtils.getInstance(me).getString("yybJdOrderID");
                                String token = loginJson.getJSONObject("result").getString("access_token");
                                LogUtils.logInfo(YSDKCallBack.class, "充值失败，正在补单......");
                                replacementOrder(token, yybJdOrderID);
                            } else {
                                LogUtils.logInfo(YSDKCallBack.class, "正常");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        failCallBack(-1);
                    }

                }
            });
        } catch (Exception e) {
            // Exceptions while building or sending the request are only printed; no failure
            // reaches the listener.
            e.printStackTrace();

        }
    }

}
