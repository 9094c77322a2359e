/*
 * Reads and writes workbox chat messages in the local database, converting between domain message
 * types and database entities through the mappers. Reads come either as a Flow that re-maps each
 * emitted list, or as one-shot lookups by id, uuid or sync position. Every suspend method moves
 * its database work onto the IO dispatcher. An insert spreads each message over the main message
 * table, the detail table for its subtype and a contact table for its sender, all inside one
 * transaction so a batch is stored completely or not at all. Receipt updates are split into an
 * "ALL" range and an optional "PARTIAL" range for each status kind.
 */
package com.renvevex.lime.workboxmessages.data

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.renvevex.lime.data.database.AppDatabase
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.MediaWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ProcedureStateWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.QRWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.SystemWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.UserWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.WorkboxReceiptStatusUpdate
import com.renvevex.lime.workboxmessages.data.entity.system.GuestAddedWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.mapper.BriefContactMapper
import com.renvevex.lime.workboxmessages.data.mapper.MessageProcedureInfoMapper
import com.renvevex.lime.workboxmessages.data.mapper.WorkboxMessagesMapper
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class WorkboxMessagesLocalDataSourceImpl @Inject constructor(
    private val database: AppDatabase
) : WorkboxMessagesLocalDataSource {

    /**
     * Not suspend and does not switch dispatcher itself. Each list emitted by the dao flow is
     * mapped element by element, so every database change reaches collectors as a fresh list of
     * domain messages.
     */
    override fun getWorkboxMessages(workboxId: Int): Flow<List<BaseWorkboxChatMessage>> {
        return database.workboxChatMessagesDao().getWorkboxMessages(workboxId).map { entities ->
            entities.map { WorkboxMessagesMapper.fromDatabaseEntity(it) }
        }
    }


    /**
     * Yields null when no row has this id; the mapper only runs on a found entity.
     */
    override suspend fun getWorkboxMessageById(messageId: Int): BaseWorkboxChatMessage? =
        withContext(Dispatchers.IO) {
            database.workboxChatMessagesDao().getMessageById(messageId)?.let { WorkboxMessagesMapper.fromDatabaseEntity(it) }
        }

    /**
     * Hands out ids at or below -1 for messages stored before the server assigns one. It reads the
     * smallest stored id. If that id is positive, or the flow yields nothing or null (treated as
     * 0), the result is -1. Otherwise the result is one below the current minimum. For example, a
     * minimum of 5 gives -1 and a minimum of -3 gives -4.
     */
    override suspend fun getMessageIdForInsert(): Int {
        return withContext(Dispatchers.IO) {
            val min = database.workboxChatMessagesDao().getMinMessageId().firstOrNull() ?: 0;
            if (min > 0) -1 else min - 1
        }
    }

    override suspend fun getWorkboxMessageByUuid(messageUuid: String): BaseWorkboxChatMessage? =
        withContext(Dispatchers.IO) {
            database.workboxChatMessagesDao().getMessageByUuid(messageUuid)?.let { WorkboxMessagesMapper.fromDatabaseEntity(it) }
        }

    /**
     * Does no thread switching or transaction handling of its own; executeMessagesInsert wraps it
     * in both. Only the main row mapping receives isFromServer. Each detail table gets just the
     * messages of its own subtype, so for a mixed batch most of these lists can be empty.
     */
    private fun doInsertMessagesTransaction(messages: List<BaseWorkboxChatMessage>, isFromServer: Boolean) {
        database.workboxChatMessagesDao().insertAll(messages.map {
            WorkboxMessagesMapper.toDatabaseEntity(it, isFromServer)
        })

        database.mediaChatMessageDataDao().insertAll(messages.filterIsInstance<MediaWorkboxChatMessage>().map {
            WorkboxMessagesMapper.toMediaChatMessageDataDbEntity(it)
        })

        database.systemChatMessageDataDao().insertAll(messages.filterIsInstance<SystemWorkboxChatMessage>().map {
            WorkboxMessagesMapper.toSystemChatMessageDataDbEntity(it)
        })

        database.procedureStateMessageDataDao().insertAll(messages.filterIsInstance<ProcedureStateWorkboxChatMessage>().map {
            WorkboxMessagesMapper.toProcedureStateMessageDataDbEntity(it)
        })

        // Only user messages that carry procedureInfo produce a row. That row is keyed by the
        // message's workbox id and uuid rather than by its numeric id.
        database.messageProcedureInfoDao().insertAll(messages.filterIsInstance<UserWorkboxChatMessage>().mapNotNull {
            it.procedureInfo?.let { info ->
                MessageProcedureInfoMapper.toDbEntity(info, it.workboxId, it.uuid)
            }
        })

        database.qrMessageInfoDao().insertAll(messages.filterIsInstance<QRWorkboxChatMessage>().map {
            WorkboxMessagesMapper.toQrMessageDataDbEntity(it)
        })

        database.guestAddedMessageDao().insertAll(
            messages.filterIsInstance<GuestAddedWorkboxChatMessage>().map {
                WorkboxMessagesMapper.toAddGuestMessageDataDbEntity(it)
            })

        // Senders are de-duplicated by id, keeping the first occurrence, so a batch writes each
        // contact once even if that contact sent many of the messages.
        val senders = messages.mapNotNull { it.sender }.distinctBy { it.id }
        database.briefContactDao().insertAll(senders.map { BriefContactMapper.toDatabaseEntity(it) })

    }

    /**
     * The synchronized flag is passed straight through as isFromServer.
     */
    private suspend fun executeMessagesInsert(messages: List<BaseWorkboxChatMessage>, synchronized: Boolean) {
        withContext(Dispatchers.IO) {
            database.runInTransaction {
                doInsertMessagesTransaction(messages, synchronized)
            }
        }
    }

    /**
     * Batch inserts are always flagged as coming from the server.
     */
    override suspend fun insertMessages(messages: List<BaseWorkboxChatMessage>) {
        executeMessagesInsert(messages, true)
    }

    /**
     * Single-message inserts are always flagged as not coming from the server.
     */
    override suspend fun insertMessage(message: BaseWorkboxChatMessage) {
        executeMessagesInsert(listOf(message), false)
    }

    /**
     * Rewrites only the main message rows (always flagged as from the server) and their senders.
     * Subtype detail tables and procedure info are left as they were, so changes there need the
     * dedicated update methods.
     */
    override suspend fun updateMessages(messages: List<BaseWorkboxChatMessage>) {
        withContext(Dispatchers.IO) {
            database.runInTransaction {
                database.workboxChatMessagesDao().updateAll(messages.map {
                    WorkboxMessagesMapper.toDatabaseEntity(it, true)
                })
                val senders = messages.mapNotNull { it.sender }.distinctBy { it.id }
                database.briefContactDao().insertAll(senders.map { BriefContactMapper.toDatabaseEntity(it) })
            }
        }
    }

    override suspend fun updateMessageDeliveryStatus(messageId: Int, receivedStatus: String, readStatus: String) {
        withContext(Dispatchers.IO) {
            database.workboxChatMessagesDao().updateMessageDeliveryStatus(messageId, receivedStatus, readStatus)
        }
    }

    override suspend fun updateMediaMessageUrl(messageUuid: String, url: String) {
        withContext(Dispatchers.IO) {
            database.mediaChatMessageDataDao().updateMediaMessageUrl(messageUuid, url)
        }
    }

    override suspend fun updateUrlCopied(messageUuid: String, isCopied: Boolean) {
        withContext(Dispatchers.IO) {
            database.mediaChatMessageDataDao().updateUrlCopied(messageUuid, isCopied)
        }
    }

    override suspend fun updateMediaMessagePlaceholderUrl(messageUuid: String, placeholderRemoteUrl: String) {
        withContext(Dispatchers.IO) {
            database.mediaChatMessageDataDao().updateMediaMessagePlaceholderUrl(messageUuid, placeholderRemoteUrl)
        }
    }

    override suspend fun updatePlaceholderUrlCopied(messageUuid: String, isCopied: Boolean) {
        withContext(Dispatchers.IO) {
            database.mediaChatMessageDataDao().updatePlaceholderUrlCopied(messageUuid, isCopied)
        }
    }

    /**
     * The status is stored by its enum name, so renaming a Status constant changes which stored
     * rows match it.
     */
    override suspend fun updateMessageStatus(messageId: Int, status: BaseWorkboxChatMessage.Status) {
        withContext(Dispatchers.IO) {
            database.workboxChatMessagesDao().updateMessageStatus(messageId, status.name)
        }
    }

    /**
     * The third dao argument is the fixed value "Unsent" rather than a status supplied by the
     * caller.
     */
    override suspend fun editMessage(messageId: Int, message: String) {
        withContext(Dispatchers.IO) {
            database.workboxChatMessagesDao().editMessage(messageId, message, "Unsent")
        }
    }

    override suspend fun setMessageDeleted(messageId: Int, isDeleted: Boolean) {
        withContext(Dispatchers.IO) {
            database.workboxChatMessagesDao().markMessageDeleted(messageId, isDeleted)
        }
    }

    /**
     * The timestamp is the device clock at the moment of the call, not a time supplied by the
     * server.
     */
    override suspend fun updateMessageSentTime(messageId: Int) {
        withContext(Dispatchers.IO) {
            database.workboxChatMessagesDao().updateMessageSentTime(messageId, Date())
        }
    }

    /**
     * Null when the workbox has no matching row; which row counts as last is decided by the dao
     * query.
     */
    override suspend fun getLastSentSyncedMessage(workboxId: Int): BaseWorkboxChatMessage? {
        return withContext(Dispatchers.IO) {
            database.workboxChatMessagesDao().getLastSentSyncedMessage(workboxId)?.let { WorkboxMessagesMapper.fromDatabaseEntity(it) }
        }
    }

    override suspend fun getOldestSentSyncedMessage(workboxId: Int): BaseWorkboxChatMessage? {
        return withContext(Dispatchers.IO) {
            database.workboxChatMessagesDao().getOldestSentSyncedMessage(workboxId)?.let { WorkboxMessagesMapper.fromDatabaseEntity(it) }
        }
    }

    override suspend fun getLastEditedOrDeletedSyncedMessage(workboxId: Int): BaseWorkboxChatMessage? {
        return withContext(Dispatchers.IO) {
            database.workboxChatMessagesDao().getLastEditedOrDeletedSyncedMessage(workboxId)?.let { WorkboxMessagesMapper.fromDatabaseEntity(it) }
        }
    }

    /**
     * The state is matched by its enum name. The result is null when no message records that
     * procedure reaching that state.
     */
    override suspend fun getProcedureStateMessageUuid(
        procedureUuid: String,
        state: ProcedureState
    ): String? {
        return withContext(Dispatchers.IO) {
            database.workboxChatMessagesDao().getProcedureStateMessageUuid(procedureUuid, state.name)
        }
    }

    /**
     * The first update call always runs with mode "ALL" over the range 0 to mostRecentAll. A
     * "PARTIAL" call follows only when mostRecentPartial is above mostRecentAll, and it covers
     * mostRecentAll to mostRecentPartial. For example, all=10 and partial=15 give ALL(0,10) then
     * PARTIAL(10,15), while all=10 and partial=8 give only ALL(0,10). Whether the bounds are
     * inclusive is up to the dao.
     */
    private suspend fun applyStatusUpdate(
        workboxId: Int,
        mostRecentAll: Int,
        mostRecentPartial: Int,
        currentUserId: Int,
        update: suspend (
            workboxId: Int,
            mode: String,
            startId: Int,
            endId: Int,
            currentUserId: Int
        ) -> Unit
    ) {
        update(workboxId, "ALL", 0, mostRecentAll, currentUserId)

        if (mostRecentPartial <= mostRecentAll) return

        update(workboxId, "PARTIAL", mostRecentAll, mostRecentPartial, currentUserId)
    }

    override suspend fun updateWorkboxReceiptStatus(
        workboxId: Int,
        statusUpdate: WorkboxReceiptStatusUpdate,
        currentUserId: Int
    ) {
        // Received statuses are applied before read statuses, each from its own pair of ids. The
        // four possible dao calls are not wrapped in a shared transaction.
        withContext(Dispatchers.IO) {
            // received status
            applyStatusUpdate(workboxId, statusUpdate.mostRecentAllReceived, statusUpdate.mostRecentPartialReceived, currentUserId) { workboxId, mode, startId, endId, currentUserId ->
                database.workboxChatMessagesDao().updateMessagesReceivedStatus(
                    workboxId, mode, startId, endId, currentUserId
                )
            }

            // read status
            applyStatusUpdate(workboxId, statusUpdate.mostRecentAllRead, statusUpdate.mostRecentPartialRead, currentUserId) { workboxId, mode, startId, endId, currentUserId ->
                database.workboxChatMessagesDao().updateMessagesReadStatus(
                    workboxId, mode, startId, endId, currentUserId
                )
            }
        }
    }

}
