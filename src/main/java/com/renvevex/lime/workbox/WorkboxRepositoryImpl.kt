/*
 * Fronts workbox data by sending commands and fetches to the network data source and writing the
 * returned workbox into the local data source, so the local flows that screens observe catch up
 * with the server. Reads and draft, settings and counter updates stay local. A workbox obtained
 * through sync, token or invite link also gets one S3 sync job scheduled per procedure. Syncing by
 * id checks the workbox's forward workers in WorkManager, and sending the last-read message uses
 * unique work per workbox. Workboxes info is kept per workspace in a separate holder exposed as a
 * StateFlow.
 */
package com.renvevex.lime.workbox

import androidx.lifecycle.asFlow
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.talsatra.common.job.logic.SyncTicketTaskWithS3Job
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.SessionAuth
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo
import com.renvevex.libballyhooj.exceptions.BallyhooException
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.authentication.WorkboxTokenStore
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue
import com.renvevex.lime.workbox.data.ItemsListPage
import com.renvevex.lime.workbox.data.WorkboxCallInfo
import com.renvevex.lime.workbox.data.WorkboxLocalDataSource
import com.renvevex.lime.workbox.data.WorkboxNetworkDataSource
import com.renvevex.lime.workbox.data.WorkboxesInfoLocalDataSource
import com.renvevex.lime.workbox.util.isAlive
import com.renvevex.lime.workbox.util.WorkboxSettingsHolder
import com.renvevex.lime.workbox.worker.SendLastReadMessageWorker
import com.renvevex.lime.workbox.worker.procedures.ForwardProcedureToWorkboxWorker
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import timber.log.Timber

/**
 * The constructor takes the external scope and IO dispatcher only for fire-and-forget work that
 * must outlive the caller, used by enqueueLastReadMessage and clearLocalData.
 */
internal class WorkboxRepositoryImpl @Inject constructor(
    private val networkDataSource: WorkboxNetworkDataSource,
    private val localDataSource: WorkboxLocalDataSource,
    private val workManager: WorkManager,
    internal val workboxSettingsHolder: WorkboxSettingsHolder,
    private val externalScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher
) : WorkboxRepository {

    /**
     * Created here rather than injected, so each repository instance has its own workspace-to-info
     * map behind getWorkspacesWorkboxesInfo.
     */
    private val workboxesInfoLocalDataSource = WorkboxesInfoLocalDataSource()

    /**
     * Returns the page without storing it locally; callers persist the items themselves, for
     * example through saveWorkboxes.
     */
    override suspend fun syncWorkboxesPage(limit: Int, cursor: Any?): ItemsListPage {
        return networkDataSource.getWorkboxListPaginated(limit, cursor)
    }

    override suspend fun syncWorkboxById(workboxId: Int): Workbox {
        // Only a BallyhooException is caught here; any other exception propagates without logging
        // or local cleanup.
        val latest = try {
            networkDataSource.getWorkboxById(workboxId)
        } catch (e: BallyhooException) {
            Timber.e(e, "Failed to sync workbox by id")
            // A not-found error deletes the stale local copy, while other errors keep it; in both
            // cases the exception is rethrown, so no workbox is returned.
            if (BallyhooExceptionDB.isWorkboxNotFoundException(e))
                localDataSource.deleteWorkboxById(workboxId)
            throw e
        }

        var workbox = latest
        // firstOrNull takes the first list the LiveData-backed flow emits, or null if it completes
        // without one; either an empty list or null skips the override below.
        val workInfos = workManager.getWorkInfosByTagLiveData(
            ForwardProcedureToWorkboxWorker.getTag(workboxId)
        ).asFlow().firstOrNull()
        // Forwarding is still running while any of the workbox's forwards is.
        if (workInfos != null && workInfos.any { it.state.isAlive() }) {
            Timber.d("Syncing a workbox from server while forwarding procedure is running")
            // Keep the locally stored procedures count while a procedure is being forwarded
            val local = localDataSource.getWorkboxById(workboxId)
            // For example, with 3 procedures stored locally and 2 on the server while a forward is
            // alive, 3 is returned and stored; with no local row the server count is kept.
            workbox = workbox.copy(proceduresCount = local?.proceduresCount ?: workbox.proceduresCount)
        }

        // Stores the possibly adjusted workbox, not the raw server one, so the local count also
        // survives this sync.
        onWorkboxDownloaded(workbox)

        return workbox
    }

    override suspend fun syncWorkboxByCallId(callId: String): WorkboxCallInfo {
        // Only the workbox part is stored and no S3 jobs are scheduled, unlike the token and
        // invite-link paths.
        val workboxWithCall = networkDataSource.getWorkboxByCallId(callId)
        localDataSource.insertWorkbox(workboxWithCall.workbox)
        return workboxWithCall
    }

    override suspend fun syncWorkboxByToken(token: String): Workbox {
        val latest = networkDataSource.getWorkboxByToken(token)
        onWorkboxDownloaded(latest)
        return latest
    }

    /**
     * The token is stored before the workbox is persisted; a workbox with a null token still gets
     * stored and its jobs scheduled.
     */
    override suspend fun getWorkboxFromInviteLink(extractedToken: String): Workbox {
        return networkDataSource.getWorkboxFromInviteLink(extractedToken)
            .also {
                it.token?.let { token ->
                    WorkboxTokenStore.storeToken(it.id, token)
                }
                onWorkboxDownloaded(it)
            }
    }

    /**
     * Pass-throughs like this one and the session call below cache nothing locally.
     */
    override suspend fun getWorkboxActiveCall(workboxId: Int): SessionAuth {
        return networkDataSource.getWorkboxActiveCall(workboxId)
    }

    override suspend fun workboxCreateSession(id: Int): GaldrSession {
        return networkDataSource.workboxCreateSession(id)
    }

    /**
     * workspaceId is not sent to the server; it only keys where the result lands in the StateFlow
     * map.
     */
    override suspend fun getWorkboxesInfo(workspaceId: Int, query: String): WorkboxesInfo {
        return networkDataSource.getWorkboxesInfo(query).also {
            workboxesInfoLocalDataSource.onWorkspaceWorkboxesInfoObtained(workspaceId, it)
        }
    }

    override suspend fun createWorkbox(title: String, userIds: IntArray): Workbox {
        // The network call takes userIds first and title second, the reverse of this method's
        // parameters.
        val workbox = networkDataSource.createWorkbox(userIds, title)
        localDataSource.insertWorkbox(workbox)
        return workbox
    }

    override suspend fun addProcedureToWorkbox(
        workboxId: Int,
        procedureId: Int,
        procedureVersion: Int,
        state: String,
        taskUuid: String,
        valuesUrl: String,
        actionTime: Long,
        saveOffline: Boolean,
        ownerId: Int
    ): Workbox {
        // The server returns the whole updated workbox, which then replaces the local row.
        val workbox = networkDataSource.addProcedureToWorkbox(
            workboxId,
            procedureId,
            procedureVersion,
            state,
            taskUuid,
            valuesUrl,
            actionTime,
            saveOffline,
            ownerId
        )
        localDataSource.insertWorkbox(workbox)
        return workbox
    }

    override suspend fun updateProcedureState(
        workboxId: Int,
        taskUuid: String,
        taskId: Int,
        state: String,
        actionTime: Long
    ): Workbox {
        // Unlike the other mutations here, the result is returned without being written to the
        // local source.
        val workbox = networkDataSource.updateProcedureState(workboxId, taskUuid, taskId, state, actionTime)
        return workbox
    }

    /**
     * Purely local: the answer depends on whatever sync times the local source already holds for
     * these ids.
     */
    override suspend fun getOldestSyncedWorkboxFromList(workboxIds: List<Int>): Workbox? {
        return localDataSource.getOldestSyncedWorkboxFromList(workboxIds)
    }

    override suspend fun addWorkboxParticipant(workboxId: Int, participantId: Int): Workbox {
        // Participant, guest, title, close, reopen and custom-field changes all follow the same
        // order: server first, then local insert, so a failed network call leaves local data
        // untouched.
        val workbox = networkDataSource.addWorkboxParticipant(workboxId, participantId)
        localDataSource.insertWorkbox(workbox)
        return workbox
    }

    override suspend fun removeWorkboxParticipant(workboxId: Int, participantId: Int): Workbox {
        val workbox = networkDataSource.removeWorkboxParticipant(workboxId, participantId)
        localDataSource.insertWorkbox(workbox)
        return workbox
    }

    override suspend fun getWorkboxReceiptStatus(workboxId: Int): WorkboxReceiptStatus {
        return networkDataSource.getWorkboxReceiptStatus(workboxId)
    }

    override suspend fun inviteWorkboxGuest(workboxId: Int, guestInviteInfo: WorkboxGuestInviteInfo): Workbox {
        val workbox = networkDataSource.inviteWorkboxGuest(workboxId, guestInviteInfo)
        localDataSource.insertWorkbox(workbox)
        return workbox
    }

    override suspend fun resendWorkboxGuestInvite(workboxId: Int, guestId: String, channel: String): Workbox {
        val workbox = networkDataSource.resendWorkboxGuestInvite(workboxId, guestId, channel)
        localDataSource.insertWorkbox(workbox)
        return workbox
    }

    override suspend fun removeWorkboxGuest(workboxId: Int, guestId: String): Workbox {
        val workbox = networkDataSource.removeWorkboxGuest(workboxId, guestId)
        localDataSource.insertWorkbox(workbox)
        return workbox
    }

    override suspend fun setWorkboxTitle(workboxId: Int, title: String): Workbox {
        val workbox = networkDataSource.setWorkboxTitle(workboxId, title)
        localDataSource.insertWorkbox(workbox)
        return workbox
    }

    /**
     * Sends the read position directly and waits for it; enqueueLastReadMessage is the deferred,
     * WorkManager-backed route.
     */
    override suspend fun setLastReadMessage(workboxId: Int, messageId: Int) {
        networkDataSource.setWorkboxLastReadMessage(workboxId, messageId)
    }

    override suspend fun closeWorkbox(workboxId: Int): Workbox {
        val workbox = networkDataSource.closeWorkbox(workboxId)
        localDataSource.insertWorkbox(workbox)
        return workbox
    }

    override suspend fun reopenWorkbox(workboxId: Int): Workbox {
        val workbox = networkDataSource.reopenWorkbox(workboxId)
        localDataSource.insertWorkbox(workbox)
        return workbox
    }

    override suspend fun updateCustomFields(workboxId: Int, customFields: List<BaseCustomFieldValue<*>>): Workbox {
        val workbox = networkDataSource.updateCustomFields(workboxId, customFields)
        localDataSource.insertWorkbox(workbox)
        return workbox
    }

    override fun queryLocalWorkboxById(workboxId: Int): Flow<Workbox?> {
        return localDataSource.queryWorkboxById(workboxId)
    }

    override suspend fun getLocalWorkboxById(workboxId: Int): Workbox? {
        return localDataSource.getWorkboxById(workboxId)
    }

    override fun getActiveWorkboxes(): Flow<List<Workbox>> {
        return localDataSource.getActiveWorkboxes()
    }

    override fun getHistoryWorkboxes(): Flow<List<Workbox>> {
        return localDataSource.getHistoryWorkboxes()
    }

    override fun getWorkboxParticipants(workboxId: Int): Flow<List<Participant>> {
        return localDataSource.getWorkboxParticipants(workboxId)
    }

    override fun getWorkboxGuests(workboxId: Int): Flow<List<Guest>> {
        return localDataSource.getWorkboxGuests(workboxId)
    }

    override fun getWorkboxNotificationSetting(workboxId: Int): WorkboxNotificationSetting {
        // Synchronous read through getWorkboxSettingsSync, which is why this function is not
        // suspend; only the notification field is returned.
        val settings = localDataSource.getWorkboxSettingsSync(workboxId)
        return settings.notificationSetting
    }

    override fun getWorkboxSettings(workboxId: Int): Flow<WorkboxSettings> {
        return localDataSource.getWorkboxSettings(workboxId)
    }

    override fun getUnreadMessageCount(): Flow<Int> {
        return localDataSource.getUnreadMessageCount()
    }

    override suspend fun saveWorkboxSettings(workboxId: Int, workboxSettings: WorkboxSettings) {
        // This and the following writes change local data only and are never sent to the server by
        // this class.
        localDataSource.insertWorkboxSettings(workboxId, workboxSettings)
    }

    override suspend fun updateWorkboxProceduresCount(workboxId: Int, count: Int) {
        // Sets the local count that syncWorkboxById keeps in place of the server value while a
        // forward worker is alive.
        localDataSource.updateWorkboxProceduresCount(workboxId, count)
    }

    override suspend fun getWorkboxMessageDraft(workboxId: Int): String? {
        return localDataSource.getWorkboxMessageDraft(workboxId)
    }

    override suspend fun saveWorkboxMessageDraft(workboxId: Int, draft: String) {
        localDataSource.insertWorkboxMessageDraft(workboxId, draft)
    }

    override suspend fun saveWorkboxes(workboxes: List<Workbox>, workspaceId: Int) {
        localDataSource.insertWorkboxes(workboxes, workspaceId)
    }

    override suspend fun updateLastReadMessageId(workboxId: Int, userId: Int, messageId: Int) {
        localDataSource.updateLastReadMessageId(workboxId, userId, messageId)
    }

    override suspend fun updateLastActiveTime(workboxId: Int, lastActiveTime: Date) {
        localDataSource.updateLastActiveTime(workboxId, lastActiveTime)
    }

    override suspend fun updateLocalUnreadMessagesCount(workboxId: Int, unreadMessagesCount: Int) {
        localDataSource.updateWorkboxUnreadMessagesCount(workboxId, unreadMessagesCount)
    }

    /**
     * With immediate set, this only refreshes a pending request and never starts new work; the
     * non-immediate path always replaces whatever is queued or running under the same unique name.
     */
    override fun enqueueLastReadMessage(workboxId: Int, messageId: Int, immediate: Boolean) {
        // One unique name per workbox means at most one pending last-read request exists for it,
        // and the newest message id replaces the older one.
        val uniqueWorkName = SendLastReadMessageWorker.createName(workboxId)
        if (immediate) {
            // Only replace work that is still waiting to run
            externalScope.launch {
                val workInfoFuture = workManager.getWorkInfosForUniqueWork(uniqueWorkName)
                val workInfoList = workInfoFuture.await()
                // Only the first WorkInfo is checked; for example, RUNNING or an empty list leaves
                // everything as is, while ENQUEUED gets replaced by a request for the new message
                // id.
                if (workInfoList.isNotEmpty() && workInfoList.first().state == WorkInfo.State.ENQUEUED) {
                    // The immediate path passes false and the non-immediate path passes true; what
                    // the flag does is decided in createRequest.
                    val request = SendLastReadMessageWorker.createRequest(workboxId, messageId, false)
                    workManager.enqueueUniqueWork(uniqueWorkName, ExistingWorkPolicy.REPLACE, request)
                }
            }
        } else {
            val request = SendLastReadMessageWorker.createRequest(workboxId, messageId, true)
            // REPLACE cancels a queued or running request under the same name before enqueuing
            // this one.
            workManager.enqueueUniqueWork(uniqueWorkName, ExistingWorkPolicy.REPLACE, request)
        }
    }

    /**
     * Holds only what getWorkboxesInfo has fetched through this instance since it was created.
     */
    override fun getWorkspacesWorkboxesInfo(): StateFlow<Map<Int, WorkboxesInfo>> = workboxesInfoLocalDataSource.workspacesWorkboxesInfo

    /**
     * Shared by the id, token and invite-link paths: the local insert happens first, then one
     * SyncTicketTaskWithS3Job per procedure, so a workbox with no procedures schedules nothing.
     */
    private suspend fun onWorkboxDownloaded(workbox: Workbox) {
        localDataSource.insertWorkbox(workbox)
        workbox.procedures.forEach {
            SyncTicketTaskWithS3Job.scheduleJob(it)
        }
    }

    override fun clearLocalData() {
        // Returns at once; the settings holder is cleared before the local data, both on the IO
        // dispatcher, and callers cannot wait for completion.
        externalScope.launch {
            withContext(ioDispatcher) {
                workboxSettingsHolder.clear()
                localDataSource.clearData()
            }
        }
    }

}
