/*
 * Thin wrappers over optInt and optString that return the given default when the key is absent;
 * optInt also converts a numeric string, so "5" gives 5.
 */
package com.eldevex.jdsdk.utils;

import org.json.JSONObject;

/**
 * JSON 取值，带默认值
 */
public class JSONUtils {

    public static int getInt(JSONObject json, String key, int defValue) {
        return json.optInt(key, defValue);
    }

    public static String getString(JSONObject json, String key, String defValue) {
        return json.optString(key, defValue);
    }
}
