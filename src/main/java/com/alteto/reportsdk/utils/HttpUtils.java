package com.alteto.reportsdk.utils;

import android.content.Context;

import com.alteto.reportsdk.http.HodoError;
import com.alteto.reportsdk.http.RequestQueue;
import com.alteto.reportsdk.http.Response;
import com.alteto.reportsdk.http.toolbox.JsonObjectRequest;
import com.alteto.reportsdk.http.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin wrappers that put requests on the shared queue and send both success and error results to
 * one callback.
 */
public class HttpUtils {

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
                // as JSON and passed on. If it is not valid JSON, the exception is only printed
                // and the callback is never called.
                if (error != null){
                    try {
                        String s = error.toString();
                        JSONObject jsonObject = new JSONObject(s);
                        callback.onResponse(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }){
            @Override
            public byte[] getPostBody() {
                byte[] bytes = null;
                try {
                    bytes = jsonObject.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                return bytes;
            }
        };
        queue.add(jsonObjectRequest);
    }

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
                // On failure the callback gets the error's string form, so the callback's type
                // alone does not tell an error body from a success body.
                if (error != null){
                    String s = error.toString();
                    callback.onResponse(s);
                }
            }
        });
        queue.add(stringRequest);
    }

    public interface Callback<T>{
        void onResponse(T s);
    }
}
