/*
 * Defines the order in which one outgoing chat message goes out, while subclasses supply how a
 * single attachment and the text are actually sent.
 */
package com.renvevex.lime.hlsdk.message

import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem

internal abstract class MessageSender {

    abstract val schemaName: String

    abstract suspend fun sendAttachment(
        attachItem: AttachItem
    )

    abstract suspend fun sendTextMessage(
        message: String?
    )

    /**
     * Sends every attachment one by one, then the text message
     */

    suspend fun send(
        attachmentItems: List<AttachItem>?,
        message: String?
    ) {
        // A null attachment list is skipped. The text is still sent, even when it is null, and
        // each suspend call ends before the next begins.
        attachmentItems?.forEach { attachmentMessage ->
            sendAttachment(
                attachmentMessage
            )
        }
        sendTextMessage(
            message
        )
    }
}
