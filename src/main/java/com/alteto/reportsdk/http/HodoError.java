/*
 * Base error for the HTTP layer; it may carry the NetworkResponse that failed.
 */
package com.alteto.reportsdk.http;

import java.nio.charset.StandardCharsets;

public class HodoError extends Exception {

    private final NetworkResponse networkResponse;

    public HodoError() {
        networkResponse = null;
    }

    public HodoError(NetworkResponse response) {
        networkResponse = response;
    }

    /**
     * 有响应内容时返回响应内容
     */
    @Override
    public String toString() {
        // When a body is present, toString gives it as UTF-8 text; a body of {"code":1} prints as
        // that text instead of the class name.
        if (networkResponse != null && networkResponse.data != null) {
            return new String(networkResponse.data, StandardCharsets.UTF_8);
        }
        return super.toString();
    }
}
