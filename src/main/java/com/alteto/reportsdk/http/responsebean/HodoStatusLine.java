/*
 * Holds only the numeric HTTP status of a reply, such as 200 or 404.
 */
package com.alteto.reportsdk.http.responsebean;

public class HodoStatusLine {

    private final int statusCode;

    public HodoStatusLine(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
