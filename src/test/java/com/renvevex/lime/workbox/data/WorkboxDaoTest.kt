/*
 * Checks the workbox tables' queries against an in-memory Room database. It covers which rows the
 * active list, the history list and the unread count pick per workspace, and how brief inserts and
 * counter updates change a stored row. It also checks where a guest's last read message is kept.
 * Each test stores contact 42 first, the creator of every workbox the helper builds.
 */
package com.renvevex.lime.workbox.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.renvevex.lime.data.database.AppDatabase
import com.renvevex.lime.data.database.entities.briefContact.BriefContactDbEntity
import com.renvevex.lime.data.database.entities.workbox.BriefWorkboxDbEntity
import com.renvevex.lime.data.database.entities.workbox.WorkboxDbEntity
import com.renvevex.lime.data.database.entities.workbox.guest.WorkboxGuestDbEntity
import com.renvevex.lime.data.database.entities.workbox.participant.WorkboxParticipantDbEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WorkboxDaoTest {
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
    }

    @After
    fun close() = db.close()

    /**
     * Every row is created by contact 42 and titled "Box <id>"; lastActive is a time in
     * milliseconds.
     */
    private fun workbox(id: Int, workspaceId: Int, status: String, lastActive: Long, unread: Int, procedures: Int = 0) =
        WorkboxDbEntity(id, workspaceId, Date(lastActive), Date(0), 42, unread, status, null, procedures, "Box $id", false)

    @Test
    fun activeAndHistoryListsCarryCreatorParticipantsAndUnreadCount() = runBlocking {
        db.briefContactDao().insertAll(listOf(BriefContactDbEntity(42, "Ann", "ann", false, null, null, null)))
        db.workboxDao().insertAll(listOf(
            workbox(1, 7, "REPORTED", 100, 2),
            workbox(2, 7, "ASSIGNED", 300, 3),
            workbox(3, 7, "CLOSED", 200, 5),
            workbox(4, 8, "REPORTED", 400, 9)
        ))
        // Contact 42 as a participant of workbox 1.
        db.participantsDao().insertAll(listOf(WorkboxParticipantDbEntity(42, 1, "Ann", true, false, true, null, null, null, null)))

        // Of workspace 7's rows, workbox 3 is CLOSED and workbox 4 lies in workspace 8. The active
        // list therefore holds 2 (last active 300) before 1 (100), newest first.
        val active = db.workboxDao().queryActive(7).first()
        assertEquals(listOf(2, 1), active.map { it.workbox.workboxId })
        assertEquals("Ann", active[1].creator.name)
        assertEquals(listOf("Ann"), active[1].participants.map { it.name })
        // The history list holds only the closed workbox.
        assertEquals(listOf(3), db.workboxDao().queryHistory(7).first().map { it.workbox.workboxId })
        // Workbox 4's 9 unread messages in workspace 8 are not part of workspace 7's 5.
        assertEquals(5, db.workboxDao().getUnreadMessageCount(7).first())
    }

    @Test
    fun briefInsertReplacesRowAndCountersUpdateInPlace() = runBlocking {
        val dao = db.workboxDao()
        db.briefContactDao().insertAll(listOf(BriefContactDbEntity(42, "Ann", "ann", false, null, null, null)))
        dao.insertAll(listOf(workbox(1, 7, "REPORTED", 100, 2, procedures = 4)))

        // The brief row replaces workbox 1 with a new title, status and unread count. The brief
        // entity takes no procedures count, which is set separately next.
        dao.insertBriefAll(listOf(BriefWorkboxDbEntity(1, 7, Date(500), Date(0), 42, 6, "ASSIGNED", null, "Renamed", true)))
        dao.updateWorkboxProceduresCount(1, 3)
        dao.updateLastActiveTime(1, Date(900))

        val stored = dao.getWorkboxById(1)!!.workbox
        assertEquals("Renamed", stored.title)
        assertEquals(6, stored.unreadMessageCount)
        assertEquals(3, stored.proceduresCount)
        assertEquals(Date(900), stored.lastActiveAt)
        // Of ids 1 and 2, only workbox 1 is stored, so it is the oldest synced one.
        assertEquals(1, dao.getOldestSyncedWorkboxFromList(listOf(1, 2))?.workbox?.workboxId)

        dao.deleteWorkboxesByIds(listOf(1))
        assertNull(dao.getWorkboxById(1))
    }

    @Test
    fun guestLastReadMessageIsStoredOnTheGuest() = runBlocking {
        db.briefContactDao().insertAll(listOf(BriefContactDbEntity(42, "Ann", "ann", false, null, null, null)))
        db.workboxDao().insertAll(listOf(workbox(1, 7, "REPORTED", 100, 0)))
        db.guestsDao().insertAll(listOf(WorkboxGuestDbEntity(5, "guest-5", 1, "Gus", true, 0, null, null, null, null)))

        // Guest 5 of workbox 1 gets message 77 as its last read. The guest list of workbox 1 then
        // holds that one guest with it.
        db.guestsDao().updateLastReadMessageId(1, 5, 77)

        assertEquals(77, db.guestsDao().getWorkboxGuests(1).first().single().lastReadMessage)
    }
}
