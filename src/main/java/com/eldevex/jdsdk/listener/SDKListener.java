/*
 * Single callback for SDK results; GameActivity reads its message field to decide on login.
 */
package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

/**
 * SDK结果回调
 */
public interface SDKListener {
    void onComplete(JSONObject json);
}
