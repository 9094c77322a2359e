package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.misc.ext.getLastReadMessageForCurrentUser
import com.renvevex.lime.workbox.Workbox
import kotlinx.coroutines.flow.FlowCollector

class LastReadMessageFlowCollector(
    private val collector: FlowCollector<Int?>
) : FlowCollector<Workbox?> {
    /**
     * A null workbox emits null here, not the 0 that setLastReadMessage uses.
     */
    override suspend fun emit(value: Workbox?) {
        val lastReadMessage = value?.getLastReadMessageForCurrentUser()
        collector.emit(value = lastReadMessage)
    }
}
