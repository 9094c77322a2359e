/*
 * Keeps the chat list as a state flow that merges server messages with locally created pending
 * messages until the server echoes them back. Sending creates pending entries and re-emits the
 * current server messages with the pending ones appended. Each incoming server message is mapped
 * to a local id, reusing a pending message's id when they match, so a row keeps its identity.
 * After each server update, attachments that have a thumbnail id but no thumbnail uri trigger
 * lookups that patch the uris into the current list.
 */
package com.renvevex.lime.hlsdk.message

import com.renvevex.libballyhooj.message.MessageAttachment
import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable
import com.renvevex.libballyhooj.utils.HLMarkdownUtils
import com.renvevex.lime.hlsdk.misc.Event
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class AbsLoadMessageRepository(
    val resourceRepository: ResourceRepository
) : LoadMessageRepository {

    /**
     * Holds the full list: server messages first, followed by any pending messages that are still
     * unmatched.
     */
    private val _messages = MutableStateFlow<List<ChatMessageItem>>(emptyList())
    override val messages = _messages.asStateFlow()
    /**
     * Carries a single changed row, starting with an empty event, so a row can be refreshed
     * without emitting the whole list.
     */
    private val _updatedMessage = MutableStateFlow<Event<ChatMessageUi?>>(Event(null))
    override val updatedMessageEvent: StateFlow<Event<ChatMessageUi?>> =
        _updatedMessage.asStateFlow()

    /**
     * Ids whose timestamp is toggled on; onRowSelected adds or removes an id on each call.
     */
    private val _messagesIdsShowingTimestamp = arrayListOf<String>()

    val messagesIdsShowingTimestamp: List<String>
        get() = _messagesIdsShowingTimestamp

    /**
     * Ids of messages whose resource is downloading; as a set it ignores duplicate adds and keeps
     * insertion order.
     */
    private val _messagedIdsShowingDownloading = linkedSetOf<String>()

    val messagedIdsShowingDownloading: Set<String>
        get() = _messagedIdsShowingDownloading

    /**
     * Maps a server message id to its local id; nothing shown clears it, so a server id keeps the
     * same local id for the life of the repository.
     */
    private val messageIdMap = hashMapOf<String, String>()

    /**
     * Kept in creation order; a pending message leaves this list only when a server message is
     * matched to it.
     */
    private val pendingMessages = arrayListOf<PendingMessage>()

    /**
     * Creates one pending entry per attachment and then one for the text, so attachment rows come
     * before the text row. The filter drops items whose id belongs to a pending message, so rows
     * appended by an earlier call are not duplicated.
     */
    override suspend fun addPendingMessagesAndUpdateChatList(
        attachmentsItem: List<AttachItem>?,
        message: String?
    ) {
        attachmentsItem?.forEach { attachmentItem ->
            createPendingMessage(null, attachmentItem)?.let {
                pendingMessages.add(it)
            }
        }
        if (!message.isNullOrEmpty()) {
            createPendingMessage(message, null)?.let {
                pendingMessages.add(it)
            }
        }
        // The server messages of the current list are emitted again so all pending entries are
        // appended after them.
        onReceiveMessagesFromServer(_messages.value.filter { item ->
            pendingMessages.none { it.id == (item as? ChatMessageUi)?.id }
        })
    }

    /**
     * Only the list passed in is scanned, so in onReceiveMessagesFromServer pending rows are never
     * checked for thumbnails.
     */
    private suspend fun checkIfThumbnailUrlIsNeeded(chatMessages: List<ChatMessageItem>) {

        // get all attachments that have a thumbnail id but no thumbnail uri yet
        chatMessages.asSequence().filterIsInstance<ChatMessageUi>()
            .mapNotNull { it.messageAttachment }
            .mapNotNull { messageAttachment ->
                if (messageAttachment.thumbnailId != null && messageAttachment.thumbnailUri == null) {
                    with(messageAttachment) {
                        // The null check above cannot smart cast a property, so the id is asserted
                        // here.
                        return@mapNotNull thumbnailId!! to mimeType
                    }
                }
                return@mapNotNull null
            }
            .forEach { (resId, mimeType) ->
                checkUriForThumbnail(resId, mimeType)
            }
    }

    /**
     * A non-null result makes processPreviewUri rescan the whole current list, so three missing
     * thumbnails can rebuild the list three times.
     */
    private suspend fun checkUriForThumbnail(thumbnailId: String, mimeType: String) {
        resourceRepository.getUriFromResId(thumbnailId, mimeType, true)
            ?.let {
                processPreviewUri()
            }
    }

    /**
     * For an attachment, the new id is registered as the resource id of its uri and the body comes
     * from createPendingMessageBody. Text that is null or empty with no attachment returns null.
     * PendingMessage.message keeps the original text, which is null for attachments, and that is
     * what text matching later compares against.
     */
    private fun createPendingMessage(
        message: String?,
        attachmentItem: AttachItem?
    ): PendingMessage? {
        var messageResult = message
        val pendingMessageId = UUID.randomUUID().toString()
        attachmentItem?.let {
            resourceRepository.setResourceIdUriItem(pendingMessageId, it.uri)
            messageResult = createPendingMessageBody(it)
        } ?: run {
            if (message?.isNotEmpty() != true) {
                return null
            }
        }
        val messageAttachmentResult = attachmentItem?.let {
            MessageAttachment(
                pendingMessageId,
                it.mimeType,
                null,
                it.fileName,
                it.uri
            )
        }
        // The timestamp is in whole seconds, so 5250 ms becomes 5.
        return PendingMessage(
            id = pendingMessageId,
            message = message,
            attachItem = attachmentItem,
            chatMessageUi = ChatMessageUi(
                id = pendingMessageId,
                serverId = null,
                chatMessage = messageResult!!,
                timestamp = Timestamp(
                    TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
                ),
                participant = getCurrentUserParticipant(),
                isShowingTimeStamp = false,
                messageAttachment = messageAttachmentResult,
                isMessageFromCurrentUser = true,
                onRowSelected = { onRowSelected(it) },
                onItemLongClick = { _, _ -> },
                onItemClick = { _, _ -> },
                onAnalyzeImageClick = { _, _ -> }
            )
        )
    }

    /**
     * Matching against pending messages is tried only when this returns true for the sender.
     */
    abstract fun isMessageFromCurrentUser(sender: String?): Boolean

    /**
     * Supplies the row text shown for a pending attachment until the server copy arrives.
     */
    abstract fun createPendingMessageBody(attachmentItem: AttachItem): String

    /**
     * Participant shown as the sender of pending messages
     */
    abstract fun getCurrentUserParticipant(): AbstractNamedAvatarIdentifiable?

    private fun getNotRegisteredMessageId(
        messageBody: String,
        messageSender: String,
        serverMessageId: String,
        messageAttach: MessageAttachment?
    ): String {
        // match the server message with a pending one sent by the current user
        if (pendingMessages.isNotEmpty() && isMessageFromCurrentUser(messageSender)) {
            // Attachment bodies match on file name against the server's content name, and text
            // bodies match on exact text. If nothing matches but the server message has an
            // attachment, the oldest pending entry is taken. For example, with pending [a.jpg,
            // "hi"] and an incoming b.png, the a.jpg id is reused.
            val pendingMessage =
                if (HLMarkdownUtils.isAttachmentMessage(messageBody)) {
                    pendingMessages.firstOrNull { pendingMessage ->
                        pendingMessage.attachItem?.fileName == messageAttach?.contentName
                    }
                } else {
                    pendingMessages.firstOrNull {
                        it.message == messageBody
                    }
                } ?: run {
                    if (messageAttach != null) {
                        pendingMessages[0]
                    } else {
                        null
                    }
                }

            // Removing the match stops it from being appended again in onReceiveMessagesFromServer
            // and from matching a second server message.
            if (pendingMessage != null) {
                val messageId = pendingMessage.id
                messageIdMap[serverMessageId] = messageId
                pendingMessages.remove(pendingMessage)
                return messageId

            }
        }
        // With no match, a fresh id is stored so later calls for the same server id return it.
        val localMessageId = UUID.randomUUID().toString()
        messageIdMap[serverMessageId] = localMessageId
        return localMessageId
    }

    /**
     * Lookups that return null leave their rows unchanged, yet the list is still re-emitted; an
     * empty list emits nothing.
     */
    private fun processPreviewUri() {
        val uiMessages = _messages.value
        if (uiMessages.isNotEmpty()) {
            val chat = uiMessages.map { messageItem ->
                if (messageItem is ChatMessageUi) {
                    messageItem.messageAttachment?.let { messageAttachment ->
                        if (messageAttachment.thumbnailId != null && messageAttachment.thumbnailUri == null) {
                            resourceRepository.getUriFromResourceId(messageAttachment.thumbnailId!!)
                                ?.let { thumbnailUri ->
                                    messageItem.copy(
                                        messageAttachment = messageAttachment.copy(
                                            thumbnailUri = thumbnailUri
                                        )
                                    )
                                } ?: messageItem
                        } else {
                            messageItem
                        }
                    } ?: run {
                        messageItem
                    }
                } else {
                    messageItem
                }
            }
            updateChatMessages(chat)
        }
    }

    private fun updateChatMessages(chat: List<ChatMessageItem>) {
        _messages.value = chat
    }

    /**
     * Returns null when the message holds no attachment. If either uri resolves, both fields are
     * replaced, so an unresolved one becomes null. When neither resolves, the parsed attachment is
     * returned unchanged.
     */
    fun createMessageAttachment(message: String): MessageAttachment? {
        val messageAttach = HLMarkdownUtils.getAttachmentsFromMessage(message)
        val attachUri = messageAttach?.let { attach ->
            resourceRepository.getUriFromResourceId(attach.resourceId)
        }
        val thumbnailUri = messageAttach?.thumbnailId?.let { thumbnailId ->
            resourceRepository.getUriFromResourceId(thumbnailId)
        }
        if (messageAttach != null && (attachUri != null || thumbnailUri != null)) {
            return messageAttach.copy(
                resourceUri = attachUri,
                thumbnailUri = thumbnailUri
            )
        }
        return messageAttach
    }

    /**
     * The cached mapping is checked first, so a server message delivered twice keeps its id and
     * cannot consume a second pending entry.
     */
    fun getMessageId(
        messageBody: String,
        messageSender: String,
        serverMessageId: String,
        attachment: MessageAttachment?
    ): String {
        return messageIdMap[serverMessageId] ?: run {
            getNotRegisteredMessageId(messageBody, messageSender, serverMessageId, attachment)
        }
    }

    /**
     * Pending rows are appended after the server messages in creation order; with none pending,
     * the list is replaced as given.
     */
    suspend fun onReceiveMessagesFromServer(chatMessages: List<ChatMessageItem>) {
        if (pendingMessages.isNotEmpty()) {
            val newUiList = arrayListOf<ChatMessageItem>()
            newUiList.addAll(chatMessages)
            newUiList += pendingMessages.map {
                it.chatMessageUi
            }
            updateChatMessages(newUiList)
        } else {
            updateChatMessages(chatMessages)
        }
        checkIfThumbnailUrlIsNeeded(chatMessages)
    }

    /**
     * Mutates the passed item in place and emits it as an event; the messages flow itself is not
     * re-emitted.
     */
    fun onRowSelected(chatMessage: ChatMessageUi) {
        if (_messagesIdsShowingTimestamp.contains(chatMessage.id)) {
            _messagesIdsShowingTimestamp.remove(chatMessage.id)
        } else {
            _messagesIdsShowingTimestamp.add(chatMessage.id)
        }
        chatMessage.isShowingTimeStamp = _messagesIdsShowingTimestamp.contains(chatMessage.id)
        _updatedMessage.value = Event(chatMessage)
    }

    /**
     * Acts on the first row whose attachment has this resource id; if no row matches, nothing
     * changes. That row is replaced by a copy with the new downloading flag, and the id set is
     * updated to match.
     */
    override fun showDownloadingForMessageWithResource(resourceId: String, showing: Boolean) {
        val chatMessageUi = _messages.value.firstOrNull {
            it is ChatMessageUi && it.messageAttachment?.resourceId == resourceId
        }
        chatMessageUi?.let {
            if (showing) {
                _messagedIdsShowingDownloading.add(it.id)
            } else {
                _messagedIdsShowingDownloading.remove(it.id)
            }
            updateChatMessages(
                _messages.value.map { chatMessageItem ->
                    if (chatMessageItem is ChatMessageUi && chatMessageItem.id == it.id) {
                        chatMessageItem.copy(
                            isDownloading = showing
                        )
                    } else {
                        chatMessageItem
                    }
                }
            )
        }
    }
}
