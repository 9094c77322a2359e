package com.renvevex.lime.hlsdk.message

import com.renvevex.lime.hlsdk.misc.Event
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem
import kotlinx.coroutines.flow.Flow

interface LoadMessageRepository {

    suspend fun init()

    /**
     * Attachments and text are both nullable, so either may be omitted.
     */
    suspend fun addPendingMessagesAndUpdateChatList(attachmentsItem: List<AttachItem>?, message: String?)

    fun showDownloadingForMessageWithResource(resourceId: String, showing: Boolean)

    val messages: Flow<List<ChatMessageItem>>

    val updatedMessageEvent: Flow<Event<ChatMessageUi?>>

    suspend fun load()

    fun setLastReadMessage(timestamp: Timestamp)
}
