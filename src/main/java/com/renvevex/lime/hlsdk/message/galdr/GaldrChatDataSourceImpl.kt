/*
 * Adapts GaldrChatManagerFacade to the GaldrChatDataSource interface. Session lists, chat lists
 * and the deleting user's id pass straight through as the facade's own LiveData, Flow and
 * StateFlow. The three message-loading calls turn the facade's done/fail callbacks into suspend
 * functions that return a Boolean.
 */
package com.renvevex.lime.hlsdk.message.galdr

import androidx.lifecycle.LiveData
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.SessionMessage
import com.renvevex.lime.hlsdk.models.galdr.GaldrChatManagerFacade
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GaldrChatDataSourceImpl @Inject constructor(
    private val galdrChatManagerFacade: GaldrChatManagerFacade
) : GaldrChatDataSource {

    override fun getUserIdWhoDeletedTheChat(): StateFlow<String> = galdrChatManagerFacade.userIdWhoDeletedTheChat

    override fun getRecentSessionChatsLiveData(): LiveData<List<GaldrSession>> =
        galdrChatManagerFacade.recentSessionChatsLiveData

    override fun clearUserWhoDeletedTheChat() =
        galdrChatManagerFacade.clearUserWhoDeletedTheChat()

    /**
     * Emissions may be null as well as a list, so collectors must handle both.
     */
    override fun getChatList(
        sessionId: String
    ): Flow<List<SessionMessage>?> =
        galdrChatManagerFacade.getChatList(sessionId)

    /**
     * suspendCoroutine is not cancellable, so the caller waits until done or fail fires; a failure
     * comes back as false rather than being thrown.
     */
    override suspend fun loadMessagesAround(sessionId: String, messageId: String): Boolean =
        suspendCoroutine { continuation ->
            galdrChatManagerFacade.loadMessagesAround(sessionId, messageId)
                .done { continuation.resume(true) }
                .fail { continuation.resume(false) }
        }

    /**
     * Same bridge; true reports only that the facade's done callback ran.
     */
    override suspend fun loadNewerMessages(sessionId: String, messageId: String): Boolean =
        suspendCoroutine { continuation ->
            galdrChatManagerFacade.loadNewerMessages(sessionId, messageId)
                .done { continuation.resume(true) }
                .fail { continuation.resume(false) }
        }

    /**
     * Same bridge as above, anchored at messageId for older history.
     */
    override suspend fun loadOlderMessages(sessionId: String, messageId: String): Boolean =
        suspendCoroutine { continuation ->
            galdrChatManagerFacade.loadOlderMessages(sessionId, messageId)
                .done { continuation.resume(true) }
                .fail { continuation.resume(false) }
        }

    override fun setLastReadMessage(sessionId: String, message: SessionMessage) =
        galdrChatManagerFacade.setLastReadMessage(sessionId, message)
}
