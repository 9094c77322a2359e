/*
 * Checks what WorkboxRepositoryImpl does to stored workboxes when a by-id sync fails, and how it
 * records fetched workbox info by workspace. The tests use an in-memory Room database and a
 * stubbed network. The network stub answers only two calls. Every other dependency is a proxy that
 * throws on use, so a test fails if the repository reaches it.
 */
package com.renvevex.lime.workbox

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.renvevex.libballyhooj.exceptions.BallyhooException
import com.renvevex.lime.customfields.storage.CustomFieldsHolder
import com.renvevex.lime.data.database.AppDatabase
import com.renvevex.lime.data.database.entities.briefContact.BriefContactDbEntity
import com.renvevex.lime.data.database.entities.workbox.WorkboxDbEntity
import com.renvevex.lime.hlsdk.client.HLUserClient
import com.renvevex.lime.workbox.data.WorkboxLocalDataSourceImpl
import com.renvevex.lime.workbox.data.WorkboxNetworkDataSource
import com.renvevex.lime.workbox.util.WorkboxSettingsHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.concurrent.Executor

/**
 * WorkboxRepositoryImpl's rules for what a server answer does to the stored workboxes and the
 * per-workspace info.
 */
@RunWith(RobolectricTestRunner::class)
class WorkboxRepositoryTest {
    private lateinit var db: AppDatabase
    private lateinit var repository: WorkboxRepositoryImpl
    /**
     * Set before each sync call; the network stub throws whatever is stored here.
     */
    private var serverError: BallyhooException? = null
    /**
     * The fixed answer to every info request, compared by equality below.
     */
    private val info = WorkboxesInfo(3, 2, 1, 5, 4, 1, Date(0))

    /**
     * User 1 in workspace 3 of enterprise 7; the stored workboxes below use workspace 3.
     */
    private val client = object : HLUserClient {
        override fun getCurrentUserId() = 1
        override fun getCurrentUserName() = "Ann"
        override fun getCurrentWorkspaceId(): LiveData<Int> = MutableLiveData(3)
        override fun getCurrentEnterpriseId(): LiveData<Int> = MutableLiveData(7)
        override fun getWorkspaceId() = 3
    }

    /**
     * Delegates to a throwing proxy, so any network call other than these two throws
     * UnsupportedOperationException.
     */
    private val network = object : WorkboxNetworkDataSource by unused() {
        override suspend fun getWorkboxById(id: Int): Workbox = throw serverError!!
        override suspend fun getWorkboxesInfo(userToken: String): WorkboxesInfo = info
    }

    @Before
    fun open() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        // WorkManager keeps one process-wide instance; later tests reuse the first one.
        try {
            // The executor runs each task on the calling thread as soon as it is handed over.
            WorkManager.initialize(context, Configuration.Builder().setExecutor(Executor { it.run() }).build())
        } catch (alreadyInitialized: IllegalStateException) {
        }
        repository = WorkboxRepositoryImpl(
            network, WorkboxLocalDataSourceImpl(db, client, unused<CustomFieldsHolder>()),
            WorkManager.getInstance(context), unused<WorkboxSettingsHolder>(), GlobalScope, Dispatchers.IO
        )
    }

    @After
    fun close() = db.close()

    @Test
    fun syncByIdDropsTheStoredWorkboxOnlyWhenTheServerNoLongerKnowsIt() = runBlocking {
        // Contact 4 is stored first because both workbox rows name 4 as their creator.
        db.briefContactDao().insertAll(listOf(BriefContactDbEntity(4, "Ann", "ann", false, null, null, null)))
        db.workboxDao().insertAll(listOf(
            WorkboxDbEntity(1, 3, Date(0), Date(0), 4, 0, "REPORTED", null, 0, "Gone", true),
            WorkboxDbEntity(2, 3, Date(0), Date(0), 4, 0, "REPORTED", null, 0, "Kept", true)
        ))

        // With error code 1411, workbox 1 must be gone afterwards; with code 101 below, workbox 2
        // must stay. Either way the exception reaches the caller.
        serverError = BallyhooException(1411)
        try {
            repository.syncWorkboxById(1)
            // fail throws an AssertionError, which this catch does not take, so a sync that
            // returns normally fails the test.
            fail("the server error reaches the caller")
        } catch (e: BallyhooException) {
            assertNull(db.workboxDao().getWorkboxById(1))
        }

        serverError = BallyhooException(101)
        try {
            repository.syncWorkboxById(2)
            fail("the server error reaches the caller")
        } catch (e: BallyhooException) {
            assertNotNull(db.workboxDao().getWorkboxById(2))
        }
    }

    @Test
    fun workboxesInfoIsKeptPerWorkspace() = runBlocking {
        // The fetched info is returned and also published under workspace 8 in the repository's
        // LiveData, whose value is read right away.
        assertEquals(info, repository.getWorkboxesInfo(8, "token"))
        assertEquals(mapOf(8 to info), repository.getWorkspacesWorkboxesInfo().value)
    }

    /**
     * A proxy for interface T whose every method throws; Proxy accepts interfaces only.
     */
    private inline fun <reified T : Any> unused(): T =
        java.lang.reflect.Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ ->
            throw UnsupportedOperationException()
        } as T
}
