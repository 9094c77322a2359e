/*
 * Sends attachments one by one in list order, and each call suspends before the next starts, then
 * it sends the text. A null list sends only the text, and sendMessage runs even when message is
 * null.
 */
package com.renvevex.lime.hlsdk.message

import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem

abstract class AbsSendMessageRepository : SendMessageRepository {
    override suspend fun send(
        list: List<AttachItem>?,
        message: String?
    ) {
        list?.forEach { attachItem ->
            sendAttachment(attachItem)
        }

        sendMessage(message)
    }

    abstract suspend fun sendAttachment(attachItem: AttachItem)
    abstract suspend fun sendMessage(message: String?)
}
