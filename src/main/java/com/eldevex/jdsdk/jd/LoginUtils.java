/*
 * Logs a user in against the remote authorize endpoint and then routes them to the next screen.
 * Each overload sends the credentials with an async GET and parses the reply. UI work is posted to
 * the main looper: it saves the token, name, encoded password and remember flag, sets
 * LoginDialog's static flags, dismisses the progress dialog and finishes the calling activity.
 * When result.is_certificate is 0, it opens CertificationActivity and reports a registration or
 * login to both tracking libraries. Otherwise it calls the listener and goes on to the phone
 * screens. A failed code shows the server message and calls the listener with message "fail".
 */
package com.eldevex.jdsdk.jd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.alteto.reportsdk.sdk.HodoTrack;
import com.alteto.reportsdk.utils.LogUtils;
import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.utils.DesUtils;
import com.eldevex.jdsdk.utils.HttpUtils;
import com.eldevex.jdsdk.utils.JSONUtils;
import com.eldevex.jdsdk.utils.NetUtils;
import com.eldevex.jdsdk.utils.SPUtils;
import com.eldevex.jdsdk.utils.T;
import com.eldevex.jdsdk.yyb.CoolProgressBarDialog;
import com.reyun.sdk.TrackingIO;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    /**
     * Starts true and is cleared the first time openSendPhone opens QBQuickRegisterPhone, so that
     * screen appears at most once per loaded class; later calls open QuickRegisterPhone.
     */
    private static boolean isFirst = true;
    /**
     * HTTP callbacks post all dialog, toast and activity work through this handler so it runs on
     * the main thread, whatever thread the callback uses.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to true each time regReport runs; nothing in this class resets it.
     */
    public static boolean isRegisterReport;

    /**
     * The caller supplies the raw credentials and an already-shown progress dialog. There is no
     * network check here. A missing "code" counts as failure because JSONUtils.getInt is given the
     * default 0. On the is_certificate 0 path the listener is not called.
     */
    public static void login(final Activity activity, final String username,final String password,final String game_id,final String package_id, final SDKListener mLoginListener, final Dialog coolProgressBarDialog){
        // Username and password are percent-encoded with Uri.encode, but game_id and package_id
        // are appended as they are, so they must already be URL-safe.
        String url = "https://api.sdkhost.example/index.php?r=auth/authorize&UnallowToke=true&" +
                "username="+Uri.encode(username)+"&password="+Uri.encode(password)+"&game_id="+game_id+"&package_id="+ package_id;
        HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                LogUtils.logInfo(LoginUtils.class,"result：" + result);
                try {
                    // A reply that is not valid JSON throws here and is caught at the bottom of
                    // the callback. Nothing is posted, so the dialog stays open and the listener
                    // is never told.
                    final JSONObject json = new JSONObject(result);
                    if(JSONUtils.getInt(json,"code",0)==1){
                        // Read before posting, so a reply without result.access_token fails on the
                        // callback side and skips all UI work.
                        final String token = json.getJSONObject("result").getString("access_token");
                        if(json.getJSONObject("result").getInt("is_certificate")==0){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The password is stored only after DesUtils encoding with
                                        // this key; QBQuickRegisterPhone decodes "pwd" with the
                                        // same key, so the two must match.
                                        String gamePwd = DesUtils.encode("gamePassWord", password);
                                        LoginDialog.isLogin=true;
                                        LoginDialog.isRemember = true;
                                        // The reply object itself is enriched. The certification
                                        // screen receives this version, HDChannelId and message
                                        // included, as a string extra.
                                        json.put("HDChannelId", package_id);
                                        json.put("message","success");
                                        SPUtils.getInstance(activity).put("access_token", token);
                                        SPUtils.getInstance(activity).put("name", username);
                                        SPUtils.getInstance(activity).put("pwd", gamePwd);
                                        SPUtils.getInstance(activity).put("flag", LoginDialog.isRemember);
                                        coolProgressBarDialog.dismiss();
                                        T.toastShow(JDSDK.mActivity,username+"欢迎回来");
                                        activity.finish();
                                        // The activity is already finishing, but it is still used
                                        // as the context to start the next screen.
                                        openCertificationActivity(activity, json);
                                        // Runs last, so a reply without result.gameuserid throws
                                        // only after the login has been saved and the screen
                                        // opened. LoginDialog.isRegist is left as the caller set
                                        // it, which decides the report type.
                                        regReport(json);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }else{
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String gamePwd = DesUtils.encode("gamePassWord", password);
                                        LoginDialog.isLogin=true;
                                        LoginDialog.isRemember = true;
                                        json.put("HDChannelId", package_id);
                                        json.put("message","success");
                                        // The listener receives the reply with HDChannelId and
                                        // message "success" before anything is persisted.
                                        mLoginListener.onComplete(json);
                                        SPUtils.getInstance(activity).put("access_token", token);
                                        SPUtils.getInstance(activity).put("name", username);
                                        SPUtils.getInstance(activity).put("pwd", gamePwd);
                                        SPUtils.getInstance(activity).put("flag",LoginDialog.isRemember);
                                        coolProgressBarDialog.dismiss();
                                        T.toastShow(JDSDK.mActivity,username+"欢迎回来");
                                        activity.finish();
                                        openSendPhone(activity);
                                        LoginDialog.isRegist = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }else{
                        // The dialog is dismissed outside the try, so it closes even when the
                        // reply has no "message". In that case the listener is not called.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                coolProgressBarDialog.dismiss();
                                try {
                                    String message = json.getString("message");
                                    T.showShort(activity,message);
                                    json.put("message", "fail");
                                    mLoginListener.onComplete(json);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Reads the credentials from the two fields and checks for a network before sending. It owns
     * its progress dialog, with a 30000 ms timeout. Unlike the other overload it uses
     * getInt("code"), so a reply without "code" throws and nothing is posted.
     */
    public static void login(final Activity activity, final SDKListener mLoginListener, final EditText etUsername, final EditText etPassword, final String game_id, final String package_id) {
        final String username = etUsername.getText().toString();
        final String password = etPassword.getText().toString();
        String url = "https://api.sdkhost.example/index.php?r=auth/authorize&UnallowToke=true&" +
                "username="+Uri.encode(username)+"&password="+Uri.encode(password)+"&game_id="+game_id+"&package_id="+ package_id;
        // With no network only a toast is shown; the listener is never called.
        if(NetUtils.isNetworkAvailable(activity)){
            final CoolProgressBarDialog coolProgressBarDialog = CoolProgressBarDialog.createProgressDialog(activity, 30000, new CoolProgressBarDialog.OnTimeOutListener() {
                @Override
                public void onTimeOut(CoolProgressBarDialog dialog) {
                    // The timeout only shows a toast; nothing here cancels the request or notifies
                    // the listener.
                    T.showShort(activity,"连接超时,请检查下网络!");
                }
            });
            coolProgressBarDialog.show();
            HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    LogUtils.logInfo(LoginUtils.class,"result："+result);
                    try {
                        final JSONObject json = new JSONObject(result);
                        if(json.getInt("code")==1){
                            final String token = json.getJSONObject("result").getString("access_token");
                            if(json.getJSONObject("result").getInt("is_certificate")==0){
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String gamePwd = DesUtils.encode("gamePassWord", password);
                                            LoginDialog.isLogin=true;
                                            LoginDialog.isRemember = true;
                                            json.put("HDChannelId", package_id);
                                            json.put("message","success");
                                            SPUtils.getInstance(activity).put("access_token", token);
                                            SPUtils.getInstance(activity).put("name", username);
                                            SPUtils.getInstance(activity).put("pwd", gamePwd);
                                            SPUtils.getInstance(activity).put("flag", LoginDialog.isRemember);
                                            coolProgressBarDialog.dismiss();
                                            // Cleared before regReport runs, so a login through
                                            // this overload always takes regReport's login-report
                                            // branch.
                                            LoginDialog.isRegist=false;
                                            T.customShow(JDSDK.mActivity,username+"欢迎回来！");
                                            activity.finish();
                                            openCertificationActivity(activity, json);
                                            regReport(json);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }else{
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String gamePwd = DesUtils.encode("gamePassWord", password);
                                            LoginDialog.isLogin=true;
                                            LoginDialog.isRemember = true;
                                            json.put("HDChannelId", package_id);
                                            json.put("message","success");
                                            mLoginListener.onComplete(json);
                                            // the token itself is not written to the log
                                            LogUtils.logInfo(LoginUtils.class,"access_token："+(token.length()==0 ? "" : "***"));
                                            SPUtils.getInstance(activity).put("access_token", token);
                                            SPUtils.getInstance(activity).put("name", username);
                                            SPUtils.getInstance(activity).put("pwd", gamePwd);
                                            SPUtils.getInstance(activity).put("flag",LoginDialog.isRemember);
                                            coolProgressBarDialog.dismiss();
                                            LoginDialog.isRegist = false;
                                            T.customShow(JDSDK.mActivity,username+"欢迎回来！");
                                            activity.finish();
                                            // The phone check is started from an activity that was
                                            // just finished; it only uses it as a context or
                                            // finishes it again.
                                            isBindPhone(activity,username,game_id,package_id);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // Runs on the callback side right after the post, so it can log before
                            // the posted work has run.
                            LogUtils.logInfo(LoginUtils.class,"is_certificate："+json.getJSONObject("result").getInt("is_certificate"));
                        }else{
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    coolProgressBarDialog.dismiss();
                                    try {
                                        String message = json.getString("message");
                                        T.showShort(activity,message);
                                        json.put("message", "fail");
                                        mLoginListener.onComplete(json);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            T.showShort(activity,"没有网络！");
        }
    }

    /**
     * Example: with isTheNew true, the first call opens QBQuickRegisterPhone and a second call
     * opens QuickRegisterPhone. With isTheNew false, QuickRegisterPhone opens every time.
     */
    public static void openSendPhone(Activity context){
        LogUtils.logInfo(LoginUtils.class,"LoginUtils："+LoginDialog.isTheNew);
        if(LoginDialog.isTheNew && isFirst){
            Intent intent = new Intent(context, QBQuickRegisterPhone.class);
            context.startActivity(intent);
            isFirst = false;
        }else {
            Intent intent = new Intent(context, QuickRegisterPhone.class);
            context.startActivity(intent);
        }
    }

    /**
     * The whole login reply is passed as the "loginJson" string extra, so the receiving screen has
     * to parse it again.
     */
    private static void openCertificationActivity(Activity activity, JSONObject json){
        Intent intent = new Intent(activity,CertificationActivity.class);
        intent.putExtra("loginJson",json.toString());
        activity.startActivity(intent);
    }


    /**
     * Looks up the phone bound to the username. An empty phone posts the start of
     * BandPhoneActivity, and a non-empty one finishes the activity. Any code other than 1, or a
     * parse error, does nothing.
     */
    public static void isBindPhone(final Activity activity, String username, String game_id, String package_id){
        String url = "https://api.sdkhost.example/index.php?r=user/callphonenumbyusername&username="+Uri.encode(username)+"&game_id="
                +game_id+"&package_id="+package_id;
        HttpUtils.doGetAsync(url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                LogUtils.logInfo(LoginUtils.class,"jsonResult："+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.getInt("code")==1){
                        String phone = jsonObject.getJSONObject("result").getString("phone");
                        if(phone.equals("")){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(activity,BandPhoneActivity.class);
                                    activity.startActivity(intent);
                                }
                            });
                        }else{
                            // Called directly inside the callback, not through mHandler like the
                            // empty-phone branch.
                            activity.finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Chooses a registration or a login report. The id last stored under "gameUserId" is compared
     * with result.gameuserid. A registration is reported only when is_new is "1", the id differs
     * and LoginDialog.isRegist is true. Both branches then store the id. Example: nothing stored
     * (fallback "gameUserId"), server returns 1001, is_new "1", isRegist true gives a registration
     * report; the next login as 1001 gives a login report. Without is_new nothing is reported or
     * stored.
     */
    private static void regReport(JSONObject json) throws JSONException {
        isRegisterReport = true;
        JSONObject jsonObject = json.getJSONObject("result");
        String gameUserId = jsonObject.getString("gameuserid");
        String tempUser = SPUtils.getInstance(JDSDK.mActivity).getString("gameUserId","gameUserId");
        // isNew ends up true whenever the stored id and the server id differ, including on the
        // first login on the device, when the fallback is compared.
        boolean isNew = false;
        if(tempUser.equals(gameUserId) && tempUser!=null){
            isNew = false;
        }else{
            isNew = true;
        }
        if(jsonObject.has("is_new")){
            LogUtils.logInfo(JDSDK.class,"isNew:" + jsonObject.getString("is_new"));
            if("1".equals(jsonObject.getString("is_new")) && isNew && LoginDialog.isRegist){
                LogUtils.logInfo(JDSDK.class,"是用户名注册用户，LoginDialog.isRegist ： "+ LoginDialog.isRegist);
                LogUtils.logInfo(JDSDK.class,"是用户名注册用户，isNew ： "+ isNew);
                LogUtils.logInfo(JDSDK.class,"是用户名注册用户，gameUserId是 ： "+ gameUserId);
                //热云注册上报
                LogUtils.logInfo(JDSDK.class,"热云上报注册开始");
                TrackingIO.setRegisterWithAccountID(gameUserId);
                LogUtils.logInfo(JDSDK.class,"热云上报注册结束");

                //经典统计注册上报
                LogUtils.logInfo(JDSDK.class,"经典统计上报注册开始");
                HodoTrack.resgisterReport(JDSDK.mActivity);
                LogUtils.logInfo(JDSDK.class,"经典统计上报注册结束");
                SPUtils.getInstance(JDSDK.mActivity).put("gameUserId",gameUserId);
            }else{
                LogUtils.logInfo(JDSDK.class,"是登录用户，LoginDialog.isRegist ： "+ LoginDialog.isRegist);
                LogUtils.logInfo(JDSDK.class,"是登录用户，isNew ： "+ isNew);
                LogUtils.logInfo(JDSDK.class,"是登录用户");
                //热云上报登录
                LogUtils.logInfo(JDSDK.class,"热云上报登录开始");
                TrackingIO.setLoginSuccessBusiness(gameUserId);
                LogUtils.logInfo(JDSDK.class,"热云上报登录结束");
                //经典统计登录上传
                LogUtils.logInfo(JDSDK.class,"经典统计上报登录开始");
                HodoTrack.loginReport(JDSDK.mActivity);
                LogUtils.logInfo(JDSDK.class,"经典统计上报登录结束");
                SPUtils.getInstance(JDSDK.mActivity).put("gameUserId",gameUserId);
            }
        }
    }
}
