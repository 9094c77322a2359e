/*
 * Pulls smart pin areas and then assets from the server page by page through SmartPinsRepository,
 * saves each page, and reports success only when both passes reach their end. Each pass re-reads
 * the workspace id from HLUserClient on every loop, and a change of workspace restarts paging from
 * the first page. A per-workspace flag in the settings holders is set false when a pass starts and
 * true only when it finishes, so an interrupted pass makes the next run page through everything.
 * The companion builds a network-bound one-time request and a per-workspace work name, and Factory
 * lets dependency injection create the worker.
 */
package com.renvevex.lime.smartpins.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.renvevex.lime.hlsdk.client.HLUserClient
import com.renvevex.lime.smartpins.SmartPinsRepository
import com.renvevex.lime.smartpins.util.AreaSettingsHolder
import com.renvevex.lime.smartpins.util.AssetSettingsHolder
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Worker synchronizes all assets and areas. Sync iterates over all pages of assets and areas and saves them to DB.
 */
class SyncSmartPinsWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val smartPinsRepository: SmartPinsRepository,
    private val hlUserClient: HLUserClient,
    private val areasSettingsHolder: AreaSettingsHolder,
    private val assetsSettingsHolder: AssetSettingsHolder,
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Synchronizes all areas from server. Iterates over all pages till an area was already synced before or till the end of a list.
     */
    private suspend fun syncAreas(): Boolean {
        Timber.d("Start syncing all smart pins areas")
        // These variables carry paging state across loops; because lastPageWsId starts null, the
        // first loop always takes the new-workspace branch.
        var lastPageWsId: Int? = null
        var lastPageLastCursor: String? = null
        var lastUpdateSucceeded = false

        do {
            // Read again on every loop so that a workspace switch in the middle of a sync restarts
            // paging for the new workspace.
            val workspaceId = hlUserClient.workspaceId
            val after: String?

            if (lastPageWsId != null && workspaceId == lastPageWsId) {
                after = lastPageLastCursor
            } else {
                // New workspace: start from the first page and mark the sync as incomplete
                after = null

                lastPageWsId = hlUserClient.workspaceId
                // The old result must be read before it is overwritten with false, or this check
                // would always see false.
                lastUpdateSucceeded =
                    areasSettingsHolder.getLastUpdateResult(lastPageWsId) == true
                areasSettingsHolder.setLastUpdateResult(lastPageWsId, false)
            }

            // Any exception ends the pass with false, leaving the stored flag false so the next
            // run does a full pass.
            val page = try {
                smartPinsRepository.syncAreasPage(
                    PAGE_SIZE,
                    after,
                )!!
            } catch (e: Exception) {
                Timber.e(e)
                return false
            }
            lastPageLastCursor = page.after
            val savedAreaId = page.items.map { it.id }
            // The repository's pick among the page ids is compared by updatedAt with the fresh
            // copy of the same id; for example, a stored area whose updatedAt equals the one in
            // this page marks the page as unchanged.
            val oldestKnownArea = smartPinsRepository.getOldestSyncedAreaFromList(
                savedAreaId
            )
            val oldestFreshArea = page.items.find {
                it.id == oldestKnownArea?.id
            }
            val lastPageTotalCountNotChanged = oldestKnownArea != null && oldestFreshArea != null &&
                oldestKnownArea.updatedAt == oldestFreshArea.updatedAt

            // Saved before the next-page decision, so the page that ends the loop is stored too.
            smartPinsRepository.saveAreas(page.items)

            // An unchanged page stops the sync only if the previous sync was completed
            val isNextPageNeeded = if (lastUpdateSucceeded) {
                (lastPageLastCursor?.isEmpty() == false) && !lastPageTotalCountNotChanged
            } else {
                // After an incomplete previous sync, paging follows the cursor until it is null or
                // empty, ignoring unchanged pages.
                lastPageLastCursor?.isEmpty() == false
            }

            Timber.d("Synced page: next page request is needed: $isNextPageNeeded")
        } while (isNextPageNeeded)

        // Reached only when the loop ends without an exception, and then marks the workspace of
        // the last fetched page as completed.
        if (lastPageWsId != null) {
            areasSettingsHolder.setLastUpdateResult(lastPageWsId, true)
        }
        Timber.d("Finished syncing all areas")

        return true
    }

    /**
     * Same flow as syncAreas, but for assets, comparing lastUpdate and using assetsSettingsHolder.
     */
    private suspend fun syncAssets(): Boolean {
        Timber.d("Start syncing all smart pins assets")
        var lastPageWsId: Int? = null
        var lastPageLastCursor: String? = null
        var lastUpdateSucceeded = false

        do {
            val workspaceId = hlUserClient.workspaceId
            val after: String?

            if (lastPageWsId != null && workspaceId == lastPageWsId) {
                after = lastPageLastCursor
            } else {
                // New workspace: start from the first page and mark the sync as incomplete
                after = null

                lastPageWsId = hlUserClient.workspaceId
                lastUpdateSucceeded =
                    assetsSettingsHolder.getLastUpdateResult(lastPageWsId) == true
                assetsSettingsHolder.setLastUpdateResult(lastPageWsId, false)
            }

            val page = try {
                smartPinsRepository.syncAssetsPage(
                    PAGE_SIZE,
                    after,
                )!!
            } catch (e: Exception) {
                Timber.e(e)
                return false
            }
            lastPageLastCursor = page.after
            val selectedAssetId = page.items.map { it.id }
            val oldestKnownAsset = smartPinsRepository.getOldestSyncedAssetFromList(
                selectedAssetId
            )
            val oldestFreshAsset = page.items.find {
                it.id == oldestKnownAsset?.id
            }
            val lastPageTotalCountNotChanged = oldestKnownAsset != null && oldestFreshAsset != null &&
                oldestKnownAsset.lastUpdate == oldestFreshAsset.lastUpdate

            smartPinsRepository.saveAssets(page.items)

            // An unchanged page stops the sync only if the previous sync was completed
            val isNextPageNeeded = if (lastUpdateSucceeded) {
                (lastPageLastCursor?.isEmpty() == false) && !lastPageTotalCountNotChanged
            } else {
                lastPageLastCursor?.isEmpty() == false
            }

            Timber.d("Synced page: next page request is needed: $isNextPageNeeded")
        } while (isNextPageNeeded)

        if (lastPageWsId != null) {
            assetsSettingsHolder.setLastUpdateResult(lastPageWsId, true)
        }
        Timber.d("Finished syncing all assets")

        return true
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // The && short-circuits, so assets are not synced when the areas pass fails.
        val result = syncAreas() && syncAssets()

        // A failure result makes WorkManager stop this request rather than retry it.
        if (result) Result.success() else Result.failure()
    }

    companion object {
        private const val WORK_NAME = "sync_smart_pins_"
        private const val PAGE_SIZE = -1

        fun getWorkName(workspaceId: Int): String {
            // The prefix is joined with the id, so workspace 42 gives "sync_smart_pins_42".
            return WORK_NAME + workspaceId
        }

        fun createRequest(): OneTimeWorkRequest {
            // WorkManager holds the request until a network connection is available.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            return OneTimeWorkRequest.Builder(SyncSmartPinsWorker::class.java)
                .setConstraints(constraints)
                .build()
        }
    }

    /**
     * Context and parameters come from the caller at creation; the repository, client and settings
     * holders are supplied by injection.
     */
    @AssistedFactory
    interface Factory {
        fun create(
            appContext: Context,
            workerParams: WorkerParameters,
        ): SyncSmartPinsWorker
    }
}
