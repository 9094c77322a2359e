/*
 * Tests SmartPinsRepositoryImpl against a real in-memory Room database and a fake area network
 * source whose answers each test sets beforehand. Rows are written through AreaLocalDataSourceImpl
 * with a fixed user client. Each test then calls the repository's delete or upload and checks both
 * the returned area and the stored row. A third test calls AreaNetworkDataSourceImpl directly with
 * a proxied client whose calls all return one already-resolved promise. It checks that a reply
 * holding only an id and a uuid ends the coroutine with a failure. The asset network source is a
 * proxy that throws on any call.
 */
package com.renvevex.lime.smartpins

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAreaRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAreaRequest
import com.renvevex.libballyhooj.exceptions.BallyhooException
import com.renvevex.lime.data.database.AppDatabase
import com.renvevex.lime.hlsdk.client.HLUserClient
import com.renvevex.lime.hlsdk.client.smartPins.HLSmartPinsClient
import com.renvevex.lime.smartpins.data.area.AreaLocalDataSourceImpl
import com.renvevex.lime.smartpins.data.area.AreaNetworkDataSource
import com.renvevex.lime.smartpins.data.area.AreaNetworkDataSourceImpl
import com.renvevex.lime.smartpins.data.area.AreasListPage
import com.renvevex.lime.smartpins.data.asset.AssetLocalDataSourceImpl
import com.renvevex.lime.smartpins.data.asset.AssetNetworkDataSource
import kotlinx.coroutines.runBlocking
import org.jdeferred2.impl.DeferredObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

/**
 * The server-side rules of SmartPinsRepositoryImpl: what a delete or an upload does locally when
 * the server answers not-found or a uuid conflict.
 */
@RunWith(RobolectricTestRunner::class)
class SmartPinsRepositoryTest {
    private lateinit var db: AppDatabase
    private lateinit var repository: SmartPinsRepositoryImpl
    private val network = FakeAreaNetwork()

    /**
     * Current enterprise 7 matches the enterprise id the area helper writes.
     */
    private val client = object : HLUserClient {
        override fun getCurrentUserId() = 1
        override fun getCurrentUserName() = "Ann"
        override fun getCurrentWorkspaceId(): LiveData<Int> = MutableLiveData(3)
        override fun getCurrentEnterpriseId(): LiveData<Int> = MutableLiveData(7)
        override fun getWorkspaceId() = 3
    }

    @Before
    fun open() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // runBlocking runs the tests on the thread Robolectric treats as main, and Room rejects
        // queries there unless this is allowed.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        // WorkManager keeps one process-wide instance; later tests reuse the first one.
        try {
            // The executor runs each worker task on the calling thread, but it only takes effect
            // if this is the first initialize in the process.
            WorkManager.initialize(context, Configuration.Builder().setExecutor(Executor { it.run() }).build())
        } catch (alreadyInitialized: IllegalStateException) {
        }
        repository = SmartPinsRepositoryImpl(
            AreaLocalDataSourceImpl(db, client), AssetLocalDataSourceImpl(db),
            network, object : AssetNetworkDataSource by unused() {},
            WorkManager.getInstance(context)
        )
    }

    @After
    fun close() = db.close()

    private fun area(id: Int, uuid: String) = Area(id, uuid, "Dock", 7, 1.0, 2.0, false, Date(0), Date(0), null)

    @Test
    fun deleteOnServerDropsLocalOnlyAreasAndTreatsNotFoundAsDoneButKeepsRowOnOtherErrors() = runBlocking {
        // A negative id marks an area that was never uploaded. The repository returns it without
        // calling deleteArea (deleteCalls stays 0) and only marks the local row deleted.
        val localOnly = area(-2, "local")
        AreaLocalDataSourceImpl(db, client).insertArea(localOnly, true)
        assertEquals(localOnly, repository.deleteAreaOnServer(localOnly))
        assertEquals(0, network.deleteCalls)
        assertTrue(repository.getAreaByUuid("local")!!.deleted)

        val gone = area(5, "gone")
        repository.saveAreas(listOf(gone))
        // Error code 1062 is absorbed: the call returns the area and the row is marked deleted as
        // if the server had deleted it.
        network.deleteError = BallyhooException(1062)
        assertEquals(gone, repository.deleteAreaOnServer(gone))
        assertTrue(repository.getAreaByUuid("gone")!!.deleted)

        val kept = area(6, "kept")
        repository.saveAreas(listOf(kept))
        // Any other code, here 100, is rethrown and the row stays not deleted. fail's
        // AssertionError is not a BallyhooException, so it escapes the catch.
        network.deleteError = BallyhooException(100)
        try {
            repository.deleteAreaOnServer(kept)
            fail("a server error other than not-found reaches the caller")
        } catch (e: BallyhooException) {
            assertFalse(repository.getAreaByUuid("kept")!!.deleted)
        }
    }

    @Test
    fun uploadOnUuidConflictRetriesUnderNewUuidAndDropsTheOldRow() = runBlocking {
        val pending = area(-1, "taken")
        AreaLocalDataSourceImpl(db, client).insertArea(pending, true)
        // One conflict: the first createArea throws code 2407, and the repository's retry under a
        // fresh uuid succeeds with server id 40.
        network.conflictsLeft = 1

        val saved = repository.uploadAreaToServer(pending)

        assertEquals(listOf("taken", saved.uuid), network.createdUuids)
        assertNotEquals("taken", saved.uuid)
        assertEquals(40, repository.getAreaByUuid(saved.uuid)!!.id)
        assertNull(repository.getAreaByUuid("taken"))
    }

    @Test
    fun createdAreaThatDoesNotDeserializeFailsTheCallInsteadOfHanging() {
        // The promise is resolved before anyone listens, so callbacks attached later run at once.
        val created = DeferredObject<Map<String, Any>, Throwable, Any>().resolve(mapOf("id" to 40L, "uuid" to "u"))
        val client = java.lang.reflect.Proxy.newProxyInstance(HLSmartPinsClient::class.java.classLoader,
            arrayOf(HLSmartPinsClient::class.java)) { _, _, _ -> created.promise() } as HLSmartPinsClient
        var result: Result<Area>? = null
        // startCoroutine runs on this thread until its first suspension. Because the promise is
        // already resolved, the continuation fires before it returns; a coroutine left waiting
        // would leave result null and make the !! throw.
        suspend { AreaNetworkDataSourceImpl(client).createArea(CreateAreaRequest("u", "Dock", 1.0, 2.0)) }
            .startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        assertTrue(result!!.isFailure)
    }

    class FakeAreaNetwork : AreaNetworkDataSource {
        var deleteCalls = 0
        var deleteError: BallyhooException? = null
        var conflictsLeft = 0
        val createdUuids = mutableListOf<String>()

        override suspend fun createArea(request: CreateAreaRequest): Area {
            createdUuids += request.uuid
            // Post-decrement: with conflictsLeft 1, the first call tests 1 > 0 and throws; the
            // second tests 0 > 0 and returns an area.
            if (conflictsLeft-- > 0) throw BallyhooException(2407)
            return Area(40, request.uuid, request.name, 7, request.positionLatitude, request.positionLongitude, false, Date(0), Date(1), null)
        }

        override suspend fun deleteArea(id: Int): Area {
            deleteCalls++
            throw deleteError ?: IllegalStateException("no server answer set")
        }

        override suspend fun updateArea(request: UpdateAreaRequest): Area = throw UnsupportedOperationException()
        override suspend fun getAreasListPaginated(limit: Int, after: Any?): AreasListPage = throw UnsupportedOperationException()
    }

    /**
     * A proxy that throws on any method; delegating to it with by gives an interface
     * implementation these tests must never call.
     */
    private inline fun <reified T : Any> unused(): T =
        java.lang.reflect.Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ ->
            throw UnsupportedOperationException()
        } as T
}
