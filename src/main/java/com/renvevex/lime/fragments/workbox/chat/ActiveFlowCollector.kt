package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.misc.ext.isActive
import com.renvevex.lime.workbox.Workbox
import kotlinx.coroutines.flow.FlowCollector

class ActiveFlowCollector(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<Workbox?> {
    /**
     * A null workbox emits false, so downstream always gets a Boolean.
     */
    override suspend fun emit(value: Workbox?) {
        collector.emit(value = value != null && value.isActive())
    }
}
