/*
 * Binds the shared network data source to the session's public chat, taking both the chat id and
 * the message flow from the session facade.
 */
package com.renvevex.lime.hlsdk.message.gss

import com.renvevex.libballyhooj.gss.models.ChatMessage
import com.renvevex.lime.hlsdk.di.Gss
import com.renvevex.lime.hlsdk.di.SdkScope
import com.renvevex.lime.hlsdk.models.gss.GssSessionFacade
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject

@SdkScope
internal class GssNetworkDataSource @Inject constructor(
    gssNetworkFacade: GssSessionFacade,
    @Gss messageMapper: GssMessageMapper
) : GssBasedNetworkDataSource(gssNetworkFacade, messageMapper) {

    /**
     * This is read from the facade on every access, so it follows the current session and may be
     * null.
     */
    override val chatId: String?
        get() = gssNetworkFacade.getPublicChatId()

    override fun getChatMessagesFlow(): Flow<List<ChatMessage>> =
        gssNetworkFacade.getPublicChatMessages()

}
