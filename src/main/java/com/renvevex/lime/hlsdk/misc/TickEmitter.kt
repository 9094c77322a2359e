/*
 * Emits a Unit on ticks immediately and then every intervalMs. It does this from a loop launched
 * on externalScope at construction, which runs until that scope is cancelled.
 */
package com.renvevex.lime.hlsdk.misc

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class TickEmitter(
    externalScope: CoroutineScope,
    private val intervalMs: Long = TimeUnit.SECONDS.toMillis(DEFAULT_INTERVAL_MS)
) {
    companion object {
        /**
         * Passed through TimeUnit.SECONDS, so the default interval is 5000 ms.
         */
        const val DEFAULT_INTERVAL_MS = 5L
    }

    private val tickFlow = MutableSharedFlow<Unit>()
    val ticks = tickFlow.asSharedFlow()

    init {
        externalScope.launch {
            while (true) {
                // With no replay or buffer, a tick with no collectors is dropped. Otherwise emit
                // suspends until every collector takes it, so slow collectors lengthen the period.
                tickFlow.emit(Unit)
                delay(intervalMs)
            }
        }
    }
}
