/*
 * Holds the fields of a cached reply; Request's default getCacheEntry returns null, so a request
 * carries no entry unless a subclass overrides it.
 */
package com.alteto.reportsdk.http;

import java.util.Map;

/**
 * 缓存条目（本SDK不保存缓存，Request.getCacheEntry总是null）
 */
public interface Cache {

    class Entry {

        public byte[] data;

        public String etag;

        public long serverDate;

        public long lastModified;

        public Map<String, String> responseHeaders;
    }
}
