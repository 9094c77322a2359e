package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the stored workbox messages to UI messages.
internal class MessagesMappedFlow(val upstream: Flow<List<BaseWorkboxChatMessage>>, val viewModel: WorkboxChatViewModel, val editMessageId: Int?) : Flow<List<WorkboxChatMessageUi>> {

    /**
     * Each collect starts a new upstream collection, mapping every emitted list.
     */
    override suspend fun collect(it: FlowCollector<List<WorkboxChatMessageUi>>) {
        upstream.collect(MessagesMapCollector(it, viewModel, editMessageId))
    }
}
