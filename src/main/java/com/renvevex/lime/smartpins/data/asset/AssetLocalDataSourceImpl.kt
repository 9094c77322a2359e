/*
 * Stores and reads assets in the local database, converting between Asset and database entities
 * through AssetMapper. Flow reads map each emission to domain objects, while one-shot reads and
 * writes run on Dispatchers.IO. Both write entry points go through handleAssetsInsert, which works
 * inside one transaction and chooses per asset among a full write, a brief error update or
 * skipping, based on rows already pending server upload or area transfer.
 */
package com.renvevex.lime.smartpins.data.asset

import com.renvevex.lime.data.database.AppDatabase
import com.renvevex.lime.smartpins.Asset
import com.renvevex.lime.smartpins.util.isDeleted
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import timber.log.Timber

class AssetLocalDataSourceImpl @Inject constructor(
    private val database: AppDatabase
) : AssetLocalDataSource {

    /**
     * Inserts or updates new [assets] to database.
     * @param assets list of assets
     * @param insert true if we need to insert asset, false if we need to update existing asset
     * @param pendingServerUpload true if we need to insert this asset to server
     * @param pendingServerTransfer true if this asset is pending area transfer
     * */
    private fun handleAssetsInsert(assets: List<Asset>, insert: Boolean, pendingServerUpload: Boolean, pendingServerTransfer: Boolean = false) {
        database.runInTransaction {
            val assetsToInsert = ArrayList<Asset>()
            val errorAssets = ArrayList<Asset>()
            val assetDao = database.assetDao()

            // Looked up before any write so that transfer state already stored for these ids can
            // be kept or honoured below.
            val assetsPendingTransfer = assetDao.getAssetsPendingAreaTransferFromList(assets.map { it.id }).map { it.id }

            // A local change awaiting upload is written in full for every asset; otherwise the
            // incoming data must not overwrite rows with local pending work.
            if (pendingServerUpload) {
                assetsToInsert.addAll(assets)
            } else {
                val assetIdsPendingServerUpload = assetDao.getAssetsPendingServerUploadFromList(assets.map { it.id }).map { it.id }
                assets.forEach { asset ->
                    if (asset.isDeleted()) {
                        // Deleted assets are always written, whatever their pending state.
                        assetsToInsert.add(asset)
                    } else {
                        if (assetsPendingTransfer.contains(asset.id)) {
                            // Pending transfer is checked before pending upload, so such an asset
                            // is neither written nor stored as an error update.
                            Timber.d("Asset is pending area transfer -> ignore update")
                        } else if (assetIdsPendingServerUpload.contains(asset.id))
                        // asset still waiting for server upload -> store as brief error update
                            errorAssets.add(asset)
                        else
                            assetsToInsert.add(asset)
                    }
                }
            }


            assetDao.insertAll(assetsToInsert.map {
                // The transfer flag survives a local upload: with pendingServerUpload true,
                // pendingServerTransfer false and the id already pending transfer, the entity is
                // still marked pending transfer.
                AssetMapper.toDatabaseEntity(it, insert, pendingServerUpload, pendingServerTransfer || (pendingServerUpload && it.id in assetsPendingTransfer))
            })

            // Assets still awaiting upload get only a brief error entity instead of their full
            // data.
            assetDao.insertBriefAll(errorAssets.map {
                AssetMapper.toBriefErrorUpdateDatabaseEntity(it, insert)
            })
        }
    }

    /**
     * Doubles embedded quotes, quotes the whole text and adds wildcards on both sides, so ab"c
     * becomes *"ab""c"*.
     */
    private fun sanitizeFullTextSearchQuery(query: String): String =
        "*\"" + query.replace(Regex.fromLiteral("\""), "\"\"") + "\"*"

    override fun getAreaAssets(areaId: Int): Flow<List<Asset>> =
        database.assetDao().getAreaAssets(areaId).map { assets ->
            assets.map(AssetMapper::fromDatabaseEntity)
        }

    override fun searchAreaAssets(areaId: Int, query: String): Flow<List<Asset>> =
        database.assetDao().searchAreaAssets(areaId, query, sanitizeFullTextSearchQuery(query)).map { assets ->
            assets.map(AssetMapper::fromDatabaseEntity)
        }

    override fun queryAssetByUuid(uuid: String): Flow<Asset?> =
        database.assetDao().queryAssetByUuid(uuid).map {
            // Only the first row is used when several match.
            if (it.isEmpty()) null else AssetMapper.fromDatabaseEntity(it.first())
        }

    override suspend fun getAssetByUuid(uuid: String): Asset? =
        withContext(Dispatchers.IO) {
            database.assetDao().getAssetByUuid(uuid)?.let { asset ->
                AssetMapper.fromDatabaseEntity(asset)
            }
        }

    override suspend fun isAssetPendingAreaTransfer(assetUuid: String): Boolean =
        withContext(Dispatchers.IO) {
            // A missing row counts as not pending.
            database.assetDao().getAssetByUuid(assetUuid)?.pendingServerTransfer ?: false
        }

    override suspend fun getOldestSyncedAssetFromList(ids: List<Int>): Asset? =
        withContext(Dispatchers.IO) {
            database.assetDao().getOldestSyncedAssetFromList(ids)?.let { AssetMapper.fromDatabaseEntity(it) }
        }

    override suspend fun getAssetIdForInsert(): Int =
        withContext(Dispatchers.IO) {
            // Only the first emission is read; no emission yields 0.
            val minId = database.assetDao().getMinAssetId().firstOrNull() ?: 0
            // Local ids stay negative and below every existing id: minimum 5 gives -1, minimum -3
            // gives -4, and 0 gives -1.
            if (minId > 0) -1 else minId - 1
        }

    override suspend fun insertAsset(asset: Asset, pendingServerUpload: Boolean, pendingAreaTransfer: Boolean) =
        withContext(Dispatchers.IO) {
            handleAssetsInsert(listOf(asset), insert = false, pendingServerUpload = pendingServerUpload, pendingServerTransfer = pendingAreaTransfer)
        }

    override suspend fun insertAssets(assets: List<Asset>) =
        withContext(Dispatchers.IO) {
            // Batch writes use pendingServerUpload false, so rows with pending upload or transfer
            // are protected.
            handleAssetsInsert(assets, insert = true, pendingServerUpload = false)
        }

    override suspend fun deleteAsset(asset: Asset) {
        // Rows are matched by uuid alone.
        database.assetDao().deleteAssetsByUuids(listOf(asset.uuid))
    }
}
