/*
 * Collects device facts for reports as plain strings: local time, time-zone ID, screen size,
 * carrier name and phone identifiers. Telephony lookups share one TelephonyManager helper, and
 * null results become an empty string.
 */
package com.alteto.reportsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 上报用的设备信息；取不到时返回""
 */
public class CommonUtil {

    public static String getCurrentTime() {
        // This is wall-clock time in the default zone; the fixed US locale keeps the digits ASCII.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getDeviceID(Context context) {
        try {
            // Without the phone-state permission getDeviceId throws SecurityException, which is
            // reported as an empty string.
            return orEmpty(getTm(context).getDeviceId());
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getOperatorName(Context context) {
        return orEmpty(getTm(context).getSimOperatorName());
    }

    public static String getPhoneResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels are joined by an asterisk, such as 1080*1920, and follow the
        // current orientation.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getTelImsi(Context context) {
        try {
            return orEmpty(getTm(context).getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    private static TelephonyManager getTm(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
