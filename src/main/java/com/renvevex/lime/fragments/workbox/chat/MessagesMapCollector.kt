package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.fragments.workbox.chat.model.WorkboxMessageMapper
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage

import kotlinx.coroutines.flow.FlowCollector

internal class MessagesMapCollector(val it: FlowCollector<List<WorkboxChatMessageUi>>, val viewModel: WorkboxChatViewModel, val editMessageId: Int?) : FlowCollector<List<BaseWorkboxChatMessage>> {

    /**
     * Handlers are rebuilt per emitted list, and initialLastReadMessage is read at emit time, so
     * changes show on the next list.
     */
    override suspend fun emit(value: List<BaseWorkboxChatMessage>) {
        val mapper: WorkboxMessageMapper = viewModel.workboxMessageMapper
        it.emit(
            mapper.map(
                value,
                WorkboxMessageClickHandler(viewModel),
                WorkboxMessageLongClickHandler(viewModel),
                editMessageId,
                viewModel.initialLastReadMessage
            )
        )
    }
}
