package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.workbox.Workbox
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits one active flag per upstream workbox, without removing repeats.
 */
class ActiveWorkboxFlow(
    private val flow: Flow<Workbox?>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(collector = ActiveFlowCollector(collector = collector))
    }
}
