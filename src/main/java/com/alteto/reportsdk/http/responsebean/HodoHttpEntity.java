/*
 * Wraps a reply body stream together with its length, which is -1 when unknown.
 */
package com.alteto.reportsdk.http.responsebean;

import java.io.IOException;
import java.io.InputStream;

public class HodoHttpEntity {

    private final InputStream content;

    private final long contentLength;

    public HodoHttpEntity(InputStream content, long contentLength) {
        this.content = content;
        this.contentLength = contentLength;
    }

    /**
     * The stream is returned as given, without being read or buffered here.
     */
    public InputStream getContent() throws IOException {
        return content;
    }

    public long getContentLength() {
        return contentLength;
    }
}
