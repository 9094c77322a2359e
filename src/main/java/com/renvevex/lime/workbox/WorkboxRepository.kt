package com.renvevex.lime.workbox

import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.SessionAuth
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue
import com.renvevex.lime.workbox.data.ItemsListPage
import com.renvevex.lime.workbox.data.WorkboxCallInfo
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Sync and update calls return the server's result or throw; only local lookups return null
 * when nothing is stored.
 */
interface WorkboxRepository {
    /**
     * cursor is typed Any?, so nothing here checks what callers pass in.
     */
    suspend fun syncWorkboxesPage(limit: Int, cursor: Any?): ItemsListPage

    suspend fun syncWorkboxById(workboxId: Int): Workbox

    suspend fun syncWorkboxByToken(token: String): Workbox

    suspend fun getWorkboxFromInviteLink(link: String): Workbox

    suspend fun syncWorkboxByCallId(callId: String): WorkboxCallInfo

    suspend fun createWorkbox(title: String, userIds: IntArray = intArrayOf()): Workbox

    suspend fun workboxCreateSession(workboxId: Int): GaldrSession

    suspend fun getWorkboxActiveCall(workboxId: Int): SessionAuth

    suspend fun updateLastReadMessageId(workboxId: Int, userId: Int, messageId: Int)

    suspend fun setLastReadMessage(workboxId: Int, messageId: Int)

    suspend fun setWorkboxTitle(workboxId: Int, title: String): Workbox

    suspend fun updateProcedureState(
        workboxId: Int,
        taskUuid: String,
        taskId: Int,
        state: String,
        actionTime: Long
    ): Workbox

    suspend fun addProcedureToWorkbox(
        workboxId: Int,
        procedureId: Int,
        procedureVersion: Int,
        state: String,
        taskUuid: String,
        valuesUrl: String,
        actionTime: Long,
        saveOffline: Boolean,
        ownerId: Int
    ): Workbox

    suspend fun addWorkboxParticipant(workboxId: Int, userId: Int): Workbox

    suspend fun removeWorkboxParticipant(workboxId: Int, userId: Int): Workbox

    suspend fun closeWorkbox(workboxId: Int): Workbox

    suspend fun reopenWorkbox(workboxId: Int): Workbox

    suspend fun inviteWorkboxGuest(workboxId: Int, inviteInfo: WorkboxGuestInviteInfo): Workbox

    suspend fun removeWorkboxGuest(workboxId: Int, guestId: String): Workbox

    suspend fun resendWorkboxGuestInvite(workboxId: Int, guestId: String, channel: String): Workbox

    suspend fun updateCustomFields(
        workboxId: Int,
        customFields: List<BaseCustomFieldValue<*>>
    ): Workbox

    suspend fun saveWorkboxMessageDraft(workboxId: Int, content: String)

    suspend fun getWorkboxMessageDraft(workboxId: Int): String?

    fun queryLocalWorkboxById(workboxId: Int): Flow<Workbox?>

    /**
     * One-shot read; queryLocalWorkboxById returns a Flow instead.
     */
    suspend fun getLocalWorkboxById(workboxId: Int): Workbox?

    fun clearLocalData()

    fun getUnreadMessageCount(): Flow<Int>

    /**
     * Holds one entry per workspace whose info has been obtained; empty until the first one.
     */
    fun getWorkspacesWorkboxesInfo(): StateFlow<Map<Int, WorkboxesInfo>>

    suspend fun getWorkboxesInfo(workspaceId: Int, query: String): WorkboxesInfo

    fun getActiveWorkboxes(): Flow<List<Workbox>>

    fun getHistoryWorkboxes(): Flow<List<Workbox>>

    suspend fun updateWorkboxProceduresCount(workboxId: Int, count: Int)

    suspend fun updateLocalUnreadMessagesCount(workboxId: Int, count: Int)

    /**
     * Emits the workbox's stored participants each time they change.
     */
    fun getWorkboxParticipants(workboxId: Int): Flow<List<Participant>>

    /**
     * Same as getWorkboxParticipants, for guests.
     */
    fun getWorkboxGuests(workboxId: Int): Flow<List<Guest>>

    /**
     * Like getWorkboxReceiptStatus, this Flow's element type is non-null.
     */
    fun getWorkboxSettings(workboxId: Int): Flow<WorkboxSettings>

    suspend fun getWorkboxReceiptStatus(workboxId: Int): WorkboxReceiptStatus

    fun getWorkboxNotificationSetting(workboxId: Int): WorkboxNotificationSetting

    suspend fun updateLastActiveTime(workboxId: Int, time: Date)

    /**
     * Not a suspend function, so it can be called outside a coroutine.
     */
    fun enqueueLastReadMessage(workboxId: Int, messageId: Int, immediate: Boolean)

    suspend fun saveWorkboxSettings(workboxId: Int, settings: WorkboxSettings)

    suspend fun saveWorkboxes(workboxes: List<Workbox>, firstFetchWorkspaceId: Int)

    suspend fun getOldestSyncedWorkboxFromList(workboxIds: List<Int>): Workbox?
}
