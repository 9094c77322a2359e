/*
 * Keeps smart-pin areas and assets in step between a local store and the server. The create,
 * update and delete calls write the item locally with a true Boolean argument and queue a unique
 * WorkManager job named by the item's UUID. The OnServer and upload methods make the network call
 * and store the server's copy with that argument false. Reads, Flow queries and saves pass
 * straight to the local data sources, and page syncs pass straight to the network ones. A server
 * "not found" error becomes a local soft delete, and a UUID conflict on upload is retried with a
 * new UUID.
 */
package com.renvevex.lime.smartpins

import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager

import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAreaRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.CreateAssetRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAreaRequest
import com.renvevex.libballyhooj.client.models.requests.smartPins.UpdateAssetRequest
import com.renvevex.libballyhooj.exceptions.BallyhooException
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.smartpins.data.area.AreaLocalDataSource
import com.renvevex.lime.smartpins.data.area.AreaNetworkDataSource
import com.renvevex.lime.smartpins.data.area.AreasListPage
import com.renvevex.lime.smartpins.data.asset.AssetLocalDataSource
import com.renvevex.lime.smartpins.data.asset.AssetNetworkDataSource
import com.renvevex.lime.smartpins.data.asset.AssetsListPage
import com.renvevex.lime.smartpins.util.isCreatedOnServer
import com.renvevex.lime.smartpins.worker.AreaCUDWorker
import com.renvevex.lime.smartpins.worker.AssetCUDWorker

import java.util.Date

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

import timber.log.Timber

/**
 * Local sources hold the rows that reads and Flows come from, network sources make the server
 * calls, and workManager schedules the per-UUID worker jobs that follow each local change.
 */
class SmartPinsRepositoryImpl @Inject constructor(

    private val areaLocalDataSource: AreaLocalDataSource,
    private val assetLocalDataSource: AssetLocalDataSource,

    private val areaNetworkDataSource: AreaNetworkDataSource,
    private val assetNetworkDataSource: AssetNetworkDataSource,

    private val workManager: WorkManager

) : SmartPinsRepository {

    /**
     * Soft delete: the row stays, marked deleted with the current time, and is written with false
     * so it is not flagged for upload again; no job is queued, unlike in deleteArea.
     */
    private suspend fun deleteAreaLocally(area: Area) {
        areaLocalDataSource.insertArea(area.copy(
            deleted = true,
            deletedAt = Date()
        ), false)
    }

    /**
     * Asset form of the soft delete; the false fills the slot that transferAssetOnServer names
     * pendingServerUpload.
     */
    private suspend fun deleteAssetLocally(asset: Asset) {
        assetLocalDataSource.insertAsset(asset.copy(
            deleted = true,
            deletedAt = Date()
        ), false)
    }

    /**
     * The id comes from the local source and the !! throws if it returns null; siteId is stored as
     * enterpriseId, and insertedAt and updatedAt share one timestamp.
     */
    override suspend fun createArea(name: String, siteId: Int, latitude: Double, longitude: Double): Area {
        val now = Date()
        val area = Area(
            id = areaLocalDataSource.getAreaIdForInsert()!!,
            uuid = Area.generateUuid(),
            name = name,
            enterpriseId = siteId,
            positionLatitude = latitude,
            positionLongitude = longitude,
            deleted = false,
            insertedAt = now,
            updatedAt = now,
            deletedAt = null
        )
        // The job request below carries only the UUID, so the full area is stored before the job
        // is queued.
        areaLocalDataSource.insertArea(area, true)
        // A unique name plus REPLACE cancels any unfinished job already queued for this UUID. A
        // create followed by a quick update therefore leaves only the update's job.
        workManager.enqueueUniqueWork(
            area.uuid,
            ExistingWorkPolicy.REPLACE,
            AreaCUDWorker.createRequest(area.uuid)
        )
        return area
    }

    /**
     * New assets start with hasError false and no errorMessage; the id from getAssetIdForInsert is
     * used as returned.
     */
    override suspend fun createAsset(
        name: String,
        areaId: Int,
        latitude: Double,
        longitude: Double,
        description: String?,
        serialNumber: String?,
        modelNumber: String?
    ): Asset {
        val now = Date()
        val asset = Asset(
            id = assetLocalDataSource.getAssetIdForInsert(),
            uuid = Asset.generateUuid(),
            name = name,
            areaId = areaId,
            positionLatitude = latitude,
            positionLongitude = longitude,
            description = description,
            serialNumber = serialNumber,
            modelNumber = modelNumber,
            hasError = false,
            errorMessage = null,
            deleted = false,
            insertedAt = now,
            lastUpdate = now,
            deletedAt = null
        )
        // The true is pendingServerUpload, so the row is flagged until an upload stores the server
        // copy with false.
        assetLocalDataSource.insertAsset(asset, true)
        workManager.enqueueUniqueWork(
            asset.uuid,
            ExistingWorkPolicy.REPLACE,
            AssetCUDWorker.createRequest(asset.uuid)
        )
        return asset
    }

    /**
     * Marks the area deleted locally but flagged true, and replaces any queued job for its UUID
     * with a new one.
     */
    override suspend fun deleteArea(area: Area) {
        val now = Date()
        areaLocalDataSource.insertArea(area.copy(
            deleted = true,
            deletedAt = now
        ), true)
        workManager.enqueueUniqueWork(
            area.uuid,
            ExistingWorkPolicy.REPLACE,
            AreaCUDWorker.createRequest(area.uuid)
        )
    }

    /**
     * Has three outcomes. An area never created on the server is soft-deleted and returned.
     * Otherwise the server delete runs: a "not found" error counts as success and returns the
     * input. Any other BallyhooException is rethrown and leaves the local row unchanged.
     */
    override suspend fun deleteAreaOnServer(area: Area): Area? {
        if (!area.isCreatedOnServer()) {
            deleteAreaLocally(area)
            return area
        } else {
            // The result may be null, because the network call's result is returned as is.
            val result = try {
                areaNetworkDataSource.deleteArea(area.id)
            } catch (e: BallyhooException) {
                if (BallyhooExceptionDB.isNotFoundException(e)) {
                    Timber.d("Trying to delete area not present on server -> drop it locally and call success")
                    area
                } else {
                    throw e
                }
            }
            // Reached only after a successful call or a "not found" error, so a rethrown error
            // never soft-deletes the row.
            deleteAreaLocally(area)
            return result
        }
    }

    /**
     * Same pattern as deleteArea: flagged soft delete, then a replacing job under the asset's
     * UUID.
     */
    override suspend fun deleteAsset(asset: Asset) {
        assetLocalDataSource.insertAsset(asset.copy(
            deleted = true,
            deletedAt = Date()
        ), true)
        workManager.enqueueUniqueWork(
            asset.uuid,
            ExistingWorkPolicy.REPLACE,
            AssetCUDWorker.createRequest(asset.uuid)
        )
    }

    /**
     * Asset form of deleteAreaOnServer; the server delete needs both the area id and the asset id.
     */
    override suspend fun deleteAssetOnServer(asset: Asset): Asset? {
        if (!asset.isCreatedOnServer()) {
            deleteAssetLocally(asset)
            return asset
        } else {
            val result = try {
                assetNetworkDataSource.deleteAsset(asset.areaId, asset.id)
            } catch (e: BallyhooException) {
                if (BallyhooExceptionDB.isNotFoundException(e)) {
                    Timber.d("Trying to delete asset not present on server -> drop it locally and call success")
                    asset
                } else {
                    throw e
                }
            }
            deleteAssetLocally(asset)
            return result
        }
    }

    /**
     * Each of the local reads below passes straight through with no filtering or mapping here.
     */
    override fun getAreaAssets(areaId: Int): Flow<List<Asset>> {
        return assetLocalDataSource.getAreaAssets(areaId)
    }

    override suspend fun getAreaByUuid(areaUuid: String): Area? {
        return areaLocalDataSource.getAreaByUuid(areaUuid)
    }

    override suspend fun getAssetByUuid(assetUuid: String): Asset? {
        return assetLocalDataSource.getAssetByUuid(assetUuid)
    }

    override fun getAvailableAreas(): Flow<List<Area>> {
        return areaLocalDataSource.getAreas()
    }

    override suspend fun getAreaById(areaId: Int): Area? {
        return areaLocalDataSource.getAreaById(areaId)
    }

    /**
     * Selection among the given ids is left to the local source.
     */
    override suspend fun getOldestSyncedAreaFromList(areaIds: List<Int>): Area? {
        return areaLocalDataSource.getOldestSyncedAreaFromList(areaIds)
    }

    override suspend fun getOldestSyncedAssetFromList(assetIds: List<Int>): Asset? {
        return assetLocalDataSource.getOldestSyncedAssetFromList(assetIds)
    }

    override suspend fun isAssetPendingAreaTransfer(assetUuid: String): Boolean {
        return assetLocalDataSource.isAssetPendingAreaTransfer(assetUuid)
    }

    override fun queryAssetByUuid(assetUuid: String): Flow<Asset?> {
        return assetLocalDataSource.queryAssetByUuid(assetUuid)
    }

    override fun queryLocalAreaByUuid(areaUuid: String): Flow<Area?> {
        return areaLocalDataSource.queryAreaByUuid(areaUuid)
    }

    /**
     * Stores the list in one call with no pending flag argument, unlike the single-item inserts.
     */
    override suspend fun saveAreas(areas: List<Area>) {
        areaLocalDataSource.insertAreas(areas)
    }
    
    override suspend fun saveAssets(assetsList: List<Asset>) {
        assetLocalDataSource.insertAssets(assetsList)
    }

    override fun searchAreaAssets(areaId: Int, query: String): Flow<List<Asset>> {
        return assetLocalDataSource.searchAreaAssets(areaId, query)
    }

    /**
     * Fetches one page with an opaque cursor and does not store it; storing is a separate call to
     * saveAreas or saveAssets.
     */
    override suspend fun syncAreasPage(
        limit: Int,
        cursor: Any?
    ): AreasListPage? {
        return areaNetworkDataSource.getAreasListPaginated(limit, cursor)
    }

    override suspend fun syncAssetsPage(
        limit: Int,
        cursor: Any?
    ): AssetsListPage? {
        return assetNetworkDataSource.getAssetsListPaginated(limit, cursor)
    }

    /**
     * On success the server copy replaces the local row. On "not found" the asset is soft-deleted
     * locally and the input is returned. Other errors are rethrown.
     */
    override suspend fun transferAssetOnServer(
        asset: Asset,
        receiverAreaId: Int
    ): Asset {
        return try {
            // The !! throws if the network source returns no asset.
            val serverTransferredAsset = assetNetworkDataSource
                .transferAsset(
                    asset.id,
                    receiverAreaId
                )!!
            // The server result is stored with pendingServerUpload false and pendingAreaTransfer false, since
            // the transfer is already confirmed remotely.
            assetLocalDataSource.insertAsset(
                asset = serverTransferredAsset,
                pendingServerUpload = false,
                pendingAreaTransfer = false
            )
            serverTransferredAsset
        } catch (e: BallyhooException) {
            if (BallyhooExceptionDB.isNotFoundException(e)) {
                Timber.d("Trying to transfer asset not present on server anymore -> delete it locally")
                deleteAssetLocally(asset)
            } else {
                throw e
            }
            // Reached only for "not found", since every other error is rethrown above; the
            // returned value is the input, not the deleted copy.
            asset
        }
    }

    /**
     * Stores the area exactly as passed, with no timestamps set here, flagged true, and replaces
     * any queued job for its UUID.
     */
    override suspend fun updateArea(area: Area) {
        areaLocalDataSource.insertArea(area, true)
        workManager.enqueueUniqueWork(
            area.uuid,
            ExistingWorkPolicy.REPLACE,
            AreaCUDWorker.createRequest(area.uuid)
        )
    }

    /**
     * Sends only id, name and position; on success the server copy is stored unflagged, and on
     * "not found" the area is soft-deleted and the input returned.
     */
    override suspend fun updateAreaOnServer(area: Area): Area {
        return try {
            val serverUpdatedArea = areaNetworkDataSource
                .updateArea(
                    UpdateAreaRequest(
                        area.id,
                        area.name,
                        area.positionLatitude,
                        area.positionLongitude
                    )
                )!!
            areaLocalDataSource.insertArea(serverUpdatedArea, false)
            serverUpdatedArea
        } catch (e: BallyhooException) {
            if (BallyhooExceptionDB.isNotFoundException(e)) {
                Timber.d("Trying to update area not present on server anymore -> delete it locally")
                deleteAreaLocally(area)
            } else {
                throw e
            }
            area
        }
    }

    /**
     * isAreaChanged fills the third slot, which transferAssetOnServer names pendingAreaTransfer.
     */
    override suspend fun updateAsset(asset: Asset, isAreaChanged: Boolean) {
        assetLocalDataSource.insertAsset(asset, true, isAreaChanged)
        workManager.enqueueUniqueWork(
            asset.uuid,
            ExistingWorkPolicy.REPLACE,
            AssetCUDWorker.createRequest(asset.uuid)
        )
    }

    /**
     * The request carries areaId and id plus every editable field, including the error state.
     */
    override suspend fun updateAssetOnServer(asset: Asset): Asset {
        return try {
            val serverUpdatedAsset = assetNetworkDataSource
                .updateAsset(
                    UpdateAssetRequest(
                        asset.areaId,
                        asset.id,
                        asset.name,
                        asset.positionLatitude,
                        asset.positionLongitude,
                        asset.description,
                        asset.serialNumber,
                        asset.modelNumber,
                        asset.hasError,
                        asset.errorMessage
                    )
                )!!
            // Only two arguments are passed, so the area-transfer slot takes whatever default
            // insertAsset declares.
            assetLocalDataSource.insertAsset(serverUpdatedAsset, false)
            serverUpdatedAsset
        } catch (e: BallyhooException) {
            if (BallyhooExceptionDB.isNotFoundException(e)) {
                Timber.d("Trying to update asset not present on server anymore -> delete it locally")
                deleteAssetLocally(asset)
            } else {
                throw e
            }
            asset
        }
    }

    /**
     * Creates the area on the server by UUID, name and position; no local id or enterpriseId is
     * sent. The server copy is then stored unflagged.
     */
    override suspend fun uploadAreaToServer(area: Area): Area {
        return try {
            val savedArea = areaNetworkDataSource.createArea(
                CreateAreaRequest(
                    area.uuid,
                    area.name,
                    area.positionLatitude,
                    area.positionLongitude
                )
            )!!
            areaLocalDataSource.insertArea(savedArea, false)
            savedArea
        } catch (e: BallyhooException) {
            // On a UUID conflict the area is retried under a new UUID, and each further conflict
            // recurses again. The old row is deleted only after a retry succeeds. For example,
            // UUID A conflicts, the copy with UUID B uploads and is stored, and only then is the
            // row for A removed. If the retry throws, the old row stays.
            if (BallyhooExceptionDB.isUuidConflictException(e)) {
                Timber.d("Area UUID has a conflict on server -> generate a new UUID and retry")
                val areaWithNewUuid = area.copy(uuid = Area.generateUuid())
                val savedArea = uploadAreaToServer(areaWithNewUuid)
                areaLocalDataSource.deleteArea(area)
                savedArea
            } else {
                throw e
            }
        }
    }

    /**
     * Asset form of uploadAreaToServer, sending the area id and UUID with the editable fields.
     */
    override suspend fun uploadAssetToServer(asset: Asset): Asset {
        return try {
            val savedAsset = assetNetworkDataSource.createAsset(
                CreateAssetRequest(
                    asset.areaId,
                    asset.uuid,
                    asset.name,
                    asset.positionLatitude,
                    asset.positionLongitude,
                    asset.description,
                    asset.serialNumber,
                    asset.modelNumber,
                    asset.hasError,
                    asset.errorMessage
                )
            )!!
            assetLocalDataSource.insertAsset(savedAsset, false)
            savedAsset
        } catch (e: BallyhooException) {
            // Same conflict handling as for areas: upload a copy with a new UUID first, then
            // delete the original local row.
            if (BallyhooExceptionDB.isUuidConflictException(e)) {
                Timber.d("Asset UUID has a conflict on server -> generate a new UUID and retry")
                val assetWithNewUuid = asset.copy(uuid = Asset.generateUuid())
                val savedAsset = uploadAssetToServer(assetWithNewUuid)
                assetLocalDataSource.deleteAsset(asset)
                savedAsset
            } else {
                throw e
            }
        }
    }
}
