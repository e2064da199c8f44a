/*
 * Static entry point a game calls to run a YSDKApi-based login and payment flow and to mirror its
 * key events to two trackers, HodoTrack and TrackingIO. init must run first. It stores the
 * Activity in mActivity, which login, ordering, role reports and most lifecycle calls use, and it
 * sets up the trackers only when a ReportAppKey meta-data value exists. Login passes the YybAuth
 * result to the caller and then keeps the gameuserid it carries, which later order and payment
 * reports attach. order checks its arguments, reports the order start, runs YybPay and reports the
 * payment only when the result code is "1". The lifecycle methods forward the host Activity's
 * events and intents to YSDKApi.
 */
package com.eldevex.jdsdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alteto.reportsdk.sdk.HodoTrack;
import com.alteto.reportsdk.utils.LogUtils;
import com.alteto.reportsdk.utils.SpUtils;
import com.eldevex.jdsdk.jd.LoginDialog;
import com.eldevex.jdsdk.jd.LoginUtils;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.report.ChangePlayerName;
import com.eldevex.jdsdk.report.CreateRole;
import com.eldevex.jdsdk.report.LoginReport;
import com.eldevex.jdsdk.report.UpGradeReport;
import com.eldevex.jdsdk.utils.ParameterUtils;
import com.eldevex.jdsdk.yyb.Initialize;
import com.eldevex.jdsdk.yyb.YybAuth;
import com.eldevex.jdsdk.yyb.YybPay;
import com.reyun.sdk.TrackingIO;
import com.tencent.ysdk.api.YSDKApi;

import org.json.JSONException;
import org.json.JSONObject;

public class JDSDK {

    /**
     * Replaced on every init call. It stays null before init, so methods that pass it on need init
     * to have run.
     */
    public static Activity mActivity;
    /**
     * Set from the login result in loginAndRegReport and attached to order and payment reports. It
     * is null until a login result has been processed.
     */
    private static String gameUserId;

    /**
     * SDK 初始化
     */
    public static void init(Activity activity, final SDKListener listener) {

        mActivity = activity;

        // SDK启动会话
        YSDKApi.onCreate(activity);

        // 初始化热云和经典统计上报
        initReport(activity);

        // 根据安装状态标记是否新用户
        if (HodoTrack.INSTALL.equals(HodoTrack.what)){
            LoginDialog.isTheNew = true;
        }else {
            LoginDialog.isTheNew = false;
        }

        // Handing the starting intent over here means the intent that launched the Activity is
        // processed, not only the later ones passed through NewInstance.
        YSDKApi.handleIntent(mActivity.getIntent());

        // 登录初始化
        Initialize.init(activity);
        // The listener goes to Initialize.sdkInt rather than being called here, so init itself
        // reports nothing back.
        Initialize.sdkInt(listener);

    }


    public static void Login(final SDKListener listener) {

        // 应用宝登录
        YybAuth yybAuth = new YybAuth(mActivity);
        yybAuth.action(new SDKListener() {
            @Override
            public void onComplete(JSONObject json) {
                try {
                    // The caller gets the login JSON before reporting starts. A JSONException from
                    // the report step, such as a result lacking gameuserid, is only printed, so
                    // the caller still has the result.
                    listener.onComplete(json);
                    loginAndRegReport(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void ChangeAccount(final SDKListener listener) {

        try {
            JSONObject changeJson = new JSONObject();
            // When YybAuth.isJDLogin is true, no SDK call is made here. Otherwise YSDKApi.logout
            // runs first. Either way the listener is called at once with message "success" and an
            // info text naming which account type was signed out.
            if (YybAuth.isJDLogin) {
                changeJson.put("message", "success");
                changeJson.put("info", "经典账号退出成功");

            } else {
                YSDKApi.logout();
                changeJson.put("message", "success");
                changeJson.put("info", "应用宝账号退出成功");
            }

            listener.onComplete(changeJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 下单
    public static void order(final double amount, String name, String description, String code, String notifyUrl,
                             String server, String player, String ext, final SDKListener listener) {

        // If any argument is missing, or YybPay.isPay is already true, nothing further happens and
        // the listener is never called. Only the missing-argument case leaves a log line.
        if (!orderIsEmpty(amount, name, description, code, notifyUrl, server, player) && !YybPay.isPay) {

            // 下单时上报
            startReport(amount);

            // 支付
            YybPay yybPay = new YybPay(mActivity);
            try {
                // A null ext is sent as an empty string. Any exception thrown while starting the
                // payment is printed and swallowed.
                yybPay.action(amount, name, description, code, notifyUrl, server, player, ext == null ? "" : ext,
                        new SDKListener() {
                            @Override
                            public void onComplete(JSONObject json) {
                                try {
                                    listener.onComplete(json);
                                    // The payment is reported only when the result's code string
                                    // is exactly "1". A result without a code throws JSONException
                                    // after the listener has already been called.
                                    if (json.getString("code").equals("1")){
                                        // 支付SDK支付完成上报
                                        paymentReport(amount, json);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true at the first invalid argument, checked in the order below, and logs only that
     * one. For example, amount 6.0 with an empty description and an empty server logs only the
     * description error. TextUtils.isEmpty treats null and "" alike, and only an amount of exactly
     * 0 fails the amount check.
     */
    private static boolean orderIsEmpty(double amount, String name, String description, String code, String notifyUrl,
                                        String server, String player) {
        if (amount == 0) {
            Log.e("JDSDK", "orderError: amount=0");
        } else if (TextUtils.isEmpty(name)) {
            Log.e("JDSDK", "orderError: name为空");
        } else if (TextUtils.isEmpty(description)) {
            Log.e("JDSDK", "orderError: description为空");
        } else if (TextUtils.isEmpty(code)) {
            Log.e("JDSDK", "orderError: code为空");
        } else if (TextUtils.isEmpty(notifyUrl)) {
            Log.e("JDSDK", "orderError: notifyUrl为空");
        } else if (TextUtils.isEmpty(server)) {
            Log.e("JDSDK", "orderError: server为空");
        } else if (TextUtils.isEmpty(player)) {
            Log.e("JDSDK", "orderError: player为空");
        } else {
            return false;
        }
        return true;
    }

    /**
     * CP传递过来的数据
     */
    public static void SubmitData(String roleId, String roleName, long roleLevel, long roleCtime, String zoneId,
                                  String zoneName) {

        // Only logs the role data. Nothing is stored or reported.
        LogUtils.logInfo(JDSDK.class, "CP传递过来的数据" + " -- " + "roleId：" + roleId + "," + "roleName:" + roleName
                + "," + "roleLevel:" + roleLevel + "," + "roleCtime:" + roleCtime + "," + "zoneId:"
                + zoneId + "," + "zoneName:" + zoneName);
    }

    public static void exit(final SDKListener listener) {

        JSONObject exitJson = new JSONObject();

        try {

            exitJson.put("message", "exit");
            exitJson.put("bounced", "true");
            // The listener is called before TrackingIO is released, and exitRelease always sees
            // message "exit" because the object was just built with it.
            listener.onComplete(exitJson);

            // 释放热云
            exitRelease(exitJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 角色信息上报
     */
    public static void CreateRoleReport(String player_id, String server_id, String server_name, String player_name) {
        // These four role reports pass mActivity to their report classes, so they need init to
        // have run first.
        CreateRole.report(mActivity, player_id, server_id, server_name, player_name);
    }

    public static void LoginReport(String player_id, String server_id) {
        LoginReport.report(mActivity, player_id, server_id);
    }

    public static void UpGradeReport(String player_id, String server_id, String player_level) {
        UpGradeReport.report(mActivity, player_id, server_id, player_level);
    }

    public static void ChangePlayerName(String player_id, String server_id, String new_name) {
        ChangePlayerName.report(mActivity, player_id, server_id, new_name);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////                                                                                          //////////
    /////////                               SDK生命周期配合                     //////////
    /////////                                                                                          //////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    //重启SDK会话
    public static void Restart() {
        // The lifecycle forwarders use the Activity saved by init, so the host should call each
        // one from its matching Activity callback.
        YSDKApi.onRestart(mActivity);
    }

    //暂停SDK会话
    public static void Pause() {
        YSDKApi.onPause(mActivity);
    }

    //开始SDK会话
    public static void Resume() {
        YSDKApi.onResume(mActivity);
    }

    //销毁SDK会话
    public static void Destroy() {
        YSDKApi.onDestroy(mActivity);
    }

    //停止SDK会话
    public static void Stop() {
        YSDKApi.onStop(mActivity);
    }

    public static void Start() {
    }

    //当调用者在一个已经存在的任务栈顶，使用到了androidManifest的launcherMode属性配置的"singletop"和"singletask"
    public static void NewInstance(Intent intent) {
        // Forwards an intent delivered to an Activity that is already running, alongside the
        // starting intent that init handles.
        YSDKApi.handleIntent(intent);
    }

    //返回系统其他事件
    public static void ActivityResult(int requestCode, int resultCode, Intent intent) {
        // Passes every activity result through to YSDKApi without filtering by request code.
        YSDKApi.onActivityResult(requestCode, resultCode, intent);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////                                                                                          //////////
    /////////                               热云和经典统计上报                     //////////
    /////////                                                                                          //////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // 初始化
    private static void initReport(Activity activity) {

        // All three values come from the app's meta-data. Only ReportAppKey decides whether either
        // tracker starts: if it is null or empty, both are skipped.
        String ryAppKey = ParameterUtils.getMetaData(activity, "RYAppkey");
        String reportAppKey = ParameterUtils.getMetaData(activity, "ReportAppKey");
        String channelId = ParameterUtils.getMetaData(activity, "JDChannelId");

        // 配置了统计AppKey才初始化上报
        if (reportAppKey != null && !reportAppKey.equals("")){

            // 经典统计初始化
            LogUtils.logInfo(JDSDK.class, "经典统计初始化开始");
            HodoTrack.initReport(activity, reportAppKey, channelId);
            LogUtils.logInfo(JDSDK.class, "经典统计初始化结束");

            // 热云初始化
            LogUtils.logInfo(JDSDK.class, "热云初始化开始");
            // TrackingIO receives null as its channel, not the channelId that HodoTrack received.
            TrackingIO.initWithKeyAndChannelId(activity, ryAppKey, null);
            LogUtils.logInfo(JDSDK.class, "热云初始化结束");
        }
    }

    // 注册上报，成功回调里面上报
    private static void loginAndRegReport(JSONObject json) throws JSONException {

        // 获取GameUserId
        gameUserId = json.getJSONObject("result").getString("gameuserid");

        // Once LoginUtils.isRegisterReport is set, both the register and login reporting below are
        // skipped. Nothing in this method sets that flag.
        if (LoginUtils.isRegisterReport) {
            LogUtils.logInfo(JDSDK.class, "注册已经上报：" + LoginUtils.isRegisterReport);
        } else {
            // With no is_new key, nothing is reported or saved.
            boolean isNew = json.getJSONObject("result").has("is_new");
            if (isNew) {
                LogUtils.logInfo(JDSDK.class, "isNew:" + json.getJSONObject("result").getString("is_new"));
                // An is_new of 1 counts as a registration and any other integer as a login, so
                // is_new 0 sends the login reports. org.json's getInt also accepts the string "1".
                if (json.getJSONObject("result").getInt("is_new") == 1) {
                    LogUtils.logInfo(JDSDK.class, "是注册用户，gameUserId是 ：" + gameUserId);

                    // 热云上报注册
                    LogUtils.logInfo(JDSDK.class, "热云上报注册开始");
                    TrackingIO.setRegisterWithAccountID(gameUserId);
                    LogUtils.logInfo(JDSDK.class, "热云上报注册结束");

                    // 经典统计注册
                    LogUtils.logInfo(JDSDK.class, "经典统计上报注册开始");
                    HodoTrack.resgisterReport(mActivity);
                    LogUtils.logInfo(JDSDK.class, "经典统计上报注册结束");

                    // 存储gameUserId
                    SpUtils.putString(mActivity, "hdgameUserId", gameUserId);
                }else {
                    LogUtils.logInfo(JDSDK.class, "是登录用户");

                    // 热云上报登录
                    LogUtils.logInfo(JDSDK.class, "热云上报登录开始");
                    TrackingIO.setLoginSuccessBusiness(gameUserId);
                    LogUtils.logInfo(JDSDK.class, "热云上报登录结束");

                    // 经典统计登录
                    LogUtils.logInfo(JDSDK.class, "经典统计上报登录开始");
                    HodoTrack.loginReport(mActivity);
                    LogUtils.logInfo(JDSDK.class, "经典统计上报登录结束");

                    // 存储gameUserId
                    SpUtils.putString(mActivity, "hdgameUserId", gameUserId);
                }
            }
        }

    }

    // 下单上报,在调起支付前上报
    private static void startReport(double amount) {

        // 热云下单
        LogUtils.logInfo(JDSDK.class, "热云上报下单开始");
        // TrackingIO gets a fixed order id and pay type here rather than the order's code, and the
        // amount is narrowed to float.
        TrackingIO.setPaymentStart("123456", "alipay", "CNY", (float) amount);
        LogUtils.logInfo(JDSDK.class, "热云上报下单结束");

        // 经典统计下单
        LogUtils.logInfo(JDSDK.class, "经典统计上报下单开始");
        // The amount is sent as its double text, so 6.0 becomes "6.0", together with the
        // gameUserId from the last login, or null if there has been none.
        HodoTrack.startpayReport(mActivity, String.valueOf(amount), null, gameUserId);
        LogUtils.logInfo(JDSDK.class, "经典统计上报下单结束");

    }

    // 支付成功上报,在成功支付回调里上报
    private static void paymentReport(double amount, JSONObject paymentReportJson) throws JSONException {

        // 支付成功后，返回一个包含本次支付的相关信息参数，在此成功回调中进行上报处理
        LogUtils.logInfo(JDSDK.class, "paymentReportJson：" + paymentReportJson.toString());
        // Logs the raw amount next to the JSON so both report inputs can be compared in the log.
        LogUtils.logInfo(JDSDK.class, "paymentReportJson：" + amount);

        // 经典统计支付
        LogUtils.logInfo(JDSDK.class, "经典统计上报payment开始");

        // The HodoTrack result decides whether TrackingIO is told as well. A missing
        // result.order_no throws JSONException, which order's callback prints.
        boolean payment;
        if (YybPay.payChannel.equals("yybPay")){
            payment = HodoTrack.paymentReport(mActivity, String.valueOf(amount), paymentReportJson.getJSONObject("result").getString("order_no"), gameUserId);
        }else {
            payment = HodoTrack.paymentReport(mActivity, String.valueOf(amount), paymentReportJson.getJSONObject("result").getString("order_no"), gameUserId);
        }

        LogUtils.logInfo(JDSDK.class, "经典统计上报payment结束");

        // 判断经典统计是否上报成功
        if (payment) {

            // 热云支付
            LogUtils.logInfo(JDSDK.class, "热云上报payment开始");
            // The amount goes through String.valueOf and then Float.parseFloat, so 6.0 becomes
            // "6.0" and then 6.0f, matching the float narrowing in startReport.
            TrackingIO.setPayment(paymentReportJson.getJSONObject("result").getString("order_no"), "alipay", "CNY",
                    Float.parseFloat(String.valueOf(amount)));
            LogUtils.logInfo(JDSDK.class, "热云上报payment结束");

        } else {
            LogUtils.logInfo(JDSDK.class, "热云重复上报支付");
        }

    }

    /**
     * Shuts down TrackingIO only when message is "exit". A JSON object without a message key
     * throws JSONException, which exit prints.
     */
    private static void exitRelease(JSONObject json) throws JSONException {
        if (json.getString("message").equals("exit")) {

            // exit接口
            TrackingIO.exitSdk();

        }
    }

}
