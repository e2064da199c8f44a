/*
 * Keeps returned byte arrays for reuse under a cap on their total size; both methods are
 * synchronized.
 */
package com.alteto.reportsdk.http.toolbox;

import java.util.ArrayList;
import java.util.List;

/**
 * 复用byte[]的小缓冲池，总大小不超过sizeLimit，超出时丢弃最早还回的
 */
public class ByteArrayPool {

    private final List<byte[]> mBuffers = new ArrayList<>();

    private final int mSizeLimit;

    private int mCurrentSize;

    public ByteArrayPool(int sizeLimit) {
        mSizeLimit = sizeLimit;
    }

    public synchronized byte[] getBuf(int len) {
        for (int i = 0; i < mBuffers.size(); i++) {
            // The first array that is long enough wins, not the smallest, so a 4096-byte array may
            // serve a request for 300.
            if (mBuffers.get(i).length >= len) {
                mCurrentSize -= mBuffers.get(i).length;
                return mBuffers.remove(i);
            }
        }
        return new byte[len];
    }

    public synchronized void returnBuf(byte[] buf) {
        // An array larger than the whole cap is never kept.
        if (buf == null || buf.length > mSizeLimit) {
            return;
        }
        mBuffers.add(buf);
        mCurrentSize += buf.length;
        // The oldest arrays go first: with a cap of 1024, returning 600 and then 600 makes 1200,
        // so the first is dropped and 600 remains.
        while (mCurrentSize > mSizeLimit) {
            mCurrentSize -= mBuffers.remove(0).length;
        }
    }
}
