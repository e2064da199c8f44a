/*
 * Supplies a request's timeout and decides, on each failure, whether another attempt may follow.
 */
package com.alteto.reportsdk.http;

public interface RetryPolicy {

    int getCurrentTimeout();

    /**
     * 重试次数用完时抛出error
     */
    void retry(HodoError error) throws HodoError;
}
