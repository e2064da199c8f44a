/*
 * Supplies a device identifier and random UUIDs.
 */
package com.eldevex.jdsdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtils {

    public static String getTelImei(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            id = tm.getDeviceId();
        } catch (SecurityException e) {
            // 无权限读取设备号
        }
        // ANDROID_ID is used when the IMEI is missing, empty or not permitted; only when both are
        // null is an empty string returned.
        if (id == null || id.isEmpty()) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static String getUUID() {
        // Each call gives a new random UUID, so the value is not stable across calls.
        return UUID.randomUUID().toString();
    }
}
