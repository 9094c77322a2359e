package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage

/**
 * Adapts the view model's long-click callback to the mapper's function type.
 */
internal class WorkboxMessageLongClickHandler(private val viewModel: WorkboxChatViewModel) : (BaseWorkboxChatMessage) -> Unit {
    override fun invoke(it: BaseWorkboxChatMessage) {
        viewModel.onMessageLongClick(it)
    }
}
