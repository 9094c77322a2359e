package com.renvevex.lime.fragments.workbox.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class MessagesFlatMapLatestInner(val viewModel: WorkboxChatViewModel, val editMessageId: Int?) : suspend (FlowCollector<List<WorkboxChatMessageUi>>, Int?) -> Unit {

    override suspend fun invoke(collector: FlowCollector<List<WorkboxChatMessageUi>>, it: Int?) {
        // Remember the first valid last read message id
        val initialLastRead = viewModel.initialLastReadMessage
        // Only replaced while null or negative, so the first non-negative id sticks and later ids
        // never overwrite it.
        if (initialLastRead == null || initialLastRead < 0) {
            viewModel.initialLastReadMessage = it
        }

        // Each last-read change starts a fresh query; emitAll suspends until transformLatest
        // cancels it.
        collector.emitAll(
            MessagesMappedFlow(viewModel.workboxMessagesRepository.queryWorkboxMessages(viewModel.workboxId), viewModel, editMessageId)
        )
    }
}
