/*
 * Sends one request through the HttpStack and turns the answer into a NetworkResponse or a
 * HodoError. It runs in a loop that ends only by a return or a throw. Each pass adds conditional
 * headers from the request's cache entry, serves a 304 from that entry, reads any body through the
 * shared ByteArrayPool, and turns every non-2xx status into an IOException so that one catch block
 * sorts them. In that block, 4xx codes other than 401/403 become ClientError and 5xx codes become
 * ServerError. Auth failures, other statuses and I/O errors after a response ask the request's
 * RetryPolicy, which either throws to stop or returns so the loop tries again.
 */
package com.alteto.reportsdk.http.toolbox;

import android.os.SystemClock;

import com.alteto.reportsdk.http.Cache;
import com.alteto.reportsdk.http.ClientError;
import com.alteto.reportsdk.http.HodoError;
import com.alteto.reportsdk.http.INetwork;
import com.alteto.reportsdk.http.NetworkResponse;
import com.alteto.reportsdk.http.NoConnctionError;
import com.alteto.reportsdk.http.Request;
import com.alteto.reportsdk.http.RetryPolicy;
import com.alteto.reportsdk.http.ServerError;
import com.alteto.reportsdk.http.responsebean.DateUtils;
import com.alteto.reportsdk.http.responsebean.HodoHeader;
import com.alteto.reportsdk.http.responsebean.HodoHttpEntity;
import com.alteto.reportsdk.http.responsebean.HodoHttpResponse;
import com.alteto.reportsdk.http.responsebean.HodoStatusLine;
import com.alteto.reportsdk.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Pairs an HttpStack with a ByteArrayPool; both are fixed at construction and shared by every
 * call.
 */
public class BasicNetwork implements INetwork {

    protected final HttpStack mHttpStack;

    /**
     * Used as the size argument only when the one-argument constructor builds its own pool.
     */
    private static int DEFAULT_POOL_SIZE = 4096;

    protected final ByteArrayPool mPool;

    public BasicNetwork(HttpStack httpStack) {

        this(httpStack, new ByteArrayPool(DEFAULT_POOL_SIZE));

    }

    public BasicNetwork(HttpStack httpStack, ByteArrayPool mPool) {

        this.mHttpStack = httpStack;

        this.mPool = mPool;
    }


    @Override
    public NetworkResponse performRequest(Request<?> request) throws HodoError {
        // Taken once before the loop, so the time reported in any response covers all retried
        // attempts.
        long startTime = SystemClock.elapsedRealtime();
        LogUtils.logInfo(BasicNetwork.class, "statusCode是多少：" + startTime);
        while (true) {

            HodoHttpResponse httpResponse = null;

            byte[] responseContents = null;
            Map<String, String> responseHeaders = Collections.emptyMap();

            // the status of a non-2xx answer; 0 sends failures down the network retry path
            int errorStatusCode = 0;

            try {
                Map<String, String> headers = new HashMap<>();

                // With a cached entry, the server can answer 304 instead of sending the body
                // again.
                addCacheHeaders(headers, request.getCacheEntry());

                httpResponse = mHttpStack.goRequest(request, headers);

                HodoStatusLine statusLine = httpResponse.getStatusLine();

                int statusCode = statusLine.getStatusCode();

                responseHeaders = convertHeaders(httpResponse.getAllHeaders());

                LogUtils.logInfo(BasicNetwork.class, "statusCode是多少：" +statusCode);

                // A 304 has no body, so the cached data is returned, with the new headers merged
                // over the cached ones and the not-modified flag set.
                if (statusCode == 304) {

                    Cache.Entry entry = request.getCacheEntry();

                    if (entry == null) {
                        // Without a cache entry there is nothing to serve, so the body is null.
                        return new NetworkResponse(304,
                                null,
                                responseHeaders,
                                true,
                                SystemClock.elapsedRealtime() - startTime);
                    }

                    entry.responseHeaders.putAll(responseHeaders);

                    return new NetworkResponse(304,
                            entry.data,
                            entry.responseHeaders,
                            true,
                            SystemClock.elapsedRealtime() - startTime);
                }

                if (statusCode == 301 || statusCode == 302) {

                    // The lookup ignores case because convertHeaders builds a case-insensitive
                    // TreeMap. The redirect still counts as non-2xx below, so a 302 ends in the
                    // "redirect" retry branch and the loop runs again.
                    String newUrl = responseHeaders.get("Location");

                    request.setRedirectUrl(newUrl);
                }

                if (httpResponse.getEntity() != null) {

                    responseContents = entityToBytes(httpResponse.getEntity());
                } else {

                    // A missing entity gives an empty array, so error responses never carry a null
                    // body.
                    responseContents = new byte[0];

                }

                // non-2xx responses go to the error handling below
                if (statusCode < 200 || statusCode > 299) {
                    // Setting this before throwing lets the catch block tell an HTTP error from a
                    // transport failure. For example, a 404 sets it to 404 and ends in
                    // ClientError.
                    errorStatusCode = statusCode;
                    throw new IOException();
                }

                return new NetworkResponse(statusCode,
                        responseContents,
                        responseHeaders,
                        false,
                        SystemClock.elapsedRealtime() - startTime);
            } catch (IOException e) {

                LogUtils.logInfo(BasicNetwork.class, "发生异常信息：" + e.getMessage());

                int statusCode = 0;

                if (httpResponse != null) {

                    statusCode = httpResponse.getStatusLine().getStatusCode();


                } else {
                    // No response object at all, for example when goRequest itself threw, is
                    // reported as a connection error without consulting the retry policy.
                    throw new NoConnctionError();

                }

                if (errorStatusCode != 0) {

                    NetworkResponse networkResponse = new NetworkResponse(statusCode,responseContents,
                            responseHeaders,
                            false,
                            SystemClock.elapsedRealtime()-startTime);

                    if (statusCode == 401 || statusCode == 403) {

                        // 401 and 403 are retried only as far as the retry policy allows; the
                        // policy throws once it gives up.
                        attemptRetryOnException("auth",request,new HodoError(networkResponse));
                    } else if (statusCode >= 400 && statusCode <= 499) {
                        throw new ClientError(networkResponse);
                    } else if (statusCode >= 500  && statusCode <= 599) {
                        throw new ServerError(networkResponse);
                    } else {
                        // Reached by statuses outside 200–599 handling, such as 301, 302 or 1xx.
                        attemptRetryOnException("redirect",request,new HodoError(networkResponse));
                    }
                }else {
                    // An I/O failure after a response arrived, with no error status recorded.
                    attemptRetryOnException("network",request,new HodoError());
                }
                // Only reached when the retry policy returned normally, after which the loop sends
                // the request again.
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the entity into a PoolingByteArrayOutputStream sized from the content length cast to
     * int. Reads go through a 1024-byte buffer taken from the pool, and the finally block returns
     * that buffer.
     */
    private byte[] entityToBytes(HodoHttpEntity httpEntity) throws IOException {

        PoolingByteArrayOutputStream byteArrayOutputStream = new PoolingByteArrayOutputStream(mPool,
                (int) httpEntity.getContentLength());

        byte[] buffer = null;

        try {
            InputStream inputStream = httpEntity.getContent();

            if (inputStream == null) {

                // A null content stream is caught by the HodoError handler below, and the method
                // then returns an empty array.
                throw new HodoError();

            }

            buffer = mPool.getBuf(1024);

            int count;

            while ((count = inputStream.read(buffer)) != -1) {

                byteArrayOutputStream.write(buffer, 0, count);

            }

            return byteArrayOutputStream.toByteArray();

        } catch (HodoError hodoError) {

            hodoError.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

            // Rethrown so performRequest's catch sorts it like any other I/O failure.
            throw e;

        } finally {
            try {
                mPool.returnBuf(buffer);
                byteArrayOutputStream.close();
                // The content stream is fetched again here only to close it.
                if (httpEntity.getContent() != null) httpEntity.getContent().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return new byte[0];
    }

    /**
     * Later headers overwrite earlier ones whose keys differ only in case, so two "Set-Cookie"
     * lines keep just the last one.
     */
    private Map<String, String> convertHeaders(HodoHeader[] allHeaders) {

        Map<String, String> result = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

        for (int i = 0; i < allHeaders.length; i++) {

            result.put(allHeaders[i].getKey(), allHeaders[i].getValue());

        }

        return result;
    }

    /**
     * 添加缓存的头
     */
    private void addCacheHeaders(Map<String, String> headers, Cache.Entry entry) {

        if (entry != null) {

            if (entry.etag != null) {

                headers.put("If-None-Match", entry.etag);

            }

            // A negative lastModified falls back to serverDate. For example, lastModified -1 with
            // serverDate 5000 sends the date for 5000 ms after the epoch.
            headers.put("If-Modified-Since", DateUtils.formatDate(

                    entry.lastModified >= 0 ? new Date(entry.lastModified) : new Date(entry.serverDate)

            ));
        }
    }

    /**
     * Returns normally when the policy allows another attempt; otherwise the policy's HodoError
     * propagates to the caller.
     */
    private void attemptRetryOnException(String info,Request<?> request, HodoError error) throws HodoError {

        RetryPolicy policy = request.getRetryPolicy();

        try {

            policy.retry(error);

        }catch (HodoError e){

            throw e;

        }

    }
}
