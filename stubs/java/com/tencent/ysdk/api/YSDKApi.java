// Stand-in for Tencent YSDK's YSDKApi (a sign-in and billing service): keeps one login record of its own making,
// answers login and recharge through the listeners on the main thread and logs the lifecycle calls.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
    private static final String TAG = "YSDK-stub";
    private static UserListener userListener;
    /** 当前登录记录，未登录时为 null */
    private static UserLoginRet record;

    public static void onCreate(Activity activity) { Log.d(TAG, "onCreate " + activity); }
    public static void handleIntent(Intent intent) { Log.d(TAG, "handleIntent " + intent); }
    public static void onRestart(Activity activity) { Log.d(TAG, "onRestart " + activity); }
    public static void onPause(Activity activity) { Log.d(TAG, "onPause " + activity); }
    public static void onResume(Activity activity) { Log.d(TAG, "onResume " + activity); }
    public static void onStop(Activity activity) { Log.d(TAG, "onStop " + activity); }
    public static void onDestroy(Activity activity) { Log.d(TAG, "onDestroy " + activity); }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode + " " + data);
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /** Signs the user in on the platform and tells the user listener on the main thread. */
    public static void login(ePlatform platform) {
        // Succeeds at once with random tokens and no user step, unlike the real YSDK, which hands
        // sign-in to the QQ or WeChat app, where it can fail or be cancelled.
        Log.d(TAG, "login " + platform);
        UserLoginRet r = new UserLoginRet();
        r.flag = 0;
        r.platform = platform.ordinal();
        r.open_id = hex();
        r.access_token = hex();
        r.pay_token = hex();
        r.refresh_token = hex();
        r.pf = "stub-" + platform.name().toLowerCase();
        r.pf_key = hex();
        record = r;
        final UserLoginRet copy = new UserLoginRet();
        getLoginRecord(copy);
        final UserListener listener = userListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnLoginNotify(copy);
            }
        });
    }

    public static void getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            ret.flag = 3100; // 未登录
            ret.platform = ePlatform.None.ordinal();
            return;
        }
        ret.flag = record.flag;
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.access_token = record.access_token;
        ret.pay_token = record.pay_token;
        ret.refresh_token = record.refresh_token;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.msg = record.msg;
    }

    public static void logout() {
        Log.d(TAG, "logout");
        record = null;
    }

    /** A billing stand-in never pays: the listener always hears that nothing was paid. */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt,
                                final PayListener listener) {
        Log.d(TAG, "recharge zoneId=" + zoneId + " saveValue=" + saveValue + " isCanChange=" + isCanChange
                + " ysdkExt=" + ysdkExt);
        final PayRet ret = new PayRet();
        ret.ret = 0;
        ret.payState = PayRet.PAYSTATE_PAYERROR;
        ret.msg = "stand-in billing: no payment was taken";
        ret.extendInfo = ysdkExt;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    private static String hex() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
