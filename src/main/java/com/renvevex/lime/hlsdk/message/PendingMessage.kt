package com.renvevex.lime.hlsdk.message

import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem

/**
 * A message waiting to be sent: its id, its text, its attachment and
 * the ChatMessageUi object built for it.
 */
internal data class PendingMessage(
    val id: String,
    val message: String?,
    val attachItem: AttachItem?,
    val chatMessageUi: ChatMessageUi
)
