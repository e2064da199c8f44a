/*
 * Base for one HTTP request: it holds method, URL, error listener and retry policy, and leaves
 * parsing and success delivery to subclasses. RequestQueue calls parseNetworkResponse on its
 * worker thread. It then calls deliver on the main thread, which routes the outcome to the
 * subclass or to the error listener.
 */
package com.alteto.reportsdk.http;

/**
 * 一个网络请求：子类负责解析响应并交给成功回调
 */
public abstract class Request<T> {

    /**
     * Method codes read by HurlStack; only POST changes the connection's method.
     */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int mMethod;

    private final String mUrl;

    /**
     * Null until setRedirectUrl is called; once set, getUrl returns it in place of mUrl, and
     * setting null restores mUrl.
     */
    private String mRedirectUrl;

    private final Response.ErrorListener mErrorListener;

    /**
     * Each request owns a fresh policy, so its retry count starts at zero and is not shared with
     * other requests.
     */
    private final RetryPolicy mRetryPolicy = new DefaultRetryPolicy();

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mRedirectUrl != null ? mRedirectUrl : mUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        mRedirectUrl = redirectUrl;
    }

    /**
     * 请求体，只对POST调用
     */
    public byte[] getPostBody() {
        // Null means no body; HurlStack then sends a POST without writing any output.
        return null;
    }

    /**
     * 不做缓存
     */
    public Cache.Entry getCacheEntry() {
        return null;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /**
     * This is 2500 under DefaultRetryPolicy and is used for both connect and read.
     */
    public int getTimeoutMs() {
        return mRetryPolicy.getCurrentTimeout();
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    /**
     * The error field alone picks the branch, so a success holding a null result still goes to
     * deliverResponse.
     */
    void deliver(Response<T> response) {
        if (response.error == null) {
            deliverResponse(response.result);
        } else {
            mErrorListener.onErrorResponse(response.error);
        }
    }
}
