/*
 * A Request whose reply body is parsed as a UTF-8 JSON object and passed to a success listener.
 */
package com.alteto.reportsdk.http.toolbox;

import com.alteto.reportsdk.http.HodoError;
import com.alteto.reportsdk.http.NetworkResponse;
import com.alteto.reportsdk.http.Request;
import com.alteto.reportsdk.http.Response;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应解析为JSONObject；jsonRequest为null时GET，否则POST
 */
public class JsonObjectRequest extends Request<JSONObject> {

    private final Response.SuccessListener<JSONObject> mListener;

    public JsonObjectRequest(String url, JSONObject jsonRequest, Response.SuccessListener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null jsonRequest gives GET and any other value gives POST.
        super(jsonRequest == null ? Method.GET : Method.POST, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new JSONObject(new String(response.data, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            // Text that is not a JSON object becomes a HodoError carrying the reply, whose
            // toString then gives the raw body.
            return Response.error(new HodoError(response));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onSuccessResponse(response);
    }
}
