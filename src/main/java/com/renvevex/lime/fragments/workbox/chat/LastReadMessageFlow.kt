package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.workbox.Workbox
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each collect starts a new upstream collection and forwards one value per workbox.
 */
class LastReadMessageFlow(
    private val flow: Flow<Workbox?>
) : Flow<Int?> {
    override suspend fun collect(collector: FlowCollector<Int?>) {
        flow.collect(
            collector = LastReadMessageFlowCollector(collector = collector)
        )
    }
}
