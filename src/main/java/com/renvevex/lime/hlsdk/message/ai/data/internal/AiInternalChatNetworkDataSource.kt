/*
 * Uses the same wiring as the AI chat data source, but for the internal AI channel: it reads the
 * facade's internal chat id and messages, uses the GSS-qualified mapper, and lives for the whole
 * SDK scope.
 */
package com.renvevex.lime.hlsdk.message.ai.data.internal

import com.renvevex.libballyhooj.gss.models.ChatMessage
import com.renvevex.lime.hlsdk.di.AiInternalChat
import com.renvevex.lime.hlsdk.di.Gss
import com.renvevex.lime.hlsdk.di.SdkScope
import com.renvevex.lime.hlsdk.message.gss.GssBasedNetworkDataSource
import com.renvevex.lime.hlsdk.message.gss.GssMessageMapper
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

@AiInternalChat
@SdkScope
class AiInternalChatNetworkDataSource @Inject constructor(
    gssNetworkFacade: GssSessionFacade,
    @Gss messageMapper: GssMessageMapper
) : GssBasedNetworkDataSource(gssNetworkFacade, messageMapper) {

    /**
     * This is nullable and is read again from the base class's facade on every access.
     */
    override val chatId: String?
        get() = gssNetworkFacade.aiInternalChatId

    /**
     * Returns the facade's flow itself, with no mapping applied here.
     */
    override fun getChatMessagesFlow(): Flow<List<ChatMessage>> {
        return gssNetworkFacade.aiInternalChatMessages
    }
}
