/*
 * Runs requests one at a time on a background thread and hands their outcomes to the main thread.
 * add puts a request on an unbounded blocking queue. The worker started by start takes requests in
 * FIFO order, performs each through the INetwork, parses the reply and posts delivery to a
 * main-looper Handler. Nothing is processed until start is called.
 */
package com.alteto.reportsdk.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 一个工作线程依次执行请求，结果在主线程回调
 */
public class RequestQueue {

    private final BlockingQueue<Request<?>> mQueue = new LinkedBlockingQueue<>();

    /**
     * The Handler is bound to the main looper, so deliver runs on the main thread whichever thread
     * built the queue.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final INetwork mNetwork;

    public RequestQueue(INetwork network) {
        mNetwork = network;
    }

    public void add(Request<?> request) {
        mQueue.add(request);
    }

    /**
     * Each call starts another worker thread, so two calls would let two requests run at once.
     */
    public void start() {
        new Thread("RequestQueue") {
            @Override
            public void run() {
                while (true) {
                    try {
                        // take blocks while the queue is empty; an interrupt during the wait ends
                        // the worker.
                        process(mQueue.take());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    private <T> void process(final Request<T> request) {
        Response<T> response;
        try {
            response = request.parseNetworkResponse(mNetwork.performRequest(request));
        } catch (HodoError e) {
            // Network failures become an error Response, so the error listener is told and the
            // worker keeps going.
            response = Response.error(e);
        }
        // A final copy is needed so the anonymous Runnable can capture it.
        final Response<T> result = response;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliver(result);
            }
        });
    }
}
