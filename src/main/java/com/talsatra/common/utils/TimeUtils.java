/*
 * Static helpers that turn durations given in milliseconds or seconds into display strings, plus a
 * clock read. Each formatter converts the whole duration to a unit with TimeUnit and then takes a
 * modulo, so that field shows only what is left below the next larger unit. The methods share no
 * state, and getMSFromDurationRoundUp builds on getMSFromDuration.
 */
package com.talsatra.common.utils;

import android.annotation.SuppressLint;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils
{
    @SuppressLint("DefaultLocale")
    public static String getHMSFromDuration(long durationMillis)
    {
        // Hours are not wrapped, so they can exceed 24. For example, 3,725,000 ms gives 1 h, 62 %
        // 60 = 2 min and 3725 % 60 = 5 s, which formats as "01:02:05".
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(durationMillis),
                TimeUnit.MILLISECONDS.toMinutes(durationMillis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(durationMillis) % TimeUnit.MINUTES.toSeconds(1));
    }

    @SuppressLint("DefaultLocale")
    public static String getMSFromDuration(long durationMillis)
    {
        // Whole hours are dropped, so the same 3,725,000 ms formats as "02:05".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(durationMillis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(durationMillis) % TimeUnit.MINUTES.toSeconds(1));
    }

    public static String getMSFromDurationRoundUp(long durationMillis)
    {
        // One full second is added before formatting. For example, 1,500 ms becomes 2,500 ms and
        // formats as "00:02".
        return TimeUtils.getMSFromDuration(durationMillis + TimeUnit.SECONDS.toMillis(1));
    }

    public static int getDurationInMinutesRoundUp(long durationSeconds)
    {
        // For 125 s this gives 2 minutes, and the remainder of 5 then raises it to 3. An exact 120
        // s stays at 2.
        int durationMinutes = (int) TimeUnit.SECONDS.toMinutes(durationSeconds);
        // a partial minute counts as a whole one
        if (durationSeconds % 60 != 0)
            durationMinutes++;

        return durationMinutes;
    }

    @SuppressLint("DefaultLocale")
    public static String getDHMFromDuration(long durationMillis)
    {
        // The day field appears only from one full day upward. For example, 90,061,000 ms gives
        // "1d 1hr 1min", while 5,400,000 ms gives "1hr 30min".
        return (TimeUnit.MILLISECONDS.toDays(durationMillis) > 0) ?
                String.format("%dd %dhr %dmin",
                        TimeUnit.MILLISECONDS.toDays(durationMillis),
                        TimeUnit.MILLISECONDS.toHours(durationMillis) % TimeUnit.DAYS.toHours(1),
                        TimeUnit.MILLISECONDS.toMinutes(durationMillis) % TimeUnit.HOURS.toMinutes(1)) :

                String.format("%dhr %dmin",
                    TimeUnit.MILLISECONDS.toHours(durationMillis),
                    TimeUnit.MILLISECONDS.toMinutes(durationMillis) % TimeUnit.HOURS.toMinutes(1));
    }

    /**
     * The result is milliseconds since the epoch, so the UTC time zone does not change the value.
     */
    public static long getCurrentTime()
    {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis();
    }
}
