/*
 * Wraps two kinds of HTTP request, one with a JSON body and one with a URL-encoded form body, and
 * adds each to the queue that RequestQueueUtils returns for the given context. Each method builds
 * an anonymous request subclass whose getPostBody supplies the encoded bytes, then queues it and
 * returns before any reply arrives. Replies and errors both reach the caller through the single
 * Callback, so a caller cannot tell a failure from a success by which method is invoked and has to
 * look at the content it receives.
 */
package com.alteto.reportsdk.utils;

import android.content.Context;

import com.alteto.reportsdk.http.HodoError;
import com.alteto.reportsdk.http.RequestQueue;
import com.alteto.reportsdk.http.Response;
import com.alteto.reportsdk.http.toolbox.JsonObjectRequest;
import com.alteto.reportsdk.http.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    /**
     * Sends jsonObject to url as a UTF-8 body. The callback receives either the parsed reply or a
     * JSON object built from the error, and nothing is delivered when the error passed in is null.
     */
    public static void requestJson(Context context, final String url, final JSONObject jsonObject, final Callback<JSONObject> callback){

        RequestQueue queue = RequestQueueUtils.getRequestQueue(context);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, jsonObject, new Response.SuccessListener<JSONObject>() {
            @Override
            public void onSuccessResponse(JSONObject response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(HodoError error) {
                // Errors go to the same callback as successes. The error's string form is parsed
                // as JSON and passed on. If it is not valid JSON, the callback gets code 0 with
                // that text as the message.
                if (error != null){
                    try {
                        callback.onResponse(new JSONObject(error.toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Map<String, Object> failure = new HashMap<>();
                        failure.put("code", 0);
                        failure.put("message", error.toString());
                        callback.onResponse(new JSONObject(failure));
                    }
                }
            }
        }){
            @Override
            public byte[] getPostBody() {
                byte[] bytes = null;
                try {
                    // The body is rebuilt from jsonObject each time getPostBody runs, using its
                    // compact toString form.
                    bytes = jsonObject.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                return bytes;
            }
        };
        queue.add(jsonObjectRequest);
    }

    /**
     * Queues a request with the given method whose body is params as form pairs. A success
     * delivers the reply text, and an error delivers its toString text through the same callback.
     */
    public static void requestString(Context context, int method, String url, Map<String, String> params, final Callback<String> callback){

        RequestQueue queue = RequestQueueUtils.getRequestQueue(context);

        StringRequest stringRequest = new StringRequest(method, url, new Response.SuccessListener<String>() {
            @Override
            public void onSuccessResponse(String response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(HodoError error) {
                if (error != null){
                    callback.onResponse(error.toString());
                }
            }
        }){
            @Override
            public byte[] getPostBody() {
                // the params as a form body
                if (params == null) {
                    // A null map sends no body at all, while an empty map yields a zero-length
                    // body because the loop never appends anything.
                    return null;
                }
                StringBuilder body = new StringBuilder();
                try {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // The "&" separator is skipped for the first pair because the builder is
                        // still empty. Keys and values are percent-encoded, so {a: "x y", b: "1"}
                        // becomes a=x+y&b=1 in the map's iteration order.
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                    }
                    return body.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }
        };
        queue.add(stringRequest);
    }

    /**
     * The one-method listener used for both outcomes. T is JSONObject for requestJson and String
     * for requestString.
     */
    public interface Callback<T>{
        void onResponse(T response);
    }
}
