/*
 * Reports app events (install, startup, login, register, startpay, payment) to a fixed host as
 * URL-encoded JSON in a query parameter. State is kept in static fields: initReport sets appKey
 * and packageId, the pay methods set amount, order and user id, and a background thread fills adid
 * through the handler. Every event goes through postSDKData, which on Android 6+ without
 * READ_PHONE_STATE parks the event until the host Activity forwards onRequestPermissionsResult.
 * Otherwise it builds the JSON, sends it with HttpUtils, and dealResult reads the answer. There,
 * failed install and payment reports are resent up to MAX_RETRIES times, and hasStartPay gates
 * payments behind a successful startpay.
 */
package com.alteto.reportsdk.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.alteto.reportsdk.utils.AdvertisingIdClient;
import com.alteto.reportsdk.utils.CommonUtil;
import com.alteto.reportsdk.utils.HttpUtils;
import com.alteto.reportsdk.utils.LogUtils;
import com.alteto.reportsdk.utils.SpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HodoTrack {

    /**
     * Required by postSDKData; cleared by exitSDK.
     */
    private static String appKey;

    private static final String HOST = "https://report.example";

    /**
     * These hold the last values passed to a pay method and are read only when the JSON is built,
     * which can be later, after a permission grant.
     */
    private static String mAmount;
    private static String mOrderNum;
    private static String mGameUserId;
    /**
     * Set only by the three-argument initReport; left out of the JSON when null.
     */
    private static String packageId;
    /**
     * Overwritten by requestData with the event of the latest request.
     */
    public static String what;
    public static final String INSTALL = "install";
    public static final String STARTUP = "startup";
    public static final String LOGIN = "login";
    public static final String REGISTER = "register";
    public static final String STARTPAY = "startpay";
    public static final String PAYMENT = "payment";


    /**
     * Set true by a successful startpay answer and false by a successful payment answer;
     * requestData drops payments while it is false.
     */
    private static boolean hasStartPay;

    // the report that waits for READ_PHONE_STATE
    private static String waitingWhat;

    // re-posts of a failed install or payment report since the last success
    private static int retries;

    /**
     * Install and payment share one counter. A failure at 0, 1 or 2 resends and increments it; at
     * 3 the condition fails, so there are at most three resends before the next success resets it.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * Stays "" until the handler receives the advertising id, so reports built earlier carry an
     * empty adid.
     */
    static String adid = "";

    /**
     * Created during class initialization, so handleMessage runs on the looper of that thread;
     * message code 1 carries the id from MyRunnable.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    adid = (String) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };




    //初始化并上报安装或启动数据
    public static void initReport(Activity activity, String app_key, String package_id) {

        appKey = app_key;

        packageId = package_id;

        // The id lookup runs in the background while isFirst reports right away without waiting
        // for it.
        MyRunnable myRunnable = new MyRunnable(activity);

        Thread thread = new Thread(myRunnable);

        thread.start();

        LogUtils.logInfo(HodoTrack.class, "adid：" + adid);

        isFirst(activity);
    }

    //初始化并上报安装或启动数据
    public static void initReport(Activity activity, String app_key) {


        // This variant leaves packageId unchanged and does not fetch the advertising id.
        appKey = app_key;

        isFirst(activity);
    }

    //上报登陆信息
    public static void loginReport(Activity activity) {

        postSDKData(LOGIN, activity);

    }

    //上报注册信息
    public static void resgisterReport(Activity activity) {

        postSDKData(REGISTER, activity);

    }

    //开始支付
    public static void startpayReport(Activity activity, String amount, String orderNum, String game_user_id) {

        mAmount = amount;

        mOrderNum = orderNum;

        mGameUserId = game_user_id;

        postSDKData(STARTPAY, activity);

    }

    /**
     * The returned flag is read right after posting, before the asynchronous answer, so it
     * reflects earlier startpay and payment answers.
     */
    public static boolean paymentReport(Activity activity, String amount, String orderNum, String game_user_id) {

        mAmount = amount;

        LogUtils.logInfo(HodoTrack.class, "mAmount" + mAmount);

        mOrderNum = orderNum;

        LogUtils.logInfo(HodoTrack.class, "mAmount" + mOrderNum);

        mGameUserId = game_user_id;

        LogUtils.logInfo(HodoTrack.class, "mAmount" + mGameUserId);

        postSDKData(PAYMENT, activity);

        return hasStartPay;

    }

    private static void postSDKData(String what, Activity activity) {


        if (appKey == null || appKey.equals("")) {

            // Thrown when neither initReport has run, or after exitSDK.
            throw new IllegalArgumentException("appKey不能为空");
        }

        JSONObject json;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果当前手机版本为Android 6.0或以上，则要在Activity里面重写方法
            int permissionCheck = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_PHONE_STATE);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {//校验是否已具备读取手机状态的权限

                json = getAllData(activity, what);

            } else {

                //权限请求
                waitingWhat = what;
                // Request code 1. Only one event can wait, so a second denied call replaces the
                // first in waitingWhat.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1);
                return;
            }
        } else {//当前手机版本为Android 6.0以下的,不需要重写

            json = getAllData(activity, what);

        }
        LogUtils.logInfo(HodoTrack.class, "jsonData" + json);
        if (what.equals(INSTALL)) {
            // The first-run flag is cleared before the request is answered, so if the install
            // report fails the next launch reports startup; dealResult's retries cover failures in
            // the current session.
            SpUtils.putBoolean(activity, "isFirst", false);
        }
        requestData(activity, json);
    }

    /**
     * 拼接URL并上报数据
     */
    private static void requestData(Activity activity, JSONObject jsonData) {
        String url = null;
        try {
            url = HOST + "/jdtrack.php?params=" + URLEncoder.encode(jsonData.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Read back from the JSON; getWhat gives "" when the key is missing.
        what = getWhat(jsonData);
        if (what.equals(PAYMENT) && !hasStartPay) {
            LogUtils.logInfo(HodoTrack.class, "已经上报过支付了！");
        } else {
            LogUtils.logInfo(HodoTrack.class, "当前的行为：" + what);

            LogUtils.logInfo(HodoTrack.class, "拼接的URL：" + url);

            HttpUtils.requestJson(activity, url, null, new HttpUtils.Callback<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.logInfo(HodoTrack.class, "请求返回的数据：" + response);
                    // Uses the event stored in the request's own JSON, not the static field, which
                    // a later request may already have overwritten.
                    dealResult(activity, getWhat(jsonData), response);
                }
            });
        }
    }

    /**
     * 处理请求返回json
     *
     * @param json
     */
    private static void dealResult(Activity activity, String what, JSONObject json) {

        try {
            LogUtils.logInfo(HodoTrack.class, "json" + json);
            // getString throws when "message" or "code" is missing, which skips all handling below
            // and causes no retry.
            String msg = json.getString("message");
            LogUtils.logInfo(HodoTrack.class, "msg：" + msg);
            String code = json.getString("code");
            if (msg.equals("success")) {
                retries = 0;
            }
            // The && short-circuits, so retries is incremented only for an install event that
            // failed.
            if (!msg.equals("success") && what.equals(INSTALL) && retries++ < MAX_RETRIES) {
                postSDKData(INSTALL, activity);
            }
            if (!msg.equals("success") && what.equals(PAYMENT) && retries++ < MAX_RETRIES) {
                postSDKData(PAYMENT, activity);
            }
            if (msg.equals("success") && what.equals(STARTPAY)) {
                hasStartPay = true;
            }
            if (msg.equals("success") && what.equals(PAYMENT)) {
                hasStartPay = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private static String getWhat(JSONObject jsonData) {
        String what = "";
        try {
            what = jsonData.getString("what");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return what;
    }

    private static void isFirst(Activity activity) {
        boolean isFirst = SpUtils.getBoolean(activity, "isFirst", true);

        LogUtils.logInfo(HodoTrack.class, "isFirst：" + isFirst);
        if (isFirst) {
            postSDKData(INSTALL, activity);
        } else {
            postSDKData(STARTUP, activity);
        }
    }

    /**
     * Only startpay and payment carry the pay fields, under other_params.
     */
    private static JSONObject getAllData(Activity activity, String what) {
        JSONObject jsonData;
        if (what.equals(STARTPAY) || what.equals(PAYMENT)) {
            jsonData = getDataPlusPay(activity, what, mAmount, mOrderNum, mGameUserId);
        } else {
            jsonData = getCommonData(activity, what, null, appKey);
        }
        return jsonData;
    }

    private static JSONObject getDataPlusPay(Activity activity, String what, String mAmount, String mOrderNum, String mGameUserId) {
        JSONObject otherParamsObj = new JSONObject();
        try {
            otherParamsObj.put("amount", mAmount);
            otherParamsObj.put("ordernum", mOrderNum);
            otherParamsObj.put("game_user_id", mGameUserId);
            if (what.equals(PAYMENT)) {
                // Only payment adds pay_status, so startpay and payment differ by this field.
                otherParamsObj.put("pay_status", "1");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getCommonData(activity, what, otherParamsObj, appKey);
    }

    private static JSONObject getCommonData(Context context, String what, JSONObject otherParams, String appKey) {
        JSONObject json = new JSONObject();
        try {
            json.put("app_key", appKey);

            json.put("what", what);

            json.put("when", CommonUtil.getCurrentTime());

            // A null packageId leaves the key out entirely.
            if (packageId != null) {

                json.put("packageId", packageId);

            }

            JSONObject contextObj = new JSONObject();

            contextObj.put("system", Build.VERSION.RELEASE);

            contextObj.put("tz", CommonUtil.getTimeZone());

            contextObj.put("device_type", Build.MODEL);

            contextObj.put("adid", adid);

            contextObj.put("device_id", CommonUtil.getDeviceID(context));

            contextObj.put("op", CommonUtil.getOperatorName(context));

            contextObj.put("resolution", CommonUtil.getPhoneResolution(context));

            contextObj.put("imei", CommonUtil.getDeviceID(context));

            contextObj.put("imsi", CommonUtil.getTelImsi(context));

            json.put("context", contextObj);

            if (otherParams != null) {

                json.put("other_params", otherParams);

            }

        } catch (JSONException e) {
            // The caller receives null when any put fails.
            json = null;
            e.printStackTrace();
        }

        return json;
    }


    /**
     * Only the first grant result is checked. waitingWhat is cleared before posting so that a new
     * prompt can park another event.
     */
    public static void onRequestPermissionsResult(Activity activity, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String what = waitingWhat;
            waitingWhat = null;
            if (what != null) {
                postSDKData(what, activity);
            }
        } else {
            Toast.makeText(activity, "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves adid, hasStartPay, retries and waitingWhat unchanged; a later report needs initReport
     * again to set appKey.
     */
    public static void exitSDK() {

        appKey = null;

        mAmount = null;

        mOrderNum = null;

        mGameUserId = null;

        packageId = null;

    }

    private static class MyRunnable implements Runnable {

        private Context context;

        public MyRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                // Any exception is only printed, so adid stays "" when the lookup fails.
                String adId = AdvertisingIdClient.getGoogleAdId(context);
                Message msg = handler.obtainMessage();
                msg.obj = adId;
                msg.what = 1;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
