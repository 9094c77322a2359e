/*
 * Checks how Timestamp tells units apart. getLength counts the digits of the raw value, and zero
 * has one digit. A ten-digit value read as seconds and a thirteen-digit value read as milliseconds
 * format to the same day. A fractional value is cut to its whole part.
 */
package com.renvevex.lime.hlsdk.message

import org.junit.Assert.assertEquals
import org.junit.Test

class TimestampTest {
    /** Chat rows stamp messages whether the server sent seconds or milliseconds. */
    @Test
    fun thirteenDigitsReadAsMillisFewerAsSeconds() {
        val seconds = Timestamp(1_700_000_000L)
        val millis = Timestamp(1_700_000_000_000L)
        assertEquals(10, seconds.getLength())
        assertEquals(13, millis.getLength())
        assertEquals(2023, seconds.year)
        assertEquals(seconds.formatAsYearMonthDayDayOfWeek(), millis.formatAsYearMonthDayDayOfWeek())
        assertEquals(1, Timestamp(0L).getLength())
    }

    @Test
    fun fractionalServerTimeIsTruncated() {
        assertEquals(1_700_000_000L, Timestamp(1_700_000_000.9).t)
    }
}
