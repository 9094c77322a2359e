/*
 * Wraps a Unix time held as a Double and turns it into locale-dependent date and time labels.
 * Every formatter reads the whole-number part t and picks its unit from its digit count. Values
 * with 13 or more digits are treated as milliseconds, while shorter ones are treated as seconds
 * and scaled to milliseconds before a Date is built. Failures give ERROR_VALUE from format and 0
 * from year.
 */
package com.renvevex.lime.hlsdk.message

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.log10

@JvmInline
value class Timestamp(
    val original: Double
) {

    constructor(t: Long) : this(t.toDouble())

    fun formatAsHoursMinutesSeconds(): String =
        format(
            PATTERN_SHORT
        )

    fun formatAsDayMonth(): String =
        format(
            PATTERN_DAY_MONTH
        )

    fun formatAsYearMonthDayDayOfWeek(): String =
        format(
            PATTERN_LONG
        )

    /**
     * Year of the timestamp, or 0 if it cannot be formatted
     */

    val year: Int
        get() {
            var year = 0
            try {
                val simpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
                // Same unit rule as format, so year and the formatted labels agree for any t.
                val timeMillis: Long =
                    if (containsMilliseconds()) t else TimeUnit.SECONDS.toMillis(
                        t
                    )
                val onlyYearLabel = simpleDateFormat.format(Date(timeMillis))
                year = onlyYearLabel.toInt()
            } catch (ef: Exception) {
                // Falls back to 0
            }

            return year
        }

    fun getLength(): Int {
        // Digit count of t. For example, 1_700_000_000 gives log10 ≈ 9.23, so the length is 10 and
        // the value is read as seconds, while 1_700_000_000_000 gives 13 and is read as
        // milliseconds.
        return if (t == 0L) 1 else (1 + log10(
            abs(
                t
            ).toDouble()
        ).toInt())
    }

    /**
     * Truncates toward zero, so 1.9 becomes 1 and any fraction of a unit is dropped.
     */
    val t: Long
        get() = original.toLong()

    /**
     * We consider the value as millis if its length is greater than 12.
     */

    private fun containsMilliseconds(): Boolean {
        return getLength() >= TIMESTAMP_WITH_MILLISECONDS_NUMBER_COUNT
    }

    private fun format(pattern: String): String {

        return try {

            val sdf: DateFormat =
                SimpleDateFormat(
                    pattern,
                    Locale.getDefault()
                )

            val timeMillis: Long =
                if (containsMilliseconds()) t else TimeUnit.SECONDS.toMillis(
                    t
                )

            sdf.format(
                Date(
                    timeMillis
                )
            )

        } catch (ef: Exception) {
            ERROR_VALUE
        }
    }

    companion object {
        /**
         * hh is a 12-hour clock, so the aa marker is what tells morning from afternoon.
         */
        private const val PATTERN_SHORT = "hh:mm aa"
        private const val PATTERN_DAY_MONTH = "dd MMM"
        private const val PATTERN_LONG = "dd MMM yyyy"
        const val ERROR_VALUE = ""
        const val TIMESTAMP_WITH_MILLISECONDS_NUMBER_COUNT = 13
    }
}
