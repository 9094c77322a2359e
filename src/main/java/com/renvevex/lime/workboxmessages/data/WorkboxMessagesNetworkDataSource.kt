package com.renvevex.lime.workboxmessages.data

import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.info.WorkboxMessageRecipient
import java.util.Date

/**
 * Workbox chat messages on the server, reached through the workbox messages client with the
 * token of the given userId.
 */
interface WorkboxMessagesNetworkDataSource {
    suspend fun getWorkboxMessageById(userId: Int, messageId: Int): BaseWorkboxChatMessage

    suspend fun getWorkboxMessagesPaginated(userId: Int, limit: Int, after: Any?): ItemsListPage

    suspend fun getWorkboxMessageUpdateSince(userId: Int, timestamp: Date, limit: Int): List<BaseWorkboxChatMessage>

    suspend fun getWorkboxMessageHistoryByDirection(
        userId: Int,
        pivotMessageId: Int,
        direction: String,
        limit: Int,
    ): List<BaseWorkboxChatMessage>

    suspend fun getWorkboxMessageRecentHistory(userId: Int, limit: Int): List<BaseWorkboxChatMessage>

    suspend fun sendWorkboxMessage(userId: Int, message: BaseWorkboxChatMessage): BaseWorkboxChatMessage

    suspend fun deleteWorkboxMessage(userId: Int, messageId: Int): BaseWorkboxChatMessage

    suspend fun editWorkboxMessage(userId: Int, message: BaseWorkboxChatMessage): BaseWorkboxChatMessage

    suspend fun getWorkboxMessageReceiptStatus(userId: Int, messageId: Int): List<WorkboxMessageRecipient>
}
