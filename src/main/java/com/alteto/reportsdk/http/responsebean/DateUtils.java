/*
 * Formats a Date as an HTTP date string in GMT.
 */
package com.alteto.reportsdk.http.responsebean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * RFC 1123格式的GMT时间，用于If-Modified-Since
     */
    public static String formatDate(Date date) {
        // English day and month names come from Locale.US whatever the device locale, and a new
        // formatter per call keeps threads from sharing state.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
