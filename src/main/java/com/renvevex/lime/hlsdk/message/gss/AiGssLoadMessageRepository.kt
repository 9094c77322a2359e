/*
 * Turns chat messages streamed by GssBasedNetworkDataSource into list items for the base
 * repository. init collects the data source's message flow and skips null emissions.
 * mapServerMessages deserializes each non-null list, then sends each message to a builder for file
 * messages, adaptive cards or plain text, and hands the result to onReceiveMessagesFromServer.
 * load does nothing, so messages arrive only while init's collection runs. The builders read the
 * base class's messagesIdsShowingTimestamp and messagedIdsShowingDownloading sets, keyed by
 * message id, to restore each row's state.
 */
package com.renvevex.lime.hlsdk.message.gss

import com.renvevex.libballyhooj.gss.models.ChatMessage
import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable
import com.renvevex.lime.hlsdk.message.AbsLoadMessageRepository
import com.renvevex.lime.hlsdk.message.AiSummaryMessageUi
import com.renvevex.lime.hlsdk.message.ChatMessageItem
import com.renvevex.lime.hlsdk.message.ChatMessageUi
import com.renvevex.lime.hlsdk.message.FileSearchResultMessageUi
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.message.Timestamp
import com.renvevex.lime.hlsdk.message.ai.data.mapper.AiInternalMessageDeserializer
import com.renvevex.lime.hlsdk.message.ai.data.model.FileToAiChatMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.ShowAdaptiveCardMessage
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.adaptiveCard.DocContentCardParams
import com.renvevex.lime.hlsdk.message.ai.data.model.parameters.adaptiveCard.FileGridParams
import com.renvevex.lime.hlsdk.message.ai.model.FileSearchResultResponse
import com.renvevex.lime.hlsdk.misc.UrlDecoder
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem

import java.util.Objects

class AiGssLoadMessageRepository(
    private val networkDataSource: GssBasedNetworkDataSource,
    resourceRepository: ResourceRepository,
    private val messageMapper: GssMessageMapper,
    private val deserializer: AiInternalMessageDeserializer
) : AbsLoadMessageRepository(resourceRepository) {

    override fun getCurrentUserParticipant(): AbstractNamedAvatarIdentifiable {
        return networkDataSource.getLocalParticipant()
    }

    override suspend fun load() {
        // no-op; messages arrive through the flow collected in init()
    }

    override suspend fun init() {
        // collect suspends until the flow completes, so init stays suspended for as long as the
        // data source keeps emitting.
        networkDataSource.getChatMessagesFlow().collect { messages ->
            if (messages != null) {
                onReceiveMessagesFromServer(
                    chatMessages = mapServerMessages(messages)
                )
            }
        }
    }

    override fun setLastReadMessage(timestamp: Timestamp) {
        // Only the timestamp's original value goes to the data source.
        networkDataSource.updateLastSeenMessageTimestamp(timeSeen = timestamp.original)
    }

    override fun isMessageFromCurrentUser(senderId: String?): Boolean {
        // Only the part of the local participant id before the first colon is compared, so
        // "abc:xyz" matches sender "abc". An id with no colon is compared whole. A null senderId
        // never matches, because split yields non-null strings.
        return senderId == networkDataSource.getLocalParticipant().participantId.split(":")[0]
    }

    private fun mapServerMessages(serverMessages: List<ChatMessage>): List<ChatMessageItem> {
        // Produces exactly one item per server message, in the same order.
        return serverMessages.map { message ->
            when (val internal = deserializer.deserialize(chatMessage = message)) {
                is FileToAiChatMessage -> createChatMessageUi(
                    message = message,
                    data = UrlDecoder.decode(internal.content),
                    fileName = UrlDecoder.decode(internal.parameters.fileName)
                )
                is ShowAdaptiveCardMessage -> {
                    // Card messages take their own path because the item type depends on the
                    // card's parameters.
                    createAdaptiveCardMessage(message = message, adaptiveCard = internal)
                }
                else -> {
                    // Also covers a null deserializer result, which becomes an empty text message.
                    createChatMessageUi(
                        message = message,
                        data = internal?.content ?: "",
                    )
                }
            }
        }
    }

    private fun createAdaptiveCardMessage(
        message: ChatMessage,
        adaptiveCard: ShowAdaptiveCardMessage
    ): ChatMessageItem {
        // Despite its name, this is a hash of body, sender id and timestamp. The same server
        // message hashes to the same string on every emission, which keeps ids stable across
        // re-mapping. Distinct messages can still share an Int hash.
        val timestamp = Objects.hash(message.body, message.chatSender.id, message.timestamp).toString()
        // Cards have no attachment, so the id depends only on the raw body, the sender and the
        // hash.
        val messageId = getMessageId(message.body, message.sender, timestamp, null)
        // DocContentCardParams gives a summary with keywords, FileGridParams gives a file search
        // result, and any other parameter type gives an empty summary.
        return when (adaptiveCard.parameters) {
            is DocContentCardParams -> AiSummaryMessageUi(
                message = adaptiveCard.parameters.getMessage(),
                id = messageId,
                serverId = timestamp,
                timestamp = Timestamp(message.timestamp),
                participant = networkDataSource.getParticipantFromId(message.sender) ?: message.chatSender.toStateParticipant(),
                keywords = adaptiveCard.parameters.keywords,
                onFindQuickKnowledgeClick = {},
            )
            is FileGridParams -> {
                // The card's message is treated as JSON and parsed with the deserializer's own
                // Gson instance.
                val searchResultResponse = deserializer.gson.fromJson(adaptiveCard.parameters.getMessage(), FileSearchResultResponse::class.java)
                FileSearchResultMessageUi(
                    id = messageId,
                    serverId = timestamp,
                    searchResult = searchResultResponse!!,
                    timestamp = Timestamp(message.timestamp),
                    participant = networkDataSource.getParticipantFromId(message.sender) ?: message.chatSender.toStateParticipant(),
                    onFileClick = { _, _ -> }
                )
            }
            else -> AiSummaryMessageUi(
                id = messageId,
                serverId = timestamp,
                message = "",
                timestamp = Timestamp(message.timestamp),
                participant = networkDataSource.getParticipantFromId(message.sender) ?: message.chatSender.toStateParticipant(),
                keywords = null,
                onFindQuickKnowledgeClick = {},
            )
        }
    }

    private fun createChatMessageUi(
        message: ChatMessage,
        data: String,
        fileName: String? = null
    ): ChatMessageUi {
        val timestamp = Objects.hash(message.body, message.chatSender.id, message.timestamp).toString()
        // A var, because the attachment may be replaced with a copy carrying the fallback name.
        var attachment = createMessageAttachment(data)
        // Fall back to the given file name when the attachment carries none
        if (attachment != null && attachment.contentName.isNullOrEmpty() && fileName != null) {
            attachment = attachment.copy(contentName = fileName)
        }
        // The attachment goes into the id, so the file-name fallback must be applied first.
        // Otherwise the same message could get a different id once its name is filled in.
        val messageId = getMessageId(data, message.sender, timestamp, attachment)
        // isShowingTimeStamp and isDownloading are looked up by messageId in base-class sets. This
        // state only survives re-mapping while the id stays the same.
        return ChatMessageUi(
            id = messageId,
            serverId = timestamp,
            chatMessage = data,
            timestamp = Timestamp(message.timestamp),
            participant = networkDataSource.getParticipantFromId(message.sender) ?: message.chatSender.toStateParticipant(),
            isShowingTimeStamp = messageId in messagesIdsShowingTimestamp,
            messageAttachment = attachment,
            isMessageFromCurrentUser = isMessageFromCurrentUser(message.chatSender.id),
            onRowSelected = ::onRowSelected,
            onItemLongClick = { _, _ -> },
            onItemClick = { _, _ -> },
            onAnalyzeImageClick = { _, _ -> },
            isDownloading = messagedIdsShowingDownloading.contains(element = messageId)
        )
    }

    /**
     * Passes the file name, the literal "STUB", null and the MIME type to messageMapper in that
     * order. The attachment's own content is not used.
     */
    override fun createPendingMessageBody(attachItem: AttachItem): String {
        return messageMapper.mapToServerFormat(
            attachItem.fileName,
            "STUB",
            null,
            attachItem.mimeType
        )
    }
}
