/*
 * Borrows its first buffer from a ByteArrayPool instead of allocating one, and gives its current
 * buffer back when closed; it must not be written after close.
 */
package com.alteto.reportsdk.http.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 初始缓冲区从ByteArrayPool取，close时还回
 */
public class PoolingByteArrayOutputStream extends ByteArrayOutputStream {

    private final ByteArrayPool mPool;

    /**
     * The buffer is at least 256 bytes: a size of 100, or -1, gets 256, while 4096 gets 4096.
     */
    public PoolingByteArrayOutputStream(ByteArrayPool pool, int size) {
        mPool = pool;
        // 长度未知时size为-1
        buf = mPool.getBuf(Math.max(size, 256));
    }

    @Override
    public void close() throws IOException {
        // If writes outgrew the first buffer, the larger array is the one handed to the pool.
        mPool.returnBuf(buf);
        buf = null;
        super.close();
    }
}
