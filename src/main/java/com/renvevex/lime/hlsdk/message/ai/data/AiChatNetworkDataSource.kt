/*
 * Points the shared GSS-based network data source at the AI chat, pairing it with the
 * AI-chat-qualified message mapper inside the AI chat scope.
 */
package com.renvevex.lime.hlsdk.message.ai.data

import com.renvevex.libballyhooj.gss.models.ChatMessage
import com.renvevex.lime.hlsdk.di.AiChat
import com.renvevex.lime.hlsdk.di.AiChatScope
import com.renvevex.lime.hlsdk.message.gss.GssBasedNetworkDataSource
import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@AiChatScope
class AiChatNetworkDataSource @Inject constructor(
    gssNetworkFacade: GssSessionFacade,
    @AiChat messageMapper: GssMessageMapper
) : GssBasedNetworkDataSource(gssNetworkFacade, messageMapper) {

    /**
     * A getter, not a stored value, so each read reflects the facade's current AI chat id, which
     * may be null.
     */
    override val chatId: String?
        get() = gssNetworkFacade.aiChatId

    override fun getChatMessagesFlow(): Flow<List<ChatMessage>> {
        return gssNetworkFacade.aiChatMessages
    }
}
