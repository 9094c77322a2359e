package com.renvevex.lime.smartpins.data

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.renvevex.lime.data.database.AppDatabase
import com.renvevex.lime.data.database.entities.smartPins.area.AreaDbEntity
import com.renvevex.lime.smartpins.Asset
import com.renvevex.lime.smartpins.data.asset.AssetLocalDataSourceImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SmartPinsLocalStoreTest {
    private lateinit var db: AppDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java)
            .allowMainThreadQueries()
            .build()
    }

    @After
    fun close() = db.close()

    private fun area(id: Int, name: String, enterpriseId: Int, updated: Long, pendingUpload: Boolean = false) =
        AreaDbEntity("area-$id", id, name, enterpriseId, 1.0, 2.0, false, Date(0), Date(updated), null, true, pendingUpload)

    private fun asset(id: Int, name: String, description: String?, hasError: Boolean = false, errorMessage: String? = null) =
        Asset(id, "asset-$id", name, 1, 1.0, 2.0, description, null, null, hasError, errorMessage, false, Date(0), Date(id * 1000L), null)

    @Test
    fun areasAreListedPerEnterpriseNewestFirstAndPendingOnesFound() = runBlocking {
        val dao = db.areaDao()
        dao.insertAll(listOf(area(1, "Dock", 7, 100), area(2, "Yard", 7, 200, pendingUpload = true), area(3, "Other", 8, 300)))

        assertEquals(listOf("Yard", "Dock"), dao.getAreas(7).first().map { it.name })
        assertEquals(listOf(2), dao.getAreasPendingServerUploadFromList(listOf(1, 2, 3)).map { it.id })
        assertEquals(2, dao.getOldestSyncedAreaFromList(listOf(2, 3))?.id)
        assertEquals(1, dao.getMinAreaId().first())

        dao.deleteAreasByUuids(listOf("area-1"))
        assertNull(dao.getAreaById(1))
        assertEquals("Yard", dao.getAreaByUuid("area-2")?.name)
    }

    @Test
    fun serverUpdateOfAssetPendingUploadKeepsLocalFieldsAndTakesItsError() = runBlocking {
        db.areaDao().insertAll(listOf(area(1, "Dock", 7, 100)))
        val source = AssetLocalDataSourceImpl(db)
        source.insertAsset(asset(5, "Pump", "local"), pendingServerUpload = true, pendingAreaTransfer = false)

        source.insertAssets(listOf(asset(5, "Server name", "server", hasError = true, errorMessage = "Broken")))

        val stored = source.getAssetByUuid("asset-5")!!
        assertEquals("Pump", stored.name)
        assertEquals("local", stored.description)
        assertTrue(stored.hasError)
        assertEquals("Broken", stored.errorMessage)
    }

    @Test
    fun searchMatchesNameTextOrIndexedDescriptionWord() = runBlocking {
        db.areaDao().insertAll(listOf(area(1, "Dock", 7, 100)))
        val source = AssetLocalDataSourceImpl(db)
        source.insertAssets(listOf(asset(1, "Pump A", "hydraulic unit"), asset(2, "Valve", "steam line")))

        assertEquals(listOf("asset-1"), source.searchAreaAssets(1, "pump").first().map { it.uuid })
        assertEquals(listOf("asset-2"), source.searchAreaAssets(1, "steam").first().map { it.uuid })
        assertEquals(listOf("asset-2", "asset-1"), source.getAreaAssets(1).first().map { it.uuid })
    }
}
