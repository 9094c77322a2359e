/*
 * Declares the contract for a workbox chat message store. It covers reading messages as a stream,
 * pulling history and updates from the server in pages, and queuing outgoing text, QR, attachment
 * and procedure-state messages. It also applies delivery, receipt, edit and delete changes. Some
 * methods key a message by numeric id and others by uuid string, so callers must hold whichever
 * one the method expects.
 */
package com.renvevex.lime.workboxmessages

import android.net.Uri

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.renvevex.lime.workboxmessages.data.ItemsListPage
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ProcedureInfo
import com.renvevex.lime.workboxmessages.data.entity.info.WorkboxMessageRecipient
import com.renvevex.lime.workboxmessages.data.entity.metadata.ProcedureStateMessageMetadata

import java.util.Date

import kotlinx.coroutines.flow.Flow

interface WorkboxMessagesRepository {

    /**
     * This method does not suspend; the Flow can emit new lists for the workbox over time instead
     * of giving one snapshot.
     */
    fun queryWorkboxMessages(workboxId: Int): Flow<List<BaseWorkboxChatMessage>>

    suspend fun syncMessagesHistoryPage(workboxId: Int, count: Int)

    suspend fun syncWorkboxMessages(workboxId: Int, count: Int)

    /**
     * Callers must handle a null page as well as a page; cursor is untyped and may be null.
     */
    suspend fun syncWorkboxMessagesPage(workboxId: Int, limit: Int, cursor: Any?): ItemsListPage?

    suspend fun syncMessagesUpdatesPage(workboxId: Int, count: Int)

    suspend fun syncMessagesUpdateSince(workboxId: Int, since: Date, limit: Int): Int

    suspend fun getWorkboxMessageById(messageID: Int): BaseWorkboxChatMessage?

    suspend fun getWorkboxMessageByUuid(uuid: String): BaseWorkboxChatMessage?

    suspend fun enqueuePreviouslyFailedMessage(msg: BaseWorkboxChatMessage)

    suspend fun editMessage(messageID: Int, modifiedMessage: String)

    /**
     * procedureInfo defaults to null, so plain chat callers can omit it; the QR and attachment
     * variants use the same default.
     */
    suspend fun enqueueTextChatMessage(message: String, workboxId: Int, procedureInfo: ProcedureInfo? = null)

    suspend fun enqueueQRChatMessage(message: String, title: String?, workboxId: Int, procedureInfo: ProcedureInfo? = null)

    /**
     * deleteDocumentUriAfterSending defaults to false, so callers must opt in to having
     * documentUri removed. previewMedia is nullable for items with no preview.
     */
    suspend fun enqueueAttachmentMessage(
            documentUri: Uri,
            documentOriginalName: String,
            mimeType: String,
            workboxId: Int,
            workspaceId: Int,
            previewMedia: Uri?,
            procedureInfo: ProcedureInfo? = null,
            deleteDocumentUriAfterSending: Boolean = false)

    suspend fun enqueueProcedureStateMessage(
            workboxId: Int, metadata: ProcedureStateMessageMetadata)

    /**
     * The result is nullable, so callers must cope with having no uuid for the given procedure and
     * state.
     */
    suspend fun getProcedureStateMessageUuid(procedureUuid: String, procedureState: ProcedureState): String?

    suspend fun updateMessageDeliveryStatus(messageId: Int, receivedStatus: String, readStatus: String)

    suspend fun updateMessageStatus(messageId: Int, status: BaseWorkboxChatMessage.Status)

    suspend fun updateWorkboxReceiptStatus(
            workboxId: Int,
            partialReceived: Int,
            allReceived: Int,
            partialRead: Int,
            allRead: Int
    )

    /**
     * msgDto is an untyped map of event fields, and the result is nullable, so callers cannot
     * count on getting a message back.
     */
    suspend fun updateMessageFromEvent(workboxId: Int, messageId: Int, msgDto: HashMap<String, Any>): BaseWorkboxChatMessage?

    suspend fun updateMediaMessagePlaceholderUrl(uuid: String, placeholderUrl: String)

    /**
     * These URL and copied-flag setters key the message by uuid, unlike the status updates above,
     * which take a numeric id.
     */
    suspend fun updateMediaMessageUrl(uuid: String, url: String)

    suspend fun updateUrlCopied(uuid: String, copied: Boolean)

    suspend fun updatePlaceholderUrlCopied(uuid: String, copied: Boolean)

    suspend fun getWorkboxMessageReceiptStatus(workboxId: Int, messageId: Int): List<WorkboxMessageRecipient>

    suspend fun deliverTextChatMessage(workboxId: Int, message: BaseWorkboxChatMessage)

    suspend fun sendKnowledgeToWorkbox(knowledgeAttachments: List<KnowledgeBaseEntityDB>,
                                       workboxId: Int, workspaceId: Int)

    /**
     * Takes the workbox id and the uuid of the message.
     */
    suspend fun enqueueDeleteMessage(workboxId: Int, messageUuid: String)

    /**
     * This takes the numeric message id, while enqueueDeleteMessage takes the uuid.
     */
    suspend fun deleteMessage(workboxId: Int, messageId: Int)

}
