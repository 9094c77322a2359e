/*
 * Sends text messages and attachments through the network data source, with each call going
 * directly to it.
 */
package com.renvevex.lime.hlsdk.message.gss

import com.renvevex.lime.hlsdk.message.AbsSendMessageRepository
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem

internal class GssMessageRepository(
    private val networkDataSource: GssBasedNetworkDataSource
) : AbsSendMessageRepository() {
    override suspend fun sendMessage(messageBody: String?) {
        // A null or empty body is dropped without any network call and without an error.
        if (!messageBody.isNullOrEmpty()) {
            networkDataSource.sendMessage(messageBody)
        }
    }

    /**
     * The attachment's file name is passed as the caption, alongside its real URI.
     */
    override suspend fun sendAttachment(
        attachItem: AttachItem
    ) {
        networkDataSource.sendAttachment(
            mimeType = attachItem.mimeType,
            receivedUri = attachItem.uri,
            orientation = attachItem.size,
            caption = attachItem.fileName
        )
    }
}
