/*
 * An immutable name and value pair for one response header; HurlStack builds one for each header
 * name.
 */
package com.alteto.reportsdk.http.responsebean;

public class HodoHeader {

    private final String key;

    private final String value;

    public HodoHeader(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
