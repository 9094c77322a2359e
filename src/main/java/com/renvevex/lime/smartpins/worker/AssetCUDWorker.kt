/*
 * Syncs one locally stored asset with the server as WorkManager background work, identified by a
 * uuid passed in the input data. doWork loads the asset from the repository, fails if it is
 * missing, retries while its area id is negative, then picks delete, update or create from
 * isDeleted and isCreatedOnServer. Delete and update first call checkAssetAreaTransfer, which
 * performs any pending area transfer on the server before the main call. createRequest builds the
 * request that carries the uuid, and the assisted Factory supplies context and params while the
 * repository is injected.
 */
package com.renvevex.lime.smartpins.worker

import android.content.Context
import android.os.Build
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkerParameters
import com.renvevex.lime.smartpins.Asset
import com.renvevex.lime.smartpins.SmartPinsRepository
import com.renvevex.lime.smartpins.util.isCreatedOnServer
import com.renvevex.lime.smartpins.util.isDeleted
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import timber.log.Timber

/** handle creating, updating and deleting an asset */
class AssetCUDWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val repository: SmartPinsRepository,
) : CoroutineWorker(appContext, workerParams) {

    /** backend operation to create asset */
    private suspend fun handleCreateAsset(assetStub: Asset): Result {

        // Any exception from the upload returns retry, so WorkManager runs the work again later;
        // create has no area-transfer step.
        try {
            Timber.d("handleCreateAsset: $assetStub")
            repository.uploadAssetToServer(assetStub)
        } catch (e: Exception) {
            Timber.d(e, "Failed to create asset on server")
            return Result.retry()
        }

        try {
            Timber.d("Asset was created and synced with server")
            return Result.success()
        } catch (e: Exception) {
            Timber.d(e, "Failed to create asset on server")
            return Result.retry()
        }
    }

    /**
     * Only an explicit true triggers a transfer, so a null answer counts as no transfer; the
     * target is the asset's current areaId, and exceptions propagate to the caller's catch.
     */
    private suspend fun checkAssetAreaTransfer(asset: Asset) {
        val assetNeedsTransfer = repository.isAssetPendingAreaTransfer(asset.uuid)
        Timber.d("Asset $asset needs transfer: $assetNeedsTransfer")
        if (assetNeedsTransfer == true) {
            val transferredAsset = repository.transferAssetOnServer(asset, asset.areaId)
            Timber.d("Transferred asset area: $transferredAsset")
        }
    }

    /**
     * Unlike create and update, any exception here returns failure, so a failed delete is not run
     * again.
     */
    private suspend fun handleDeleteAsset(asset: Asset): Result {

        try {
            Timber.d("handleDeleteAsset: $asset")
            // The transfer runs first; if it throws, the delete is never attempted and the work
            // fails.
            checkAssetAreaTransfer(asset)
            repository.deleteAssetOnServer(asset)
        } catch (e: Exception) {
            Timber.d(e, "Failed to delete asset on server")
            return Result.failure()
        }

        try {
            Timber.d("Asset was deleted in server")
            return Result.success()
        } catch (e: Exception) {
            Timber.d(e, "Failed to delete asset on server")
            return Result.failure()
        }
    }

    /** complete data transfer if necessary then backend operation to update asset */
    private suspend fun handleUpdateAsset(asset: Asset): Result {

        try {
            Timber.d("handleUpdateAsset: $asset")
            // If the transfer throws, the update is skipped and the work retries.
            checkAssetAreaTransfer(asset)
            repository.updateAssetOnServer(asset)
        } catch (e: Exception) {
            Timber.d(e, "Failed to update asset on server")
            return Result.retry()
        }

        try {
            Timber.d("Asset was synced with server")
            return Result.success()
        } catch (e: Exception) {
            Timber.d(e, "Failed to update asset on server")
            return Result.retry()
        }
    }

    override suspend fun doWork(): Result {

        // A missing input key falls through as an empty uuid to the same lookup.
        val assetUuid = inputData.getString(ARG_ASSET_UUID) ?: ""
        Timber.d("Start handling CUD operation for asset uuid: $assetUuid")
        val asset = repository.getAssetByUuid(assetUuid)
        // Failure is final for this request; WorkManager will not run it again.
        if (asset == null) {
            Timber.d(
                "Asset with this uuid not found - might've been deleted from local DB by some other means"
            )
            return Result.failure()
        }

        // A negative id marks an area not yet known to the server, e.g. areaId -1 retries, while 0
        // proceeds.
        if (asset.areaId < 0) {
            Timber.d("Asset area(id=${asset.areaId} is not yet synced with server -> retry later")
            return Result.retry()
        }

        // The deletion check comes first, so a deleted asset takes the delete path even if it was
        // never created on the server.
        return if (asset.isDeleted())
            handleDeleteAsset(asset)
        else {
            if (asset.isCreatedOnServer())
                handleUpdateAsset(asset)
            else
                handleCreateAsset(asset)
        }
    }

    @AssistedFactory
    interface Factory {
        fun create(appContext: Context, workerParams: WorkerParameters): AssetCUDWorker
    }

    companion object {

        /**
         * The same key is written by createRequest and read by doWork, so both must agree.
         */
        private const val ARG_ASSET_UUID = "asset_uuid"

        /** build a CUD work request for the asset with the given uuid */
        fun createRequest(assetUuid: String): OneTimeWorkRequest {

            // The work does not start until a network connection is available.
            val requiredNetworkCond =
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val builder = OneTimeWorkRequestBuilder<AssetCUDWorker>()
                .setInputData(Data.Builder().putString(ARG_ASSET_UUID, assetUuid).build())
                .setConstraints(requiredNetworkCond)
            // Expedited work is requested only on API 31 and up; if the expedited quota is used
            // up, it runs as ordinary work.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }
            return builder.build()
        }
    }
}
