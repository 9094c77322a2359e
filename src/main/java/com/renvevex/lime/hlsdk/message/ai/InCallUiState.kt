package com.renvevex.lime.hlsdk.message.ai

import android.net.Uri

/**
 * Represents the UI state during a call.
 *
 * @property documentSharingUri The URI of the document being shared.
 * @property shareMessageToChat The message to be shared with the chat.
 */
data class InCallUiState(
    val documentSharingUri: Uri? = null,
    val shareMessageToChat: String? = null
)
