/*
 * One-method callback whose only argument is a JSONObject describing a payment outcome.
 */
package com.eldevex.jdsdk.listener;

import org.json.JSONObject;

/**
 * 支付结果回调
 */
public interface PayListener {
    void onComplete(JSONObject json);
}
