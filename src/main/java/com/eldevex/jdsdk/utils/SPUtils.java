/*
 * Wraps the app's private jdsdk_data preferences for strings, booleans and string lists, with
 * lists kept as JSON array text. Every getInstance call makes a new wrapper over the same file, so
 * any wrapper sees values put through another.
 */
package com.eldevex.jdsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences 存取
 */
public class SPUtils {
    private static final String FILE_NAME = "jdsdk_data";
    private SharedPreferences sp;

    private SPUtils(Context context) {
        // The application context keeps the wrapper from holding an Activity.
        sp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return new SPUtils(context);
    }

    public void put(String key, String value) {
        // apply saves in the background, but the value reads back at once.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as empty.
        return sp.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public void putStrListValue(Context context, String key, List<String> list) {
        sp.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public List<String> getStrListValue(Context context, String key) {
        List<String> list = new ArrayList<>();
        try {
            // An absent key parses "[]" to an empty list; on a parse error the items read so far
            // are returned.
            JSONArray array = new JSONArray(sp.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
