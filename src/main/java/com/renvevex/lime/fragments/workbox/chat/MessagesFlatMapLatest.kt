package com.renvevex.lime.fragments.workbox.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

// For each edited message id, switches to the messages flow driven by the last read message id.
internal class MessagesFlatMapLatest(val viewModel: WorkboxChatViewModel) : suspend (FlowCollector<List<WorkboxChatMessageUi>>, Int?) -> Unit {

    /**
     * Each new lastReadMessageId value cancels the previous inner collection and restarts it with
     * this editMessageId.
     */
    override suspend fun invoke(it: FlowCollector<List<WorkboxChatMessageUi>>, editMessageId: Int?) {
        it.emitAll(viewModel.lastReadMessageId.transformLatest(MessagesFlatMapLatestInner(viewModel, editMessageId)))
    }
}
