/*
 * Creates a payment order on a remote server and then opens one of two payment flows, chosen by
 * the server's reply. action raises the isPay flag and calls yybPay, which sends the token and
 * order fields as a URL query through HttpUtils and decides inside the response callback. An empty
 * result.session with no JD login starts a YSDK recharge with a converted amount; otherwise a
 * WebViewDialog opens the session URL. The activity and access token are static fields set by the
 * constructor, so an instance must be built before any payment starts.
 */
package com.eldevex.jdsdk.yyb;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alteto.reportsdk.utils.HttpUtils;
import com.alteto.reportsdk.utils.LogUtils;
import com.alteto.reportsdk.utils.SpUtils;
import com.eldevex.jdsdk.JDSDK;
import com.eldevex.jdsdk.listener.PayListener;
import com.eldevex.jdsdk.listener.SDKListener;
import com.eldevex.jdsdk.utils.SPUtils;
import com.tencent.ysdk.api.YSDKApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class YybPay {
    /**
     * Rebuilt on each yybPay call from the current arguments and the static token.
     */
    private String url;
    public static boolean isPay=false;
    /**
     * Order number of the latest YSDK-bound order, also copied into YSDKCallBack.jd_orderId.
     */
    private String jd_orderId;
    public static String[] order = null;
    public static YybPay yybPay = null;
    static Activity me = null;
    /**
     * Read from SPUtils only when an instance is built, so a token stored later is picked up only
     * by a new instance.
     */
    static String access_token = null;
    /**
     * Set to "yybPay" or "jdPay" once the server has answered and a path is chosen.
     */
    public static String payChannel;
    static String amount = null;

    /**
     * Both values are static, so the newest instance's activity and token serve every later
     * request and callback.
     */
    public YybPay(Activity me) {
        YybPay.me = me;
        access_token = SPUtils.getInstance(me).getString("access_token");
    }

    public void action(double amount, String remark, final String desc, final String code, final String notifyUrl, String server, String player, String ext, final SDKListener listener) throws Exception {
        // Set before the order request is sent; cleared in this class only when no payment opens.
        isPay=true;
        yybPay(amount, remark, desc, code, notifyUrl, server, player, ext, listener);
    }

    public void yybPay(final double amount, String remark, final String desc, String code, final String notifyUrl, String server, String player, String ext, final SDKListener listener) throws JSONException, UnsupportedEncodingException {

        try {
            // Each argument is URL-encoded as UTF-8, so every argument must be non-null or
            // URLEncoder throws; desc is sent as both Description and Name.
            this.url = "https://api.paysdk.example/index.php?r=order/orderCreate&access_token=" + URLEncoder.encode(access_token, "utf-8") + "&Amount=" + URLEncoder.encode(String.valueOf(amount), "utf-8") + "&NotifyUrl=" + URLEncoder.encode(notifyUrl, "utf-8") + "&Code=" + URLEncoder.encode(code, "utf-8") + "&Player=" + URLEncoder.encode(player, "utf-8") + "&Server=" + URLEncoder.encode(server, "utf-8")+ "&remark=" + URLEncoder.encode(remark, "utf-8") + "&Description=" + URLEncoder.encode(desc, "utf-8") + "&Name=" + URLEncoder.encode(desc, "utf-8") + "&EXT=" + URLEncoder.encode(ext, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The order data reaches the payment flows only through the JSON handed to this callback.
        HttpUtils.requestJson(me, url, null, new HttpUtils.Callback<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                LogUtils.logInfo(YybPay.class, "json:" + json.toString());
                try {
                    // No payment session and no JD login: pay through YSDK, otherwise through the web page
                    if(TextUtils.isEmpty(json.getJSONObject("result").getString("session")) && !YybAuth.isJDLogin) {
                        YybPay.payChannel = "yybPay";
                        // This branch writes through SPUtils, the helper the constructor reads
                        // from, while the other branch writes through SpUtils.
                        SPUtils.getInstance(me).put("amount", String.valueOf(amount));
                        SPUtils.getInstance(me).put("desc", desc);
                        openYybPay(amount, json, listener);
                    }else {
                        YybPay.payChannel = "jdPay";
                        String session = json.getJSONObject("result").getString("session");
                        // A missing result or order_no here throws JSONException and ends in the
                        // catch below.
                        SpUtils.putString(me, "orderNo", json.getJSONObject("result").getString("order_no"));
                        SpUtils.putString(me, "amount", String.valueOf(amount));
                        openJdPay(session, json.getJSONObject("result").getString("order_no"), listener);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // No order was made: the raw response goes to the listener and the next order may start
                    isPay = false;
                    listener.onComplete(json);
                }

            }
        });
    }

    private void openJdPay(String session, String order_no, final SDKListener listener) {
        // Adapts the caller's SDKListener to the PayListener the web dialog expects, passing its
        // JSON through unchanged.
        openPay(session, order_no, new PayListener() {
            @Override
            public void onComplete(JSONObject json) {
                listener.onComplete(json);
            }
        });
    }

    private static void openPay(String session, String order_no, final PayListener payListener) {
        // Data reaches the dialog through static fields rather than the Intent, so each call
        // replaces the previous values.
        WebViewDialog.url = session;
        WebViewDialog.orderNo = order_no;
        WebViewDialog.sdkListener = payListener;
        // Starting from the application context rather than an Activity is why
        // FLAG_ACTIVITY_NEW_TASK is added.
        Intent intent = new Intent(JDSDK.mActivity.getApplicationContext(), WebViewDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JDSDK.mActivity.getApplicationContext().startActivity(intent);
    }

    private void openYybPay(double amount, JSONObject json, final SDKListener listener) {


        try {
            // Without an order number no recharge is started and the raw response is passed
            // straight to the listener, and the next order may start.
            if(json.getJSONObject("result").has("order_no")){
                LogUtils.logInfo(YybPay.class, "openYybPay");
                // Kept on this instance and in YSDKCallBack so the recharge result can be tied
                // back to the server order.
                jd_orderId = json.getJSONObject("result").getString("order_no");
                LogUtils.logInfo(YybPay.class, "order_no：" + jd_orderId);
                YSDKCallBack.jd_orderId = jd_orderId;

                String yybAmount = dealAmount(String.valueOf(amount));

                ActivityManager am = (ActivityManager) me.getSystemService(Context.ACTIVITY_SERVICE);
                am.killBackgroundProcesses("android.os.BinderProxy");

                // The converted amount and the server order number go to YSDKApi.recharge, with a
                // YSDKCallBack built from the activity and the listener.
                YSDKApi.recharge("1", yybAmount, false, null, jd_orderId, new YSDKCallBack(me,listener));
            }else {
                isPay = false;
                listener.onComplete(json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void errorCallback(JSONObject json) {
        JSONObject o = new JSONObject();
        try {
            o.put("message", "{}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Converts the amount to YSDK units (ten per unit of currency), truncating the rest
    private String dealAmount(String amount) {
        // The input comes from String.valueOf(double), so parsing gives back the caller's amount.
        double aDouble = Double.parseDouble(amount);

        // The cast drops the fraction, for example 6.99 gives about 69.9, which becomes 69 and is
        // returned as "69".
        int yybUnits = (int) (aDouble * 10);

        return String.valueOf(yybUnits);
    }


}
