// Stand-in for Reyun's TrackingIO (an ad-attribution analytics service): logs each call with its arguments.
package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

public class TrackingIO {
    private static final String TAG = "TrackingIO-stub";

    /**
     * Only logs, unlike the real TrackingIO, which starts attribution tracking with the key; no
     * event leaves the device.
     */
    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Log.d(TAG, "initWithKeyAndChannelId " + context + " " + appKey + " " + channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.d(TAG, "setRegisterWithAccountID " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        Log.d(TAG, "setLoginSuccessBusiness " + accountId);
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float amount) {
        Log.d(TAG, "setPaymentStart " + transactionId + " " + paymentType + " " + currencyType + " " + amount);
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float amount) {
        Log.d(TAG, "setPayment " + transactionId + " " + paymentType + " " + currencyType + " " + amount);
    }

    public static void exitSdk() {
        Log.d(TAG, "exitSdk");
    }
}
