/*
 * A RetryPolicy whose timeout stays the same on every attempt and whose counter is never reset.
 */
package com.alteto.reportsdk.http;

/**
 * 超时2500ms，重试1次
 */
public class DefaultRetryPolicy implements RetryPolicy {

    private static final int TIMEOUT_MS = 2500;

    private static final int MAX_RETRIES = 1;

    private int mRetryCount;

    @Override
    public int getCurrentTimeout() {
        return TIMEOUT_MS;
    }

    @Override
    public void retry(HodoError error) throws HodoError {
        // The count rises before the check: the first failure makes 1 and is allowed, the second
        // makes 2 and rethrows.
        if (++mRetryCount > MAX_RETRIES) {
            throw error;
        }
    }
}
