/*
 * A Request that delivers the whole reply body as a string to a success listener.
 */
package com.alteto.reportsdk.http.toolbox;

import com.alteto.reportsdk.http.NetworkResponse;
import com.alteto.reportsdk.http.Request;
import com.alteto.reportsdk.http.Response;

import java.nio.charset.StandardCharsets;

/**
 * 响应按UTF-8解析为字符串
 */
public class StringRequest extends Request<String> {

    private final Response.SuccessListener<String> mListener;

    public StringRequest(int method, String url, Response.SuccessListener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is decoded as UTF-8 without reading any charset from the headers, and this step
        // cannot fail, so errors come only from the network layer.
        return Response.success(new String(response.data, StandardCharsets.UTF_8));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onSuccessResponse(response);
    }
}
