/*
 * Logs info-level messages under one fixed tag, prefixed by the given class's simple name, or by
 * fixed text when the class is null.
 */
package com.alteto.reportsdk.utils;

import android.util.Log;

public class LogUtils {

    public static void logInfo(Class mClass, String info){

        if (mClass == null) {
            Log.i("JDSDKLOG --> TAG", " 不知道哪个类 --> " + info);
        }else {
            Log.i("JDSDKLOG --> TAG", mClass.getSimpleName() + " --> " + info);
        }
    }
}
