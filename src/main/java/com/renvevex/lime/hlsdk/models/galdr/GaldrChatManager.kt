package com.renvevex.lime.hlsdk.models.galdr

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.SessionChat
import com.renvevex.libballyhooj.client.models.SessionMessage
import com.renvevex.libballyhooj.deferred.Deferred
import com.renvevex.lime.hlsdk.client.HLClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * Holds the cached recent sessions in LiveData. Sessions are changed in place, then the list is
 * published again so observers see the change.
 */
class GaldrChatManager(private val sessionCalls: GaldrSessionManager) :
    GaldrChatManagerFacade {
    private val _recentSessionChatsLiveData = MutableLiveData<List<GaldrSession>>()
    private val recentSessionChatsLiveData = _recentSessionChatsLiveData as LiveData<List<GaldrSession>>
    private val _userIdWhoDeletedTheChat = MutableStateFlow<String>("")
    private val userIdWhoDeletedTheChat = _userIdWhoDeletedTheChat.asStateFlow()

    private fun addSession(session: GaldrSession) {

        val sessions = ArrayList<GaldrSession>()
        val recentSessionChatsLiveData = recentSessionChatsLiveData.value
        if (recentSessionChatsLiveData != null) {
            sessions.addAll(recentSessionChatsLiveData)
        }

        sessions.add(session)

        // distinctBy keeps the first entry for each id, so a session already in the list wins over
        // the one just added. The result is sorted by GaldrSession's own ordering.
        _recentSessionChatsLiveData.value = sessions.distinctBy { it.id }.sorted()
    }

    private fun cacheRecentSessionsFromSessionChats(sessions: List<GaldrSession>) {
        // Replaces the whole list. LiveData's value setter has to run on the main thread, so every
        // caller must run there too.
        _recentSessionChatsLiveData.value = sessions
    }

    private fun createGaldrSessionWithLiveData(
        sessionId: String,
        messageList: MutableStateFlow<List<SessionMessage>>
    ): Deferred {

        return sessionCalls.getSessionById(sessionId)
            .apply {
                addBlocks<GaldrSession>( { addSession(GaldrSession(it, messageList)); true }, { error ->
                    Timber.e(error, "Error fetching session")
                })
            }
    }

    private fun getSession(sessionId: String): GaldrSession? {

        return try {
            // first() throws when nothing matches, which is mapped to null. The result is also
            // null before any list has been cached.
            recentSessionChatsLiveData.value?.first { it.id == sessionId }
        } catch (_: NoSuchElementException) {
            null
        }
    }

    private fun updateSessionUnreadCount(session: GaldrSession, unreadMessageCount: Int) {
        session.unreadMessageCount = unreadMessageCount
        // Publishes the list again so observers see the changed count. Does nothing when no list
        // is cached yet.
        recentSessionChatsLiveData.value?.let { cacheRecentSessionsFromSessionChats(it.sorted()) }

    }

    override fun clearUserWhoDeletedTheChat() {
        _userIdWhoDeletedTheChat.value = ""
    }

    override fun getChatList(sessionId: String): StateFlow<List<SessionMessage>> {

        // For an unknown session the empty flow is returned at once and passed into the
        // GaldrSession built when the fetch resolves. Callers can collect from it before the
        // session exists.
        return getSession(sessionId)?.let {
            it.messageList
        } ?: run {
            val messageList = MutableStateFlow<List<SessionMessage>>(emptyList())
            createGaldrSessionWithLiveData(sessionId, messageList)
                .addCallback<Any?> { it }

            messageList
        }
    }

    override fun getRecentSessionChatsLiveData(): LiveData<List<GaldrSession>> {
        return recentSessionChatsLiveData
    }

    override fun getUserIdWhoDeletedTheChat(): StateFlow<String> {
        return userIdWhoDeletedTheChat
    }

    override fun loadMessagesAround(sessionId: String, messageId: String): Deferred {
        // Throws unless the session is already cached, for example through getChatList.
        val galdrSession = getSession(sessionId)
            ?: throw IllegalStateException("No galdr session found")

        // An empty messageId loads the recent history. Otherwise that message is fetched and
        // paging starts from it in both directions.
        return if (TextUtils.isEmpty(messageId)) {
            sessionCalls.getRecentMessageHistory(galdrSession.token, sessionId)
                .apply { addCallback { msgs: List<SessionMessage> -> galdrSession.addSessionMessages(msgs); true } }
        } else {
            sessionCalls.getMessage(galdrSession.token, messageId)
                .apply {
                    addCallback<SessionMessage> {
                        galdrSession.addSessionMessage(it)
                        loadNewerMessages(galdrSession.id.toString(), messageId)
                    }
                    addCallback<Any?> { loadOlderMessages(galdrSession.id.toString(), messageId) }
                }


        }
    }


    override fun loadNewerMessages(sessionId: String, messageId: String): Deferred {
        val galdrSession = getSession(sessionId)
            ?: throw IllegalStateException("GaldrSession hasn't been stored yet")
        // Equal ids mean the newest end was already reached, so the call resolves true without a
        // request.
        return if (galdrSession.newestMessageId != messageId) {
            sessionCalls.getMessageHistoryByDirection(galdrSession.token, messageId, "forward")
                .apply {
                    // A page shorter than 20 is treated as the last one. For example, 7 messages
                    // set newestMessageId to the 7th id. An empty page marks messageId itself as
                    // newest. A full page of 20 leaves it unset, so paging continues.
                    addBlocks( { msgs: Array<SessionMessage> ->
                        if (msgs.isEmpty()) {
                            galdrSession.newestMessageId = messageId
                        } else if (msgs.size < 20) {
                            galdrSession.newestMessageId = msgs.last().id
                        }
                        galdrSession.addSessionMessages(msgs.toList())
                        true
                    }, { error ->
                        Timber.e(error, "Error getting message history forward")
                    })
                }
        } else {
            Deferred().apply { resolve(true) }
        }

    }

    override fun loadOlderMessages(sessionId: String, messageId: String): Deferred {

        val galdrSession = getSession(sessionId)
            ?: throw IllegalStateException("GaldrSession hasn't been stored yet")
        return if (galdrSession.oldestMessageId != messageId) {
            sessionCalls.getMessageHistoryByDirection(galdrSession.token, messageId, "backward")
                .apply {
                    // Mirrors the forward case. Here first() is the oldest message of a short
                    // page.
                    addBlocks( { msgs: Array<SessionMessage> ->
                        if (msgs.isEmpty()) {
                            galdrSession.oldestMessageId = messageId
                        } else if (msgs.size < 20) {
                            galdrSession.oldestMessageId = msgs.first().id
                        }
                        galdrSession.addSessionMessages(msgs.toList())
                        true
                    }, { error ->
                        Timber.e(error, "Error getting message history backward")
                    })
                }
        } else {
            Deferred().apply { resolve(true) }

        }
    }

    fun onClientSessionBatchMessageFlagUpdated(
        userId: String,
        sessionId: String,
        unreadCount: Int
    ) {

        // Updates for sessions that aren't cached are ignored.
        val galdrSession = getSession(sessionId)
        galdrSession?.let { updateSessionUnreadCount(it, unreadCount) }
    }

    fun onNewMessageAddedToChat(sessionMessage: SessionMessage) {

        val storedSession = getSession(sessionMessage.sessionId)

        if (storedSession != null) {
            storedSession.latestMessage = sessionMessage
            // The user's own messages don't raise the unread count.
            if (sessionMessage.ownerId != HLClient.currentUser.id.toString()) {
                storedSession.unreadMessageCount = storedSession.unreadMessageCount + 1
            }
            recentSessionChatsLiveData.value?.let { cacheRecentSessionsFromSessionChats(it.sorted()) }
        } else {
            // A session that isn't cached is fetched and added with an unread count of 1.
            sessionCalls.getSessionById(sessionMessage.sessionId)
                .addCallback { session: GaldrSession ->
                    // cached while it was fetched (by an earlier message's fetch or a refresh)
                    if (getSession(session.id.toString()) != null) return@addCallback onNewMessageAddedToChat(sessionMessage)
                    val recentSessionList = recentSessionChatsLiveData.value
                    val sessionList = ArrayList<GaldrSession>()
                    if (recentSessionList != null) {
                        sessionList.addAll(recentSessionList)
                    }
                    session.latestMessage = sessionMessage
                    session.unreadMessageCount = 1
                    sessionList.add(session)

                    cacheRecentSessionsFromSessionChats(sessionList.sorted())
                }
        }
    }

    /**
     * Removes the session locally. Deletions made by the current user are not announced.
     */
    fun onSessionChatDeleted(sessionId: String, userIdWhoDeletedChat: String) {

        //If the list contains any item
        recentSessionChatsLiveData.value?.let {
            //Filter sessions and remove the one being deleted
            _recentSessionChatsLiveData.value = it.filterNot { session -> session.id == sessionId }
        }

        //Notify which user has deleted the chat session
        if (HLClient.currentUser.id.toString() != userIdWhoDeletedChat) {
            _userIdWhoDeletedTheChat.value = userIdWhoDeletedChat
        }

    }

    fun onSessionMessageFlagUpdated(sessionId: String, messageId: String, readFlag: Boolean) {
        // Only a read flag on the session's latest message clears the unread count.
        if (readFlag) {
            getSession(sessionId)?.let { session ->
                session.latestMessage?.let {
                    if (messageId == it.id) {
                        updateSessionUnreadCount(session, 0)
                    }
                }


            }
        }
    }

    fun refreshRecentChats() {

        sessionCalls.getRecentChats()
            .addCallback { sessionChatInfo: Array<SessionChat> ->
                val convertedSessionList = ArrayList<GaldrSession>(sessionChatInfo.size)
                for (item in sessionChatInfo) {
                    item.session.latestMessage = item.latestMessage
                    item.session.unreadMessageCount = item.unreadCount
                    // The server's most recent read message is kept only if it is actually flagged
                    // read.
                    item.session.mostRecentReadMessage =
                        if (item.mostRecentReadMessage.readFlag) item.mostRecentReadMessage else null
                    convertedSessionList.add(item.session)

                }
                cacheRecentSessionsFromSessionChats(convertedSessionList.sorted())
            }
    }

    override fun setLastReadMessage(sessionId: String, sessionMessage: SessionMessage) {

        val galdrSession = getSession(sessionId)
        if (galdrSession != null) {

            // With nothing read yet the baseline is 0.0, so any later message sends the request.
            // For example, stored 100.0 and new 90.0 sends nothing, yet the local value is still
            // replaced below.
            val mostRecentReadTimestamp = galdrSession.mostRecentReadMessage?.timestamp ?: 0.0
            if (mostRecentReadTimestamp< sessionMessage.timestamp ) {
                // Flags this message and the ones before it ("backward") as read.
                sessionCalls.batchSetMessageFlag(
                    galdrSession.token,
                    sessionMessage.id,
                    "backward",
                    true
                )
            }

            galdrSession.mostRecentReadMessage = sessionMessage
            recentSessionChatsLiveData.value?.let { cacheRecentSessionsFromSessionChats(it.sorted()) }
        }
    }


}
