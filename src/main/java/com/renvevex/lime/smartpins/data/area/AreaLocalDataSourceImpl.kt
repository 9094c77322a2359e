/*
 * Reads and writes areas in the local database, converting between database entities and the Area
 * model through AreaMapper. Suspend reads and writes switch to Dispatchers.IO, while
 * queryAreaByUuid and getAreas return flows that re-emit as the stored data changes. Both insert
 * entry points go through handleAreasInsert, which writes in one transaction and drops non-deleted
 * areas still awaiting upload unless the caller marks the batch as pending. getAreaIdForInsert
 * supplies negative ids for locally created areas.
 */
package com.renvevex.lime.smartpins.data.area

import androidx.lifecycle.asFlow
import com.renvevex.lime.data.database.AppDatabase
import com.renvevex.lime.hlsdk.client.HLUserClient
import com.renvevex.lime.smartpins.Area
import com.renvevex.lime.smartpins.util.isDeleted
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import timber.log.Timber
import javax.inject.Inject

class AreaLocalDataSourceImpl @Inject constructor(
    private val database: AppDatabase,
    private val client: HLUserClient
) : AreaLocalDataSource {

    override suspend fun getAreaById(id: Int): Area? {
        return withContext(Dispatchers.IO) {
            database.areaDao().getAreaById(id)?.let { AreaMapper.fromDatabaseEntity(it) }
        }
    }

    override suspend fun getAreaByUuid(uuid: String): Area? {
        return withContext(Dispatchers.IO) {
            database.areaDao().getAreaByUuid(uuid)?.let { AreaMapper.fromDatabaseEntity(it) }
        }
    }

    override suspend fun getOldestSyncedAreaFromList(ids: List<Int>): Area? {
        return withContext(Dispatchers.IO) {
            database.areaDao().getOldestSyncedAreaFromList(ids)
                ?.let { AreaMapper.fromDatabaseEntity(it) }
        }
    }

    /**
     * Unlike the other suspend methods, this does not switch to Dispatchers.IO, so it runs in the
     * caller's context.
     */
    override suspend fun deleteArea(area: Area) {
        database.areaDao().deleteAreasByUuids(listOf(area.uuid))
    }

    override suspend fun insertArea(area: Area, pendingServerUpload: Boolean) {
        withContext(Dispatchers.IO) {
            // A local insert is stored as not synced, and as dirty only when pendingServerUpload
            // is true.
            handleAreasInsert(listOf(area), false, pendingServerUpload)
        }
    }

    override suspend fun insertAreas(areas: List<Area>) {
        withContext(Dispatchers.IO) {
            // A server batch is stored as synced and not dirty.
            handleAreasInsert(areas, insertFromServer = true, pendingServerUpload = false)
        }
    }

    override fun queryAreaByUuid(uuid: String): Flow<Area?> {
        return database.areaDao().queryAreaByUuid(uuid).map { entity ->
            entity?.let { AreaMapper.fromDatabaseEntity(it) }
        }
    }

    override fun getAreas(): Flow<List<Area>> {
        // flatMapLatest drops the previous enterprise's query and subscribes anew whenever the
        // current enterprise id changes.
        return client.getCurrentEnterpriseId().asFlow().flatMapLatest { enterpriseId ->
            database.areaDao()
                .getAreas(enterpriseId)
                .map { list -> list.map { AreaMapper.fromDatabaseEntity(it) } }
        }
    }

    override suspend fun getAreaIdForInsert(): Int {
        return withContext(Dispatchers.IO) {
            val currentMinId = database.areaDao().getMinAreaId().firstOrNull() ?: 0
            // For example, a minimum id of 5 yields -1, a missing or zero minimum yields -1, and a
            // minimum of -3 yields -4.
            if (currentMinId > 0) -1 else (currentMinId - 1)
        }
    }

    private fun handleAreasInsert(
        areas: List<Area>,
        insertFromServer: Boolean,
        pendingServerUpload: Boolean
    ) {
        // The pending-upload lookup and the insert run in one transaction, so the filter and the
        // write see the same rows.
        database.runInTransaction {
            val areasToBeInserted = mutableListOf<Area>()
            // A batch marked pending is written as is, with no filtering.
            if (pendingServerUpload) {
                areasToBeInserted.addAll(areas)
            } else {
                // Areas still pending upload to the server keep their local state
                val areasPendingUploadIds = database.areaDao()
                    .getAreasPendingServerUploadFromList(areas.map { it.id })
                    .map { it.id }

                for (area in areas) {
                    // Deleted areas are written even when they are pending upload.
                    if (area.isDeleted()) {
                        areasToBeInserted.add(area)

                    } else if (areasPendingUploadIds.contains(area.id)) {
                        Timber.d("Area $area is pending upload to server -> ignore update")

                    } else {
                        areasToBeInserted.add(area)
                    }
                }
            }

            database.areaDao().insertAll(areasToBeInserted.map {
                AreaMapper.toDatabaseEntity(
                    it,
                    isSynced = insertFromServer,
                    isDirty = pendingServerUpload
                )
            })
        }
    }
}
