/*
 * Carries out a Request with HttpURLConnection. It opens the request's current URL, applies one
 * timeout to connect and read, adds the extra headers and writes the body for POST. It then wraps
 * status, headers and body stream into a HodoHttpResponse. The body stream is returned unread, so
 * the caller reads and closes it.
 */
package com.alteto.reportsdk.http.toolbox;

import com.alteto.reportsdk.http.Request;
import com.alteto.reportsdk.http.responsebean.HodoHeader;
import com.alteto.reportsdk.http.responsebean.HodoHttpEntity;
import com.alteto.reportsdk.http.responsebean.HodoHttpResponse;
import com.alteto.reportsdk.http.responsebean.HodoStatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基于HttpURLConnection的HttpStack（http和https）
 */
public class HurlStack implements HttpStack {

    @Override
    public HodoHttpResponse goRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        // Connect and read use the same value, 2500 ms under DefaultRetryPolicy.
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getTimeoutMs());
        connection.setUseCaches(false);
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            connection.addRequestProperty(header.getKey(), header.getValue());
        }
        // Only POST is set explicitly, so any other method code leaves the connection on its
        // default GET.
        if (request.getMethod() == Request.Method.POST) {
            connection.setRequestMethod("POST");
            byte[] body = request.getPostBody();
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
        }

        // getResponseCode sends the request if it has not yet been sent, and returns -1 when the
        // reply is not valid HTTP.
        int statusCode = connection.getResponseCode();
        if (statusCode == -1) {
            throw new IOException("Could not retrieve response code");
        }
        // For status 400 and above, getInputStream throws, so the error stream is read instead.
        InputStream content = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();

        List<HodoHeader> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // 状态行的key是null
            if (header.getKey() != null) {
                // Only the first value of a repeated header name is kept; two Set-Cookie lines
                // yield just the first.
                headers.add(new HodoHeader(header.getKey(), header.getValue().get(0)));
            }
        }
        return new HodoHttpResponse(new HodoStatusLine(statusCode),
                headers.toArray(new HodoHeader[0]),
                new HodoHttpEntity(content, connection.getContentLength()));
    }
}
