package com.renvevex.lime.hlsdk.misc

import org.junit.Assert.assertEquals
import org.junit.Test

/** The in-call network indicator shows fewer bars as the stream latency grows. */
class NetworkBarsTest {
    @Test
    fun barsFollowTheLatencyThresholds() {
        assertEquals(listOf(5, 5, 4, 4, 3, 3, 1),
            listOf(0L, 200L, 201L, 350L, 351L, 550L, 551L).map { NetworkQualityUtils.toNetworkBars(it) })
    }

    @Test
    fun noMeasurementShowsOneBar() {
        assertEquals(1, NetworkQualityUtils.toNetworkBars(NetworkQualityUtils.NO_VALUE))
    }
}
