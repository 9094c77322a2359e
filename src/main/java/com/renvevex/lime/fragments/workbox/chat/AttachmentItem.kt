/*
 * Pairs a chat message with its attachment's signed URL, which may be null.
 */
package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage

data class AttachmentItem(
    val message: BaseWorkboxChatMessage,
    val signedUrl: String?
)
