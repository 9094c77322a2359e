/*
 * Keeps a workbox's chat messages in a local store, reconciles that store with the server, and
 * hands outgoing work to WorkManager. Reads come only from the local data source, whose Flow is
 * what callers observe. The sync methods pull history and edits from the network data source and
 * write them locally. Outgoing messages are built with status Unsent and inserted locally first.
 * They are then queued as unique work named by the message uuid, so a worker receives only the
 * uuid and reloads the row. Attachments chain an upload work before the send work.
 */
package com.renvevex.lime.workboxmessages

import android.database.sqlite.SQLiteException
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.concurrent.futures.await
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.utils.s3uploader.FileUtils
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxMessagesClient
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.workboxmessages.data.ItemsListPage
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesLocalDataSource
import com.renvevex.lime.workboxmessages.data.WorkboxMessagesNetworkDataSource
import com.renvevex.lime.workboxmessages.data.entity.AudioWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.DocumentWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ImageWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.MediaWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ProcedureInfo
import com.renvevex.lime.workboxmessages.data.entity.ProcedureStateWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.QRWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.TextWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.VideoWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.WorkboxMessagesSerializer
import com.renvevex.lime.workboxmessages.data.entity.WorkboxReceiptStatusUpdate
import com.renvevex.lime.workboxmessages.data.entity.info.WorkboxMessageRecipient
import com.renvevex.lime.workboxmessages.data.entity.metadata.ProcedureStateMessageMetadata
import com.renvevex.lime.workboxmessages.worker.DeleteWorkboxMessageWorker
import com.renvevex.lime.workboxmessages.worker.SendWorkboxMessageWorker
import com.renvevex.lime.workboxmessages.worker.UploadAWSS3Worker
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Holds no mutable state of its own: message state lives in localDataSource, and pending jobs live
 * in the WorkManager queue. The queue uses these unique work names: the message uuid for sending
 * or for an attachment upload-then-send chain, "timeout:<uuid>" for the timeout request, and
 * "delete_<workboxId>_<messageId>" for server deletes.
 */
class WorkboxMessagesRepositoryImpl @Inject constructor(
    private val networkDataSource: WorkboxMessagesNetworkDataSource,
    private val localDataSource: WorkboxMessagesLocalDataSource,
    private val messagesClient: HLWorkboxMessagesClient,
    private val workManager: WorkManager
) : WorkboxMessagesRepository {

    /**
     * Network syncs reach this Flow only indirectly, by writing into the same local store.
     */
    override fun queryWorkboxMessages(workboxId: Int): Flow<List<BaseWorkboxChatMessage>> {
        return localDataSource.getWorkboxMessages(workboxId)
    }

    /**
     * Chooses between incremental and first-time sync based on whether any sent, synced message is
     * already stored for this workbox.
     */
    override suspend fun syncWorkboxMessages(workboxId: Int, count: Int) {
        val lastSentMessage = localDataSource.getLastSentSyncedMessage(workboxId)
        Timber.d("lastSentMessage = $lastSentMessage")
        if (lastSentMessage != null) {
            syncMessagesUpdatesPage(workboxId, count)
        } else {
            // First sync for this workbox: only the most recent `count` messages are fetched and
            // inserted. Older history comes later through syncMessagesHistoryPage.
            val recentMessages = networkDataSource.getWorkboxMessageRecentHistory(workboxId, count)
            localDataSource.insertMessages(recentMessages)
        }
    }

    /**
     * Runs in two phases. First it pages through server-side edits and deletions since a reference
     * time until a page comes back short. Then it fetches one page of messages newer than the
     * newest synced one. Each pass of the loop re-reads both reference messages, so the next
     * request starts from whatever updateMessages has just stored.
     */
    override suspend fun syncMessagesUpdatesPage(workboxId: Int, count: Int) {
        var lastEditedOrDeletedMessage = localDataSource.getLastEditedOrDeletedSyncedMessage(workboxId)
        var lastHistoryMessage = localDataSource.getOldestSentSyncedMessage(workboxId)
        while (true) {
            // The reference time falls back in order: the edit time of the last edited or deleted
            // synced message, then the send time of the oldest synced message, then Date(0). With
            // an empty store, that asks for every update since the epoch.
            val lastMessageOrEditTime = lastEditedOrDeletedMessage?.editedTime ?: lastHistoryMessage?.sentTime ?: Date(0)
            Timber.d("Reference message time: $lastMessageOrEditTime")
            // The failure is logged and rethrown, so the caller still sees it and the history
            // phase below does not run.
            val updatedMessages = try {
                syncMessagesUpdateSince(workboxId, lastMessageOrEditTime, count)
            } catch (e: Exception) {
                Timber.e(e)
                throw e
            }
            Timber.d("Updated $updatedMessages messages for workbox $workboxId")
            // A full page (for example 50 of count 50) means more updates may be waiting, so the
            // loop runs again. A short page (for example 12) ends the loop.
            if (updatedMessages >= count) {
                lastEditedOrDeletedMessage = localDataSource.getLastEditedOrDeletedSyncedMessage(workboxId)
                lastHistoryMessage = localDataSource.getOldestSentSyncedMessage(workboxId)
            } else {
                break
            }
        }

        // Returns without fetching history when nothing sent and synced is stored, even after the
        // update phase.
        val lastSentSyncedMessageAfterUpdate = localDataSource.getLastSentSyncedMessage(workboxId) ?: return
        // "ASC" from the newest synced message's id asks for newer messages. Only one page of at
        // most `count` is pulled per call.
        val historyMessages = networkDataSource.getWorkboxMessageHistoryByDirection(
            workboxId,
            lastSentSyncedMessageAfterUpdate.id,
            "ASC",
            count
        )
        Timber.d("syncMessagesUpdatesPage = $historyMessages")
        localDataSource.insertMessages(historyMessages)
    }

    /**
     * Applies the batch with updateMessages rather than insertMessages. The returned size lets
     * syncMessagesUpdatesPage decide whether another page is needed.
     */
    override suspend fun syncMessagesUpdateSince(workboxId: Int, lastUpdateDate: Date, count: Int): Int {
        val batch = networkDataSource.getWorkboxMessageUpdateSince(
            workboxId,
            lastUpdateDate,
            count
        )
        localDataSource.updateMessages(batch)
        return batch.size
    }

    /**
     * Pages backwards through history. The request is anchored on the oldest sent, synced message
     * and uses "DESC", so it returns older messages. It silently does nothing when no such message
     * exists.
     */
    override suspend fun syncMessagesHistoryPage(workboxId: Int, count: Int) {
        val lastMessage = localDataSource.getOldestSentSyncedMessage(workboxId) ?: return
        val historyPage =
            networkDataSource.getWorkboxMessageHistoryByDirection(workboxId, lastMessage.id, "DESC", count)
        Timber.d("syncMessagesHistoryPage = $historyPage")
        localDataSource.insertMessages(historyPage)
    }

    /**
     * Local lookup only; it yields null when the id is not stored.
     */
    override suspend fun getWorkboxMessageById(workboxMessageId: Int): BaseWorkboxChatMessage? {
        return localDataSource.getWorkboxMessageById(workboxMessageId)
    }

    override suspend fun getWorkboxMessageByUuid(workboxMessageUuid: String): BaseWorkboxChatMessage? {
        return localDataSource.getWorkboxMessageByUuid(workboxMessageUuid)
    }

    /**
     * The message gets an id from getMessageIdForInsert, the current user as sender, Unsent status
     * and the current time for both dates. It also gets a freshly generated uuid, which names its
     * work. The row is inserted before any work is queued because the send worker receives only
     * the uuid.
     */
    override suspend fun enqueueTextChatMessage(message: String, workboxId: Int, procedureInfo: ProcedureInfo?) {
        val text = TextWorkboxChatMessage(
            message,
            localDataSource.getMessageIdForInsert(),
            workboxId,
            messagesClient.currentUserAsContact,
            messagesClient.currentUserAsContact.name,
            BaseWorkboxChatMessage.Status.Unsent,
            Date(),
            Date(),
            false,
            false,
            2,
            BaseWorkboxChatMessage.generateUuid(),
            procedureInfo
        )
        localDataSource.insertMessage(text)
        // KEEP means a second enqueue for the same uuid leaves an already pending send untouched
        // instead of duplicating it.
        workManager
            .enqueueUniqueWork(
                text.uuid,
                ExistingWorkPolicy.KEEP,
                SendWorkboxMessageWorker.createRequest(text.uuid)
            )

        // The timeout request has a name separate from the send work, so REPLACE restarts it
        // without disturbing the send work held under KEEP.
        workManager
            .enqueueUniqueWork(
                "timeout:${text.uuid}",
                ExistingWorkPolicy.REPLACE,
                SendWorkboxMessageWorker.createTimeoutRequest(text.uuid)
            )
    }

    /**
     * The message id decides the server call. An id of zero or below (for example -3) is sent as a
     * new message, while a positive id (for example 120) is sent as an edit. Either way, the
     * server's returned message is written back over the local row.
     */
    override suspend fun deliverTextChatMessage(workboxId: Int, message: BaseWorkboxChatMessage) {
        if (message.id <= 0) {
            val sentMessage = networkDataSource.sendWorkboxMessage(workboxId, message)
            localDataSource.insertMessage(sentMessage)
        } else {
            val editedMessage = networkDataSource.editWorkboxMessage(workboxId, message)
            localDataSource.insertMessage(editedMessage)
        }
    }

    /**
     * The procedure state string goes through ProcedureState.valueOf. A name that matches no
     * constant throws IllegalArgumentException before anything is stored. Unlike the text path,
     * only the send work is queued here, with no timeout work.
     */
    override suspend fun enqueueProcedureStateMessage(
        workboxId: Int,
        messageMetadata: ProcedureStateMessageMetadata
    ) {
        val message = ProcedureStateWorkboxChatMessage(
            messageMetadata.procedureName,
            ProcedureState.valueOf(messageMetadata.procedureState),
            messageMetadata.comment,
            messageMetadata.procedureId,
            messageMetadata.procedureUuid,
            messageMetadata.knowledgeProcedureId,
            messageMetadata.assigneeId,
            messageMetadata.assigneeName,
            localDataSource.getMessageIdForInsert(),
            workboxId,
            messagesClient.currentUserAsContact,
            messagesClient.currentUserAsContact.name,
            BaseWorkboxChatMessage.Status.Unsent,
            Date(),
            Date(),
            false,
            false,
            2,
            BaseWorkboxChatMessage.generateUuid()
        )
        localDataSource.insertMessage(message)
        workManager
            .enqueueUniqueWork(
                message.uuid,
                ExistingWorkPolicy.KEEP,
                SendWorkboxMessageWorker.createRequest(message.uuid)
            )
    }

    /**
     * Refreshes the stored send time by id, then queues the same send and timeout pair as a new
     * text message, under the message's existing uuid.
     */
    override suspend fun enqueuePreviouslyFailedMessage(message: BaseWorkboxChatMessage) {
        localDataSource.updateMessageSentTime(message.id)
        workManager
            .enqueueUniqueWork(
                message.uuid,
                ExistingWorkPolicy.KEEP,
                SendWorkboxMessageWorker.createRequest(message.uuid)
            )
        workManager
            .enqueueUniqueWork(
                "timeout:${message.uuid}",
                ExistingWorkPolicy.REPLACE,
                SendWorkboxMessageWorker.createTimeoutRequest(message.uuid)
            )
    }

    /**
     * The local text is changed first, and the row is reloaded so its uuid names the work. REPLACE
     * swaps out any pending send for that uuid, so the request runs against the edited row. If the
     * id is not found, only the local edit call happens.
     */
    override suspend fun editMessage(
        messageId: Int,
        message: String
    ) {
        localDataSource.editMessage(messageId, message)
        val workMessage = localDataSource.getWorkboxMessageById(messageId)
        if (workMessage != null) {
            workManager
                .enqueueUniqueWork(
                    workMessage.uuid,
                    ExistingWorkPolicy.REPLACE,
                    SendWorkboxMessageWorker.createRequest(workMessage.uuid)
                )
        }
    }

    /**
     * Unknown uuids are ignored. What happens next depends on the stored status.
     */
    override suspend fun enqueueDeleteMessage(workboxId: Int, messageUuid: String) {
        val message = localDataSource.getWorkboxMessageByUuid(messageUuid) ?: return
        when (message.status) {
            // An Unsent message is only flagged deleted locally, and its pending send work under
            // the uuid is cancelled.
            BaseWorkboxChatMessage.Status.Unsent -> {
                localDataSource.setMessageDeleted(message.id, true)
                // Suspends until WorkManager reports the cancel operation's result, which is then
                // logged.
                val stopSending = workManager.cancelUniqueWork(message.uuid).result.await()
                Timber.d("stop worker result = $stopSending")
            }
            // A sent message needs a server delete. KEEP on the name "delete_<workboxId>_<id>"
            // (for example "delete_7_42") stops repeated requests from stacking.
            BaseWorkboxChatMessage.Status.SentSuccessfully -> {
                workManager
                    .enqueueUniqueWork(
                        "delete_${workboxId}_${message.id}",
                        ExistingWorkPolicy.KEEP,
                        DeleteWorkboxMessageWorker.createRequest(workboxId, message.id)
                    )
            }
            BaseWorkboxChatMessage.Status.Failed -> {
                // Expunged failed message
                localDataSource.setMessageDeleted(message.id, true)
            }
        }
    }

    /**
     * Built like a text message, with the QR data and optional extra data in front. As with
     * procedure-state messages, only the send work is queued.
     */
    override suspend fun enqueueQRChatMessage(
        data: String,
        additionalData: String?,
        workboxId: Int,
        procedureInfo: ProcedureInfo?
    ) {
        val message = QRWorkboxChatMessage(
            data,
            additionalData,
            localDataSource.getMessageIdForInsert(),
            workboxId,
            messagesClient.currentUserAsContact,
            messagesClient.currentUserAsContact.name,
            BaseWorkboxChatMessage.Status.Unsent,
            Date(),
            Date(),
            false,
            false,
            2,
            BaseWorkboxChatMessage.generateUuid(),
            procedureInfo
        )
        localDataSource.insertMessage(message)
        workManager
            .enqueueUniqueWork(
                message.uuid,
                ExistingWorkPolicy.KEEP,
                SendWorkboxMessageWorker.createRequest(message.uuid)
            )
    }

    override suspend fun enqueueAttachmentMessage(
        uri: Uri,
        fileName: String,
        mimeType: String,
        workboxId: Int,
        workspaceId: Int,
        thumbnail: Uri?,
        procedureInfo: ProcedureInfo?,
        isDocumentsProvider: Boolean,
    ) {
        // A documents-provider source puts the uri in the first constructor argument and passes
        // true for the copy flag. Both branches pass procedureInfo.
        val message = if (!isDocumentsProvider) {
            createMessageBasedOnMimeType(mimeType, fileName, uri, workboxId, thumbnail, procedureInfo)
        } else {
            createFromCopyMessageBasedOnMimeType(mimeType, fileName, uri, workboxId, thumbnail, procedureInfo)
        }
        Timber.d("toSend = $message")
        // Inserted before queuing so the upload worker can load the row by message.id and the send
        // worker can load it by uuid.
        localDataSource.insertMessage(message)

        val uploadAWSS3Worker = UploadAWSS3Worker.createRequest(workspaceId, workboxId, message.id)
        val sendWorkboxMessageWorker = SendWorkboxMessageWorker.createRequest(message.uuid)
        // The send work is chained after the upload through WorkManager's continuation, so it
        // starts only after the upload work succeeds. The whole chain sits under the uuid with
        // KEEP, so a repeat call leaves an existing chain in place.
        workManager
            .beginUniqueWork(message.uuid, ExistingWorkPolicy.KEEP, uploadAWSS3Worker)
            .then(sendWorkboxMessageWorker)
            .enqueue()
    }

    /**
     * Stores the four most-recent receipt and read markers for the current account. The `as Int`
     * cast throws ClassCastException if the contact id is not an Int.
     */
    override suspend fun updateWorkboxReceiptStatus(
        workboxId: Int, partialReceived: Int, allReceived: Int, partialRead: Int, allRead: Int
    ) {
        val statusUpdate =
            WorkboxReceiptStatusUpdate(mostRecentPartialReceived = partialReceived, mostRecentAllReceived = allReceived, mostRecentPartialRead = partialRead, mostRecentAllRead = allRead)
        val accountId = messagesClient.currentUserAsContact.id as Int
        localDataSource.updateWorkboxReceiptStatus(workboxId, statusUpdate, accountId)
    }

    @Throws(IllegalArgumentException::class)
    override suspend fun updateMessageFromEvent(
        workboxId: Int,
        messageId: Int,
        map: HashMap<String, Any>
    ): BaseWorkboxChatMessage {
        // The existing row, if any, provides its delivery and read statuses so the event does not
        // reset them. A message not yet stored gets INVALID for both.
        val message = localDataSource.getWorkboxMessageById(messageId)
        val deliveryStatus = message?.receivedStatus ?: BaseWorkboxChatMessage.DeliveryStatus.INVALID
        val readStatus = message?.readStatus ?: BaseWorkboxChatMessage.DeliveryStatus.INVALID
        var deserializedMessage = WorkboxMessagesSerializer.deserialize(map, deliveryStatus, readStatus);
        // Only SQLiteException is caught, for example when the parent workbox is not stored yet.
        // The deserialized message is still returned so the caller can use it. Other exceptions
        // propagate.
        try {
            localDataSource.insertMessage(deserializedMessage)
        }
        catch(e :SQLiteException)
        {
            Timber.e(e, "Unable to insert local message - probably workbox parent doesn't exist yet in local DB")
        }

        return deserializedMessage;
    }

    override suspend fun updateMessageStatus(
        messageId: Int,
        status: BaseWorkboxChatMessage.Status
    ) {
        localDataSource.updateMessageStatus(messageId, status)
    }

    /**
     * Media URL, placeholder URL and their copied flags are updated by uuid rather than by numeric
     * id, all directly in the local store.
     */
    override suspend fun updateMediaMessagePlaceholderUrl(uuid: String, placeholderUrl: String) {
        localDataSource.updateMediaMessagePlaceholderUrl(uuid, placeholderUrl)
    }

    override suspend fun updateMediaMessageUrl(uuid: String, url: String) {
        localDataSource.updateMediaMessageUrl(uuid, url)
    }


    override suspend fun updateUrlCopied(uuid: String, isCopied: Boolean) {
        localDataSource.updateUrlCopied(uuid, isCopied)
    }

    override suspend fun updatePlaceholderUrlCopied(uuid: String, isCopied: Boolean) {
        localDataSource.updatePlaceholderUrlCopied(uuid, isCopied)
    }

    override suspend fun updateMessageDeliveryStatus(
        messageId: Int,
        receivedStatus: String,
        readStatus: String
    ) {
        localDataSource.updateMessageDeliveryStatus(messageId, receivedStatus, readStatus)
    }

    /**
     * Network only: the page is returned to the caller and is not written locally. The cursor is
     * passed through untouched.
     */
    override suspend fun syncWorkboxMessagesPage(
        workboxId: Int,
        limit: Int,
        cursor: Any?
    ): ItemsListPage {
        return networkDataSource.getWorkboxMessagesPaginated(workboxId, limit, cursor)
    }

    /**
     * The message is flagged deleted locally before the server call, so observers of the local
     * Flow see it gone at once. On success the server's version of the message is stored. On any
     * exception the flag is cleared and the exception rethrown, so the caller sees the failure.
     */
    override suspend fun deleteMessage(workboxId: Int, messageId: Int) {
        localDataSource.setMessageDeleted(messageId, true)
        try {
            val deletedMessage = networkDataSource.deleteWorkboxMessage(workboxId, messageId)
            localDataSource.insertMessage(deletedMessage)
        }
        catch(e :Exception)
        {
            localDataSource.setMessageDeleted(messageId, false)
            throw e
        }
    }

    override suspend fun getProcedureStateMessageUuid(procedureUUID: String, procedureState: ProcedureState): String? {
        return localDataSource.getProcedureStateMessageUuid(procedureUUID, procedureState)
    }

    /**
     * Fetched from the network on each call and not cached locally.
     */
    override suspend fun getWorkboxMessageReceiptStatus(workboxId: Int, messageId: Int): List<WorkboxMessageRecipient> {
        return networkDataSource.getWorkboxMessageReceiptStatus(workboxId, messageId)
    }

    override suspend fun sendKnowledgeToWorkbox(
        knowledge: List<KnowledgeBaseEntityDB>,
        workboxId: Int,
        workspaceId: Int
    ) {
        // The knowledge send runs on the IO dispatcher, through this repository's
        // sendKnowledgeToWorkboxItems extension.
        withContext(Dispatchers.IO) {
           this@WorkboxMessagesRepositoryImpl.sendKnowledgeToWorkboxItems(knowledge, workboxId, workspaceId)
        }
    }

    /**
     * Maps a knowledge type string to a fallback MIME type. For example, "VIDEO" gives
     * "video/mp4", and any unlisted type gives "application/octet-stream".
     */
    private fun getDefaultMimeTypeForKnowledge(type: String): String {
        return when (type) {
            "IMAGE" -> "image/jpeg"
            "VIDEO" -> "video/mp4"
            "AUDIO" -> "audio/mpeg"
            "DOCUMENT" -> "application/pdf"
            else -> "application/octet-stream"
        }
    }

    /**
     * Expects the extension with a leading character such as a dot, which substring(1) drops. For
     * example, ".png" is looked up as "png" in MimeTypeMap and yields "image/png". An empty
     * extension, or one MimeTypeMap does not know, returns the default unchanged.
     */
    private fun getMimeTypeFromFilename(ext: String, defaultMimeType: String): String {
        var fixedMime = defaultMimeType
        if(ext.isNotEmpty()) {
            var fixedExt = ext.substring(1)
            var mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fixedExt)
            if (mimeType != null) {
                fixedMime = mimeType
            }
        }

        return fixedMime
    }

    /**
     * The URL's extension wins, and the file name's is used only when the URL's is null or empty.
     * The result is null only when both lookups give null. If both give an empty string, the
     * type-based default is returned.
     */
    internal fun guessMimeTypeFromUrl(url: String, fileName: String, type: String): String? {
        var ext = FileUtils.getExtension(url)
        val fileNameExt = FileUtils.getExtension(fileName);
        if ((ext.isNullOrEmpty())) {
            ext = fileNameExt;
        }
        if (ext != null) {
            return getMimeTypeFromFilename(ext, getDefaultMimeTypeForKnowledge(type))
        }
        return null
    }

    /**
     * Picks the message subtype from the MIME type, checking image, video and audio in that order.
     * Any other type, for example "application/zip", becomes a document. In this variant the first
     * argument is "", the uri string goes in the sixth slot and the thumbnail string in the
     * seventh, with both boolean flags false. The audio constructor takes no thumbnail.
     */
    private suspend fun createMessageBasedOnMimeType(
        mimeType: String,
        fileNameNonEncrypted: String,
        uri: Uri,
        workboxId: Int,
        thumbnail: Uri?,
        procedureInfo: ProcedureInfo?
    ): MediaWorkboxChatMessage {
        if (ExtensionConstants.isImageMimeType(mimeType)) {
            return ImageWorkboxChatMessage(
                "",
                null,
                fileNameNonEncrypted,
                mimeType,
                null,
                uri.toString(),
                thumbnail?.toString(),
                false,
                false,
                localDataSource.getMessageIdForInsert(),
                workboxId,
                messagesClient.currentUserAsContact,
                messagesClient.currentUserAsContact.name,
                BaseWorkboxChatMessage.Status.Unsent,
                Date(),
                Date(),
                false,
                false,
                2,
                BaseWorkboxChatMessage.generateUuid(),
                procedureInfo
            )
        } else if (ExtensionConstants.isVideoMimeType(mimeType)) {
            return VideoWorkboxChatMessage(
                "",
                null,
                fileNameNonEncrypted,
                mimeType,
                null,
                uri.toString(),
                thumbnail?.toString(),
                false,
                false,
                localDataSource.getMessageIdForInsert(),
                workboxId,
                messagesClient.currentUserAsContact,
                messagesClient.currentUserAsContact.name,
                BaseWorkboxChatMessage.Status.Unsent,
                Date(),
                Date(),
                false,
                false,
                2,
                BaseWorkboxChatMessage.generateUuid(),
                procedureInfo
            )
        } else if (ExtensionConstants.isAudioMimeType(mimeType)) {
            return AudioWorkboxChatMessage(
                "",
                null,
                fileNameNonEncrypted,
                mimeType,
                null,
                uri.toString(),
                false,
                false,
                localDataSource.getMessageIdForInsert(),
                workboxId,
                messagesClient.currentUserAsContact,
                messagesClient.currentUserAsContact.name,
                BaseWorkboxChatMessage.Status.Unsent,
                Date(),
                Date(),
                false,
                false,
                2,
                BaseWorkboxChatMessage.generateUuid(),
                procedureInfo
            )
        } else {
            return DocumentWorkboxChatMessage(
                "",
                null,
                fileNameNonEncrypted,
                mimeType,
                null,
                uri.toString(),
                thumbnail?.toString(),
                false,
                false,
                localDataSource.getMessageIdForInsert(),
                workboxId,
                messagesClient.currentUserAsContact,
                messagesClient.currentUserAsContact.name,
                BaseWorkboxChatMessage.Status.Unsent,
                Date(),
                Date(),
                false,
                false,
                2,
                BaseWorkboxChatMessage.generateUuid(),
                procedureInfo
            )
        }
    }

    /**
     * Uses the same checks and order as createMessageBasedOnMimeType but lays out the arguments
     * differently. The image message drops the thumbnail. Video and document messages put the
     * thumbnail string in the fifth slot and set the second flag to whether a thumbnail was given.
     * Audio, again, has no thumbnail slot.
     */
    private suspend fun createFromCopyMessageBasedOnMimeType(
        mimeType: String,
        fileNameNonEncrypted: String,
        uri: Uri,
        workboxId: Int,
        thumbnail: Uri?,
        procedureInfo: ProcedureInfo?
    ): MediaWorkboxChatMessage {
        if (ExtensionConstants.isImageMimeType(mimeType)) {
            return ImageWorkboxChatMessage(
                uri.toString(),
                null,
                fileNameNonEncrypted,
                mimeType,
                null,
                null,
                null,
                true,
                false,
                localDataSource.getMessageIdForInsert(),
                workboxId,
                messagesClient.currentUserAsContact,
                messagesClient.currentUserAsContact.name,
                BaseWorkboxChatMessage.Status.Unsent,
                Date(),
                Date(),
                false,
                false,
                2,
                BaseWorkboxChatMessage.generateUuid(),
                procedureInfo
            )
        } else if (ExtensionConstants.isVideoMimeType(mimeType)) {
            return VideoWorkboxChatMessage(
                uri.toString(),
                null,
                fileNameNonEncrypted,
                mimeType,
                thumbnail?.toString(),
                null,
                null,
                true,
                thumbnail != null,
                localDataSource.getMessageIdForInsert(),
                workboxId,
                messagesClient.currentUserAsContact,
                messagesClient.currentUserAsContact.name,
                BaseWorkboxChatMessage.Status.Unsent,
                Date(),
                Date(),
                false,
                false,
                2,
                BaseWorkboxChatMessage.generateUuid(),
                procedureInfo
            )
        } else if (ExtensionConstants.isAudioMimeType(mimeType)) {
            return AudioWorkboxChatMessage(
                uri.toString(),
                null,
                fileNameNonEncrypted,
                mimeType,
                null,
                null,
                true,
                false,
                localDataSource.getMessageIdForInsert(),
                workboxId,
                messagesClient.currentUserAsContact,
                messagesClient.currentUserAsContact.name,
                BaseWorkboxChatMessage.Status.Unsent,
                Date(),
                Date(),
                false,
                false,
                2,
                BaseWorkboxChatMessage.generateUuid(),
                procedureInfo
            )
        } else {
            return DocumentWorkboxChatMessage(
                uri.toString(),
                null,
                fileNameNonEncrypted,
                mimeType,
                thumbnail?.toString(),
                null,
                null,
                true,
                thumbnail != null,
                localDataSource.getMessageIdForInsert(),
                workboxId,
                messagesClient.currentUserAsContact,
                messagesClient.currentUserAsContact.name,
                BaseWorkboxChatMessage.Status.Unsent,
                Date(),
                Date(),
                false,
                false,
                2,
                BaseWorkboxChatMessage.generateUuid(),
                procedureInfo
            )
        }
    }

}
