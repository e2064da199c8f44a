/*
 * Keeps one process-wide RequestQueue, built over BasicNetwork and HurlStack on first use and
 * started at once.
 */
package com.alteto.reportsdk.utils;

import android.content.Context;

import com.alteto.reportsdk.http.RequestQueue;
import com.alteto.reportsdk.http.toolbox.BasicNetwork;
import com.alteto.reportsdk.http.toolbox.HurlStack;

public class RequestQueueUtils {

    private static RequestQueue sQueue;

    /**
     * 全局唯一、已启动的请求队列
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // synchronized makes concurrent first callers get the same queue, so only one worker
        // thread starts.
        if (sQueue == null) {
            sQueue = new RequestQueue(new BasicNetwork(new HurlStack()));
            sQueue.start();
        }
        return sQueue;
    }
}
