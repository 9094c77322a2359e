/*
 * Snapshot of the chat screen: the row list plus optional updated, long-clicked, full-screen and
 * preview items.
 */
package com.renvevex.lime.hlsdk.message

data class ChatUiState(
    val chatList: List<ChatMessageItem>,
    val updatedMessage: ChatMessageUi? = null,
    val longClickItem: LongClickItem? = null,
    val fullScreenItem: FullScreenItem? = null,
    val mediaPreview: MediaPreview? = null,
)
