/*
 * Declares the local asset store contract: suspend functions write, delete or read once, while the
 * non-suspending ones return Flows that callers collect for changing results.
 */
package com.renvevex.lime.smartpins.data.asset

import com.renvevex.lime.smartpins.Asset
import kotlinx.coroutines.flow.Flow

interface AssetLocalDataSource {
    /**
     * pendingAreaTransfer defaults to false, so callers that omit it store the asset as not pending.
     */
    suspend fun insertAsset(asset: Asset, pendingServerUpload: Boolean, pendingAreaTransfer: Boolean = false)
    /**
     * Unlike insertAsset, this takes no pending flags, so a batch cannot be marked pending through
     * it.
     */
    suspend fun insertAssets(assets: List<Asset>)
    suspend fun getAssetIdForInsert(): Int
    fun getAreaAssets(areaId: Int): Flow<List<Asset>>
    fun searchAreaAssets(areaId: Int, query: String): Flow<List<Asset>>
    fun queryAssetByUuid(assetUuid: String): Flow<Asset?>
    suspend fun getAssetByUuid(assetUuid: String): Asset?
    suspend fun deleteAsset(asset: Asset)

    suspend fun getOldestSyncedAssetFromList(serverAssetIds: List<Int>): Asset?

    suspend fun isAssetPendingAreaTransfer(assetUuid: String): Boolean
}
