/*
 * Holds either a parsed result or a HodoError; the two listener interfaces receive each side.
 */
package com.alteto.reportsdk.http;

/**
 * 解析后的结果或错误
 */
public class Response<T> {

    public interface SuccessListener<T> {
        void onSuccessResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(HodoError error);
    }

    public final T result;

    public final HodoError error;

    /**
     * The constructor is private, so only the factories set the fields: success leaves error null
     * and error leaves result null.
     */
    private Response(T result, HodoError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<>(result, null);
    }

    public static <T> Response<T> error(HodoError error) {
        return new Response<>(null, error);
    }
}
