/*
 * Declares the device-side store for workbox chat messages. It offers a stream of a workbox's
 * messages, lookups by numeric id or by uuid, inserts, and updates to single fields: delivery and
 * read status, media and placeholder URLs with their copied flags, send status, text, deletion and
 * sent time. It also has queries for the newest and oldest sent, synced message and the last
 * edited or deleted one. All members except getWorkboxMessages suspend, so callers must run them
 * from a coroutine.
 */
package com.renvevex.lime.workboxmessages.data

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.WorkboxReceiptStatusUpdate
import kotlinx.coroutines.flow.Flow

/**
 * Local store of workbox chat messages, backed by the Room database.
 */
interface WorkboxMessagesLocalDataSource {
    /**
     * The only read that does not suspend: it returns a Flow, so callers get the lists by
     * collecting it rather than from the call itself.
     */
    fun getWorkboxMessages(workboxId: Int): Flow<List<BaseWorkboxChatMessage>>

    /**
     * The nullable result means callers must handle an id with no stored message; the uuid lookup
     * below works the same way.
     */
    suspend fun getWorkboxMessageById(messageId: Int): BaseWorkboxChatMessage?

    suspend fun getMessageIdForInsert(): Int

    suspend fun getWorkboxMessageByUuid(messageUuid: String): BaseWorkboxChatMessage?

    suspend fun insertMessages(messages: List<BaseWorkboxChatMessage>)

    suspend fun insertMessage(message: BaseWorkboxChatMessage)

    suspend fun updateMessages(messages: List<BaseWorkboxChatMessage>)

    /**
     * Both statuses are plain strings here, while updateMessageStatus takes the Status enum, so
     * callers must not mix up the two kinds of status.
     */
    suspend fun updateMessageDeliveryStatus(messageId: Int, receivedStatus: String, readStatus: String)

    suspend fun updateMediaMessageUrl(messageUuid: String, url: String)

    suspend fun updateUrlCopied(messageUuid: String, isCopied: Boolean)

    suspend fun updateMediaMessagePlaceholderUrl(messageUuid: String, placeholderRemoteUrl: String)

    suspend fun updatePlaceholderUrlCopied(messageUuid: String, isCopied: Boolean)

    suspend fun updateMessageStatus(messageId: Int, status: BaseWorkboxChatMessage.Status)

    suspend fun editMessage(messageId: Int, message: String)

    suspend fun setMessageDeleted(messageId: Int, isDeleted: Boolean)

    suspend fun updateMessageSentTime(messageId: Int)

    /**
     * Like the next two queries, this is scoped to one workboxId and returns null when nothing
     * matches.
     */
    suspend fun getLastSentSyncedMessage(workboxId: Int): BaseWorkboxChatMessage?

    suspend fun getOldestSentSyncedMessage(workboxId: Int): BaseWorkboxChatMessage?

    suspend fun getLastEditedOrDeletedSyncedMessage(workboxId: Int): BaseWorkboxChatMessage?

    suspend fun getProcedureStateMessageUuid(procedureUuid: String, state: ProcedureState): String?

    suspend fun updateWorkboxReceiptStatus(
        workboxId: Int,
        statusUpdate: WorkboxReceiptStatusUpdate,
        currentUserId: Int
    )
}
