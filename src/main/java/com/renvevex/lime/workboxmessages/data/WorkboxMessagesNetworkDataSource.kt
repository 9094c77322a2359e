/*
 * Declares the server calls for workbox chat messages. Each call takes the workboxId of the chat
 * it acts on. The calls cover a single fetch, a paged listing, changes since a time, history
 * around a pivot message, recent history, and send, delete, edit and per-recipient receipt status.
 * Unlike the local store, none of these results is nullable, so a missing message cannot come back
 * as null.
 */
package com.renvevex.lime.workboxmessages.data

import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.info.WorkboxMessageRecipient
import java.util.Date

/**
 * Workbox chat messages on the server, reached through the workbox messages client with the
 * token of the given workboxId.
 */
interface WorkboxMessagesNetworkDataSource {
    suspend fun getWorkboxMessageById(workboxId: Int, messageId: Int): BaseWorkboxChatMessage

    /**
     * The page cursor is typed Any?, so nothing at compile time checks what is passed as after.
     */
    suspend fun getWorkboxMessagesPaginated(workboxId: Int, limit: Int, after: Any?): ItemsListPage

    suspend fun getWorkboxMessageUpdateSince(workboxId: Int, timestamp: Date, limit: Int): List<BaseWorkboxChatMessage>

    /**
     * direction is a free string, and this interface does not restrict its values.
     */
    suspend fun getWorkboxMessageHistoryByDirection(
        workboxId: Int,
        pivotMessageId: Int,
        direction: String,
        limit: Int,
    ): List<BaseWorkboxChatMessage>

    suspend fun getWorkboxMessageRecentHistory(workboxId: Int, limit: Int): List<BaseWorkboxChatMessage>

    suspend fun sendWorkboxMessage(workboxId: Int, message: BaseWorkboxChatMessage): BaseWorkboxChatMessage

    suspend fun deleteWorkboxMessage(workboxId: Int, messageId: Int): BaseWorkboxChatMessage

    suspend fun editWorkboxMessage(workboxId: Int, message: BaseWorkboxChatMessage): BaseWorkboxChatMessage

    suspend fun getWorkboxMessageReceiptStatus(workboxId: Int, messageId: Int): List<WorkboxMessageRecipient>
}
