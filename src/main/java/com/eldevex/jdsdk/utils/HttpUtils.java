/*
 * Offers two ways to fetch a URL as text. The first is a plain HttpURLConnection GET on a new
 * thread per call, which calls back on that thread with the body, or an empty string on I/O
 * failure. The second hands off to reportsdk's HttpUtils.requestString and passes on the string it
 * receives.
 */
package com.eldevex.jdsdk.utils;

import android.content.Context;

import com.alteto.reportsdk.http.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络请求
 */
public class HttpUtils {

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * 异步GET，在子线程回调；请求失败时回调空字符串
     */
    public static void doGetAsync(final String urlStr, final CallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each call runs on its own thread, so several calls proceed in parallel with
                    // no ordering between their callbacks.
                    String result = doGet(urlStr);
                    if (callBack != null) {
                        callBack.onRequestComplete(result);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onRequestComplete("");
                    }
                }
            }
        }.start();
    }

    private static String doGet(String urlStr) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setRequestMethod("GET");
        // Allows 5000 ms to connect and 5000 ms for each read.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        // getInputStream throws for 4xx and 5xx replies, so such replies reach the callback as an
        // empty string.
        try (InputStream is = conn.getInputStream()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // The body is decoded as UTF-8 whatever charset the server declares.
            return baos.toString("UTF-8");
        } finally {
            // disconnect runs after the stream is closed, so the connection is released even when
            // reading fails.
            conn.disconnect();
        }
    }

    /**
     * 走请求队列的GET，在主线程回调
     */
    public static void stringRequest(Context context, String url, final CallBack callBack) {
        com.alteto.reportsdk.utils.HttpUtils.requestString(context, Request.Method.GET, url, null,
                new com.alteto.reportsdk.utils.HttpUtils.Callback<String>() {
                    @Override
                    public void onResponse(String s) {
                        callBack.onRequestComplete(s);
                    }
                });
    }
}
