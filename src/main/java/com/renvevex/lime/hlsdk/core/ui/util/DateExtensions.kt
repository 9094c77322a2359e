/*
 * Turns a date into a short label relative to now: a clock time for today, a weekday name within
 * the past week, otherwise a numeric date.
 */
package com.renvevex.lime.hlsdk.core.ui.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

private const val WEEK_DAYS_AMOUNT = 7

internal fun Date.toFormattedString(): String {
    val daysFromNow =
        TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - time).toInt()

    val calendar = Calendar.getInstance()
    calendar.time = this
    val day = calendar.get(Calendar.DAY_OF_WEEK)

    calendar.time = Date()
    val dayCurrent = calendar.get(Calendar.DAY_OF_WEEK)

    return when {
        // Both checks are needed. A date at 23:00 viewed at 01:00 the next day gives 0 whole days
        // but different weekdays, so it shows a weekday name. Future dates give a negative count
        // and also get a weekday name.
        daysFromNow == 0 && day == dayCurrent -> SimpleDateFormat("h:mm a", Locale.getDefault())
        daysFromNow < WEEK_DAYS_AMOUNT -> SimpleDateFormat("EEEE", Locale.getDefault())
        else -> SimpleDateFormat("M/d/yy", Locale.getDefault())
    }.format(this)
}
