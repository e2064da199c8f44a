/*
 * Bundles the status line, headers and body entity of one HTTP reply as HurlStack.goRequest builds
 * it.
 */
package com.alteto.reportsdk.http.responsebean;

public class HodoHttpResponse {

    private final HodoStatusLine statusLine;

    private final HodoHeader[] headers;

    private final HodoHttpEntity entity;

    public HodoHttpResponse(HodoStatusLine statusLine, HodoHeader[] headers, HodoHttpEntity entity) {
        this.statusLine = statusLine;
        this.headers = headers;
        this.entity = entity;
    }

    public HodoStatusLine getStatusLine() {
        return statusLine;
    }

    /**
     * The stored array itself is returned, so the caller shares it rather than getting a copy.
     */
    public HodoHeader[] getAllHeaders() {
        return headers;
    }

    public HodoHttpEntity getEntity() {
        return entity;
    }
}
