/*
 * Turns each list of chat messages emitted by the network data source into UI message models and
 * passes them to the base repository through onReceiveMessagesFromServer. Because load does
 * nothing, messages only arrive once init is running, and init keeps collecting for as long as the
 * flow is active. Each message's sender is resolved through the data source, with a fallback built
 * from the message's own sender data. Timestamp and download flags come from the base class's id
 * sets, so they carry over when a list is mapped again.
 */
package com.renvevex.lime.hlsdk.message.gss

import com.renvevex.libballyhooj.gss.models.ChatMessage
import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable
import com.renvevex.lime.hlsdk.message.AbsLoadMessageRepository
import com.renvevex.lime.hlsdk.message.ChatMessageUi
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.message.Timestamp
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem
import java.util.ArrayList
import java.util.Objects

/**
 * Repository for receiving messages from the flow of server chat messages.
 */
internal class GssLoadMessageRepository(
    private val networkDataSource: GssBasedNetworkDataSource,
    resourceRepository: ResourceRepository,
    private val messageMapper: GssMessageMapper
) : AbsLoadMessageRepository(resourceRepository) {

    private fun mapServerMessages(
        messagesFlow: List<ChatMessage>
    ): List<ChatMessageUi> {
        val newList = ArrayList<ChatMessageUi>(messagesFlow.size)
        for (message in messagesFlow) {
            // Messages with the same body, sender id and timestamp produce the same hash, and so
            // the same serverId.
            val hash =
                Objects.hash(message.body, message.chatSender.id, message.timestamp)
                    .toString()
            // The body is converted from server format first, because the attachment and the id
            // are both derived from the converted body.
            val body = messageMapper.mapFromServerFormat(message.body)
            val attachment = createMessageAttachment(body)
            val id = getMessageId(body, message.sender, hash, attachment)
            // When the data source does not know the sender id, the participant is built from the
            // chatSender carried in the message itself.
            val participant = networkDataSource.getParticipantFromId(message.sender)
                ?: message.chatSender.toStateParticipant()
            // The two flags are looked up by the derived id, so they only match while the same
            // message keeps producing the same id.
            val newMessage = body.let { body ->
                ChatMessageUi(
                    id = id,
                    serverId = hash,
                    chatMessage = body,
                    timestamp = Timestamp(message.timestamp),
                    participant = participant,
                    isShowingTimeStamp = messagesIdsShowingTimestamp.contains(id),
                    messageAttachment = attachment,
                    isMessageFromCurrentUser = isMessageFromCurrentUser(message.chatSender.id),
                    onRowSelected = ::onRowSelected,
                    onItemLongClick = { _, _ -> },
                    onItemClick = { _, _ -> },
                    onAnalyzeImageClick = { _, _ -> },
                    isDownloading = messagedIdsShowingDownloading.contains(id)
                )
            }

            newList.add(newMessage)
        }

        return newList
    }

    override suspend fun load() =
        // Nothing to do in this class since loading is done in the init block
        Unit

    override suspend fun init() {
        // collect suspends, so init does not return until the flow completes or its coroutine is
        // cancelled.
        networkDataSource
            .getChatMessagesFlow()
            .collect {
                // A null emission is skipped and the current messages are left unchanged.
                it?.let {
                    onReceiveMessagesFromServer(
                        mapServerMessages(it)
                    )
                }
            }
    }

    override fun getCurrentUserParticipant(): AbstractNamedAvatarIdentifiable =
        networkDataSource.getLocalParticipant()

    /**
     * Only the part of the local participant id before the first ":" is compared, so for "abc:xyz"
     * the result is true only for "abc"; an id without a colon is compared whole.
     */
    override fun isMessageFromCurrentUser(userIdFromClipboard: String?): Boolean =
        userIdFromClipboard == networkDataSource.getLocalParticipant().participantId.split(
            ":"
        )[0]

    override fun setLastReadMessage(lastReadMessageTimeStamp: Timestamp) {
        // The timestamp's original value is sent, not a reformatted one.
        networkDataSource.updateLastSeenMessageTimestamp(
            timeSeen = lastReadMessageTimeStamp.original
        )
    }

    override fun createPendingMessageBody(attachItem: AttachItem): String {
        // The pending body is built in the same server format that incoming bodies are converted
        // from, using the attachment's file name and MIME type.
        return messageMapper.mapToServerFormat(
            attachItem.fileName,
            "STUB",
            null,
            attachItem.mimeType
        )
    }
}
