/*
 * Feeds a chat session's messages to the shared message list UI. init collects the facade's chat
 * list flow for the session, maps every SessionMessage in each emission to a ChatMessageUi and
 * passes the list to onReceiveMessagesFromServer. load, loadNewerMessages and loadOlderMessages
 * ask the data source to fetch messages around, after or before a given id. They share the
 * isLoadingChats flag, so a paging call is skipped while another load runs. After a successful
 * initial load, focusedMessageLiveData holds initialMessageId until onScrolledToFocusedMessage
 * clears it.
 */
package com.renvevex.lime.hlsdk.message.galdr

import androidx.lifecycle.MutableLiveData
import com.renvevex.libballyhooj.client.models.SessionMessage
import com.renvevex.libballyhooj.client.models.User
import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable
import com.renvevex.libballyhooj.utils.HLMarkdownUtils
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.message.AbsLoadMessageRepository
import com.renvevex.lime.hlsdk.message.ChatMessageUi
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.message.Timestamp
import com.renvevex.lime.hlsdk.models.galdr.GaldrChatManagerFacade
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect

class GaldrLoadMessageRepository(
    private val sessionId: String,
    private val initialMessageId: String,
    private val users: Array<User>,
    resourceRepository: ResourceRepository,
    private val galdrChatDataSource: GaldrChatDataSource,
    val galdrChatManagerFacade: GaldrChatManagerFacade
) : AbsLoadMessageRepository(resourceRepository) {
    /**
     * Set while a load runs; loadNewerMessages and loadOlderMessages return at once while it is
     * true.
     */
    private var isLoadingChats = false

    /**
     * Holds the message id the list should scroll to, or null when no scroll is pending.
     */
    private val _focusedMessageLiveData = MutableLiveData<String?>(null)
    val focusedMessageLiveData: MutableLiveData<String?> = _focusedMessageLiveData

    override suspend fun init() {
        // Suspends for as long as the flow keeps emitting, so each emission is mapped in full and
        // passed on.
        galdrChatManagerFacade.getChatList(sessionId).collect {
            val mappedChatList = mapServerMessages(it)
            onReceiveMessagesFromServer(mappedChatList)
        }
    }

    override fun setLastReadMessage(timestamp: Timestamp) {
        // no-op
    }

    /**
     * Messages without an origin are ignored; the origin must be a SessionMessage, as
     * mapServerMessages sets it, or the cast throws.
     */
    fun setLastReadMessage(chatMessageUi: ChatMessageUi) {
        val origin = chatMessageUi.origin
        if (origin != null) {
            galdrChatDataSource.setLastReadMessage(sessionId, origin as SessionMessage)
        }
    }

    override suspend fun load() {
        isLoadingChats = true
        val success = safeLoad()
        // Focus is requested only when loading succeeded and a starting message was given; an
        // empty id means there is nothing to scroll to.
        if (success && initialMessageId.isNotEmpty()) {
            _focusedMessageLiveData.value = initialMessageId
        }
        isLoadingChats = false
    }

    override fun getCurrentUserParticipant(): AbstractNamedAvatarIdentifiable? =
        users.firstOrNull { it.id == HLClient.currentUser.id }

    fun onScrolledToFocusedMessage() {
        _focusedMessageLiveData.value = null
    }

    /**
     * A null result from the data source counts as failure. Each exception waits 1000 ms before
     * the next try, so three failures take about three seconds, including a wait after the last
     * one, and then give false.
     */
    private suspend fun safeLoad(): Boolean {
        // Up to three attempts, one second apart
        for (i in 1..3) {
            try {
                return galdrChatDataSource.loadMessagesAround(sessionId, initialMessageId) ?: false
            } catch (e: Exception) {
                delay(1000)
            }
        }
        return false
    }

    /**
     * Senders are string ids, so the current user's id is compared as a string; a null sender
     * never matches.
     */
    override fun isMessageFromCurrentUser(sender: String?) =
        sender != null && sender == HLClient.currentUser.id.toString()

    override fun createPendingMessageBody(attachItem: AttachItem) = HLMarkdownUtils.generateAttachMessage(
        "galdr",
        attachItem.fileName,
        "STUB",
        null,
        attachItem.mimeType
    )

    private fun mapServerMessages(chatList: List<SessionMessage>): List<ChatMessageUi> {
        return chatList.map {
            // The attachment is built first because getMessageId takes it along with the body,
            // sender and server id.
            val messageAttachment = createMessageAttachment(it.body)
            val messageId = getMessageId(
                it.body,
                it.sender,
                it.id,
                messageAttachment
            )

            // The timestamp and downloading flags are looked up in the base class's id sets by the
            // derived messageId, not the server id; only row selection is wired, and the other
            // handlers do nothing.
            ChatMessageUi(
                id = messageId,
                serverId = it.id,
                chatMessage = it.body,
                timestamp = Timestamp(it.timestamp),
                participant = getUserNameFromId(it.sender),
                messageId in messagesIdsShowingTimestamp,
                messageAttachment = messageAttachment,
                isMessageFromCurrentUser = isMessageFromCurrentUser(it.sender),
                origin = it,
                onRowSelected = ::onRowSelected,
                onItemLongClick = { _, _ -> },
                onItemClick = { _, _ -> },
                onAnalyzeImageClick = { _, _ -> },
                isDownloading = messageId in messagedIdsShowingDownloading
            )
        }
    }

    /**
     * Returns the matching User, or null when the sender is not among the session's users.
     */
    private fun getUserNameFromId(userId: String) = users.firstOrNull { it.id.toString() == userId }

    suspend fun loadNewerMessages(newestMessageId: String?) {
        // A null id means there is no loaded message to page from, so nothing is requested.
        if (isLoadingChats || newestMessageId == null) {
            return
        }
        isLoadingChats = true

        try {
            galdrChatDataSource.loadNewerMessages(sessionId, newestMessageId)
        } finally {
            isLoadingChats = false
        }
    }

    suspend fun loadOlderMessages(oldestMessageId: String?) {
        if (isLoadingChats || oldestMessageId == null) {
            return
        }

        isLoadingChats = true

        try {
            galdrChatDataSource.loadOlderMessages(sessionId, oldestMessageId)
        } finally {
            isLoadingChats = false
        }
    }
}
