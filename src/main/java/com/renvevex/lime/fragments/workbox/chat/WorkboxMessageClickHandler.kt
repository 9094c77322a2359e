package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage

/**
 * Adapts the view model's click callback to the function type the mapper takes.
 */
internal class WorkboxMessageClickHandler(private val viewModel: WorkboxChatViewModel) : (BaseWorkboxChatMessage) -> Unit {
    override fun invoke(it: BaseWorkboxChatMessage) {
        viewModel.onMessageClicked(it)
    }
}
