package com.renvevex.lime.hlsdk.message.gss

import com.renvevex.lime.hlsdk.message.AbsSendMessageRepository
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem

internal class GssMessageRepository(
    private val networkDataSource: GssBasedNetworkDataSource
) : AbsSendMessageRepository() {
    override suspend fun sendMessage(messageBody: String?) {
        // Null or empty bodies are dropped without sending anything.
        if (!messageBody.isNullOrEmpty()) {
            networkDataSource.sendMessage(messageBody)
        }
    }

    /**
     * The attachment's file name is passed as uriAsString, alongside its real URI.
     */
    override suspend fun sendAttachment(
        attachItem: AttachItem
    ) {
        networkDataSource.sendAttachment(
            mime = attachItem.mimeType,
            uri = attachItem.uri,
            size = attachItem.size,
            uriAsString = attachItem.fileName
        )
    }
}
