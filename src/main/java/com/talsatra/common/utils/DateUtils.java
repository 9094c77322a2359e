package com.talsatra.common.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats times (epoch milliseconds) for display in the user's locale, and in the standard
 * ISO 8601 form for the server.
 */
public class DateUtils {

    /** Date and time, short style: "12/15/26, 1:05 PM". */
    public static String toDateTimeSortLocalized(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(new Date(time));
    }

    /** Date, medium style: "Dec 15, 2026". */
    public static String toDateStringLocalized(long time) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date(time));
    }

    /** Time, short style: "1:05 PM". */
    public static String toTimeLocalized(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date(time));
    }

    /** Date and time, medium date and short time: "Dec 15, 2026, 1:05 PM". */
    public static String toTimeStringLocalized(long time) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(new Date(time));
    }

    /** ISO 8601 in UTC: "2026-12-15T13:05:00Z". */
    public static String toStandardDateFormat(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
