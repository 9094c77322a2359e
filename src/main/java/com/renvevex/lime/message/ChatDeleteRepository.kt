/*
 * Publishes a ChatDeletedEvent when this session's chat is deleted, either by delete or by another
 * user reported through the chat data source. init suspends while it collects deleter ids, so it
 * must run in its own coroutine.
 */
package com.renvevex.lime.message

import com.renvevex.libballyhooj.client.models.User
import com.renvevex.lime.hlsdk.message.galdr.GaldrChatDataSource
import com.renvevex.lime.hlsdk.message.galdr.GaldrNetworkDataSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ChatDeleteRepository(
    private val sessionId: String,
    private val users: Array<User>,
    private val galdrChatDataSource: GaldrChatDataSource,
    private val galdrNetworkDataSource: GaldrNetworkDataSource
) {
    /**
     * Starts with no name and no deletion until an event sets it.
     */
    private val _chatDeletedEvent = MutableStateFlow(ChatDeletedEvent())
    val chatDeletedEvent: StateFlow<ChatDeletedEvent> =  _chatDeletedEvent.asStateFlow()

    suspend fun init() {
        galdrChatDataSource.userIdWhoDeletedTheChat.collect {
            if (it.isNotEmpty()) {
                galdrChatDataSource.clearUserWhoDeletedTheChat()
                processChatDeletedEvent(it)
            }
        }
    }

    private fun processChatDeletedEvent(id: String) {
        if (isTheDeletedChatActive()) {
            val name = users.find {
                // The name stays null when no user's id, as a string, matches the deleter's.
                it.id.toString() == id
            }?.name
            _chatDeletedEvent.value = ChatDeletedEvent(name, true)
        }
    }

    /**
     * Check if the currently open chat is deleted.
     * @return true if deleted
     */
    private fun isTheDeletedChatActive() : Boolean {
        val galdrSessions =
            galdrChatDataSource.recentSessionChatsLiveData.value
        // True when this session is missing from the recent sessions, or when that list has no
        // value yet.
        return (galdrSessions?.find { it.id == sessionId }) == null
    }

    suspend fun delete() {
        galdrNetworkDataSource.deleteSessionChat(sessionId)
        _chatDeletedEvent.value = ChatDeletedEvent(null, true)
    }
}
