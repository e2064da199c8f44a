/*
 * Shows short or long Toast messages; toastShow and customShow both give the same short toast as
 * showShort.
 */
package com.eldevex.jdsdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class T {

    public static void showShort(Context context, String message) {
        // Must run on a thread with a Looper, as Toast requires.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void toastShow(Context context, String message) {
        showShort(context, message);
    }

    public static void customShow(Context context, String message) {
        showShort(context, message);
    }
}
