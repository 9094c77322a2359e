/*
 * Stores and reads workboxes and their related rows in the local Room database, converting between
 * domain objects and database entities through the mapper objects. Both insert paths go through
 * handleWorkboxesInsert, which keeps only the workboxes the current user still belongs to. In one
 * transaction it rewrites their contacts, participants, guests and, for full inserts, custom field
 * values. The workbox list and unread-count flows follow client.currentWorkspaceId and re-query
 * whenever the workspace changes. Reads that build Workbox objects attach custom field definitions
 * from customFieldsHolder, which full inserts refresh after their transaction.
 */
package com.renvevex.lime.workbox.data

import androidx.lifecycle.asFlow
import com.renvevex.lime.customfields.data.mapper.CustomFieldValueMapper
import com.renvevex.lime.customfields.storage.CustomFieldsHolder
import com.renvevex.lime.data.database.AppDatabase
import com.renvevex.lime.data.database.entities.workboxDraft.WorkboxMessageDraftDbEntity
import com.renvevex.lime.hlsdk.client.HLUserClient
import com.renvevex.lime.workbox.Guest
import com.renvevex.lime.workbox.Participant
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxSettings
import com.renvevex.lime.workbox.data.mapper.BriefContactMapper
import com.renvevex.lime.workbox.data.mapper.WorkboxGuestsMapper
import com.renvevex.lime.workbox.data.mapper.WorkboxMapper
import com.renvevex.lime.workbox.data.mapper.WorkboxParticipantMapper
import com.renvevex.lime.workbox.data.mapper.WorkboxSettingsMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import java.util.Date
import javax.inject.Inject

class WorkboxLocalDataSourceImpl @Inject constructor(
    private val database: AppDatabase,
    private val client: HLUserClient,
    private val customFieldsHolder: CustomFieldsHolder
) : WorkboxLocalDataSource {

    // USER_ACTIONS
    override suspend fun clearData() = withContext(Dispatchers.IO) {
        // Empties every table of the database, not only the workbox ones, so rows cached by other
        // features are lost too.
        database.clearAllTables()
    }

    override suspend fun deleteWorkboxById(workboxId: Int) {
        withContext(Dispatchers.IO) {
            database.workboxDao().deleteWorkboxesByIds(listOf(workboxId))
        }
    }

    override suspend fun insertWorkbox(workbox: Workbox) = withContext(Dispatchers.IO) {
        // Full insert into the client's current workspace, so full entities, custom field values
        // and the holder's definitions are all written. A single-item list is passed, so
        // workboxes[0] in handleWorkboxesInsert always exists on this path.
        handleWorkboxesInsert(listOf(workbox), client.workspaceId, false)
    }

    override suspend fun insertWorkboxMessageDraft(workboxId: Int, textDraft: String): Unit = withContext(Dispatchers.IO) {
        database.workboxMessageDraftDao().insert(
            WorkboxMessageDraftDbEntity(workboxId, textDraft)
        )
    }

    override suspend fun insertWorkboxSettings(workboxId: Int, settings: WorkboxSettings): Unit = withContext(Dispatchers.IO) {
        database.workboxSettingsDao().insert(
            WorkboxSettingsMapper.toDatabaseEntity(workboxId, settings)
        )
    }

    override suspend fun insertWorkboxes(workboxes: List<Workbox>, workspaceId: Int) = withContext(Dispatchers.IO) {
        // Brief insert: brief entities only. Custom field values and the definitions in
        // customFieldsHolder are left untouched.
        handleWorkboxesInsert(workboxes, workspaceId, true)
    }

    // PROVISIONS
    override fun getActiveWorkboxes(): Flow<List<Workbox>> = client.currentWorkspaceId
        .asFlow()
        .flatMapLatest {
            // When currentWorkspaceId emits a new id, flatMapLatest cancels the previous
            // workspace's query, so only the latest workspace's query feeds this flow. Each row
            // takes its definitions from its own workspaceId.
            database.workboxDao().queryActive(it).map { list -> list.map { full ->
                WorkboxMapper.fromDatabaseEntity(full, customFieldsHolder.getCustomFields(full.workbox.workspaceId))
            } }
        }

    override fun getHistoryWorkboxes(): Flow<List<Workbox>> = client.currentWorkspaceId
        .asFlow()
        .flatMapLatest {
            // Switches workspaces the same way as getActiveWorkboxes, but over the history query.
            database.workboxDao().queryHistory(it).map { list -> list.map { full ->
                WorkboxMapper.fromDatabaseEntity(full, customFieldsHolder.getCustomFields(full.workbox.workspaceId))
            } }
        }

    override fun getUnreadMessageCount(): Flow<Int> = client.currentWorkspaceId
        .asFlow()
        .flatMapLatest { database.workboxDao().getUnreadMessageCount(it) }

    override suspend fun getWorkboxById(workboxId: Int): Workbox? = withContext(Dispatchers.IO) {
        // Null when no row has this id; otherwise the row is mapped with the custom field
        // definitions of the workbox's own workspace.
        database.workboxDao().getWorkboxById(workboxId)?.let {
            WorkboxMapper.fromDatabaseEntity(it, customFieldsHolder.getCustomFields(it.workbox.workspaceId))
        }
    }

    override fun getWorkboxGuests(workboxId: Int): Flow<List<Guest>> = database.guestsDao()
        .getWorkboxGuests(workboxId)
        .map { list -> list.map { WorkboxGuestsMapper.fromDatabaseEntity(it) } }

    override suspend fun getWorkboxMessageDraft(workboxId: Int): String? = withContext(Dispatchers.IO) {
        // Only the draft text is returned, and null when no draft row exists.
        database.workboxMessageDraftDao().getWorkboxDraftSync(workboxId)?.textDraft
    }

    override fun getWorkboxParticipants(workboxId: Int): Flow<List<Participant>> = database.participantsDao()
        .getWorkboxParticipants(workboxId)
        .map { list -> list.map { WorkboxParticipantMapper.fromDatabaseEntity(it) } }

    /** A workbox with no settings row yet has the default settings, as in getWorkboxSettingsSync. */
    override fun getWorkboxSettings(workboxId: Int): Flow<WorkboxSettings> = database.workboxSettingsDao()
        .getWorkboxSettings(workboxId)
        .map { it?.let { WorkboxSettingsMapper.fromDatabaseEntity(it) } ?: WorkboxSettings.default() }

    /**
     * Unlike the suspend reads, this does not switch to Dispatchers.IO, so the query runs on the
     * calling thread.
     */
    override fun getWorkboxSettingsSync(workboxId: Int): WorkboxSettings = database.workboxSettingsDao()
        .getWorkboxSettingsSync(workboxId)
        ?.let { WorkboxSettingsMapper.fromDatabaseEntity(it) }
        ?: WorkboxSettings.default()

    override suspend fun getOldestSyncedWorkboxFromList(workboxIds: List<Int>): Workbox? = withContext(Dispatchers.IO) {
        database.workboxDao().getOldestSyncedWorkboxFromList(workboxIds)?.let {
            WorkboxMapper.fromDatabaseEntity(it, customFieldsHolder.getCustomFields(it.workbox.workspaceId))
        }
    }

    override fun queryWorkboxById(workboxId: Int): Flow<Workbox?> = database.workboxDao()
        .queryWorkboxById(workboxId)
        .map { it?.let {
            WorkboxMapper.fromDatabaseEntity(it, customFieldsHolder.getCustomFields(it.workbox.workspaceId))
        } }

    // BACKGROUND_ACTIONS
    override suspend fun updateLastActiveTime(workboxId: Int, lastActiveTime: Date) {
        database.workboxDao().updateLastActiveTime(workboxId, lastActiveTime)
    }

    override suspend fun updateLastReadMessageId(
        workboxId: Int,
        participantId: Int,
        lastReadMessageId: Int
    ): Unit = withContext(Dispatchers.IO) {
        // Reloads the workbox to find the current user's role. A participant matching
        // client.currentUserId gets the update; otherwise a matching guest does. If the workbox is
        // missing or the user is in neither list, nothing is written.
        getWorkboxById(workboxId)?.let { workbox ->
            workbox.participants.find { it.id == client.currentUserId }?.let { participant ->
                database.participantsDao().updateLastReadMessageId(workboxId, participant.id, lastReadMessageId)
            } ?: workbox.guests.find { it.id == client.currentUserId }?.let { guest ->
                database.guestsDao().updateLastReadMessageId(workboxId, guest.id, lastReadMessageId)
            }
        }
    }

    override suspend fun updateWorkboxProceduresCount(
        workboxId: Int,
        proceduresCount: Int
    ): Unit = withContext(Dispatchers.IO) {
        database.workboxDao().updateWorkboxProceduresCount(workboxId, proceduresCount)
    }

    override suspend fun updateWorkboxUnreadMessagesCount(
        workboxId: Int,
        unreadMessagesCount: Int
    ): Unit = withContext(Dispatchers.IO) {
        database.workboxDao().updateWorkboxUnreadMessagesCount(workboxId, unreadMessagesCount)
    }

    private suspend fun handleWorkboxesInsert(
        workboxes: List<Workbox>,
        workspaceId: Int,
        brief: Boolean
    ) {
        // Keeps a workbox when the current user is a guest, or a participant whose removed flag is
        // false. Example: a user listed only as a participant with removed = true, or absent from
        // both lists, fails this test. A missing participant makes the comparison false instead of
        // throwing.
        val workboxesToInsert = workboxes.filter {
            val currentUserAsParticipant = it.participants.find {
                participant -> participant.id == client.currentUserId
            }
            val currentUserAsGuest = it.guests.find { guest -> guest.id == client.currentUserId }
            currentUserAsGuest != null || currentUserAsParticipant?.removed == false
        }
        // Workboxes the current user is no longer a member of
        val workboxesToDelete = workboxes.filter {
            val currentUserAsParticipant = it.participants.find {
                    participant -> participant.id == client.currentUserId
            }
            val currentUserAsGuest = it.guests.find { guest -> guest.id == client.currentUserId }
            // Exact negation of the keep test, so each workbox lands in exactly one of the two
            // lists.
            !(currentUserAsGuest != null || currentUserAsParticipant?.removed == false)
        }

        // All writes below commit or roll back together.
        database.runInTransaction {
            if (brief) {
                database.workboxDao().insertBriefAll(workboxesToInsert.map {
                    WorkboxMapper.toBriefDatabaseEntity(it, workspaceId)
                })
            } else {
                database.workboxDao().insertAll(workboxesToInsert.map {
                    WorkboxMapper.toDatabaseEntity(it, workspaceId)
                })
            }
            // Creators shared by several workboxes are inserted once, deduplicated by contact id.
            database.briefContactDao().insertAll(workboxesToInsert.map { it.createdBy }.distinctBy { it.id }.map {
                BriefContactMapper.toDatabaseEntity(it)
            })
            // Participant rows are cleared for every given workbox, including those about to be
            // deleted, and only kept workboxes get fresh rows. A participant missing from the new
            // data therefore disappears instead of lingering.
            database.participantsDao().deleteWorkboxesParticipants(workboxes.map { it.id })
            database.participantsDao().insertAll(workboxesToInsert.map {
                it.participants.map { participant -> WorkboxParticipantMapper.toDatabaseEntity(
                    participant, it.id
                ) }
            }.flatten())
            // Guests are replaced by the same clear-then-reinsert step as participants.
            database.guestsDao().deleteWorkboxesGuests(workboxes.map { it.id })
            database.guestsDao().insertAll(workboxesToInsert.map {
                it.guests.map { guest -> WorkboxGuestsMapper.toDatabaseEntity(guest, it.id) }
            }.flatten())
            if (!brief) {
                // Runs for full inserts only. Values are stored under the parent type workbox,
                // keyed by workbox id.
                database.customFieldValuesDao().deleteParentsCustomFieldValues(workboxes.map { it.id })
                database.customFieldValuesDao().insertAll(workboxesToInsert.map {
                    it.customFieldValues.map { cfValue ->
                        CustomFieldValueMapper.toDatabaseEntity(cfValue, it.id, "workbox")
                    } }.flatten()
                )
            }

            // Runs last, after this transaction has already cleared these workboxes' participants,
            // guests and, for full inserts, custom field values.
            database.workboxDao().deleteWorkboxesByIds(workboxesToDelete.map { it.id })
        }

        // Runs after the transaction. The workspace's definitions are taken from the first
        // workbox, which the only full-insert caller always supplies.
        if (!brief) customFieldsHolder.setCustomFields(workspaceId, workboxes[0].customFields)
    }
}
