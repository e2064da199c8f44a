/*
 * Sends one Request over HTTP with extra request headers and returns the raw reply; I/O failures
 * surface as IOException.
 */
package com.alteto.reportsdk.http.toolbox;

import com.alteto.reportsdk.http.Request;
import com.alteto.reportsdk.http.responsebean.HodoHttpResponse;

import java.io.IOException;
import java.util.Map;

public interface HttpStack {

    /**
     * 发出请求，additionalHeaders为额外的请求头
     */
    HodoHttpResponse goRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException;
}
