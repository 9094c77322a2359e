/*
 * Syncs workboxes page by page as a one-time WorkManager job that needs a network connection. On
 * the IO dispatcher, doWork fetches each page with the previous response's cursor, saves it under
 * the current workspace and decides whether to continue. A per-workspace flag in the settings
 * holder is cleared when a sync starts and set only when paging finishes. An interrupted or failed
 * run therefore leaves the flag false, and the next run pages to the end.
 */
package com.renvevex.lime.workbox.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workbox.util.WorkboxSettingsHolder
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class GetAllWorkboxesWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val workboxRepository: WorkboxRepository,
    private val hlWorkboxClient: HLWorkboxClient,
    private val workboxSettingsHolder: WorkboxSettingsHolder,
) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * Lets a worker factory pass the two assisted arguments while Dagger injects the remaining
     * dependencies.
     */
    @AssistedFactory
    interface Factory {
        fun create(
            appContext: Context,
            workerParams: WorkerParameters
        ): GetAllWorkboxesWorker
    }

    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            Timber.d("Start syncing all workboxes")
            var after:String? = null
            var prevWorkspaceId: Int? = null
            var prevWorkspaceSyncWasFull: Boolean = false
            while (true) {
                // The workspace is read for every page. On the first page, or when the workspace
                // has changed, the cursor resets so paging restarts for that workspace.
                var workspaceId = hlWorkboxClient.getWorkspaceId()

                if (prevWorkspaceId == null || workspaceId != prevWorkspaceId) {
                    workspaceId = hlWorkboxClient.getWorkspaceId()
                    // The previous flag must be read before it is cleared, because swapping these
                    // calls would always yield false.
                    prevWorkspaceSyncWasFull = workboxSettingsHolder.getLastUpdateResult(workspaceId) == true
                    workboxSettingsHolder.setLastUpdateResult(workspaceId, false)
                    after = null
                }
                val getWorkboxListResponse = try {
                    workboxRepository.syncWorkboxesPage(PAGE_SIZE, after)
                } catch (e: Exception) {
                    Timber.e(e)
                    // Any repository error fails the whole job and leaves the workspace flag
                    // false.
                    return@withContext Result.failure()
                }
                val wasFull = prevWorkspaceSyncWasFull

                after = getWorkboxListResponse.after

                val workboxes = getWorkboxListResponse.items.filterIsInstance<Workbox>()

                // The repository returns its oldest synced workbox among this page's ids. If that
                // workbox's lastActiveAt equals its copy in the response, the page has reached
                // unchanged stored data. When there is no match, the result is false.
                val oldestSyncedWorkbox = workboxRepository
                    .getOldestSyncedWorkboxFromList(workboxes.map { workbox -> workbox.id })
                val oldestSyncedInResponse = oldestSyncedWorkbox?.let { oldest ->
                    workboxes.find { workbox: Workbox -> workbox.id == oldest.id }
                }

                val allWorkboxesSynced = oldestSyncedInResponse != null && oldestSyncedWorkbox != null &&
                    oldestSyncedInResponse.lastActiveAt == oldestSyncedWorkbox.lastActiveAt

                // Saving happens before the stop decision, so the final page is stored too.
                workboxRepository.saveWorkboxes(workboxes, workspaceId)

                // After a previously complete sync, paging stops once the stored workboxes are reached unchanged
                val nextPageRequestNeeded = if (wasFull) {
                    // For example, with after = "x" and allWorkboxesSynced true, paging stops when
                    // wasFull is true but continues when it is false.
                    !(after.isNullOrEmpty() || allWorkboxesSynced)
                } else {
                    !after.isNullOrEmpty()
                }

                Timber.d("Synced page: next page request is needed: $nextPageRequestNeeded")
                if (!nextPageRequestNeeded) {
                    // Only a completed walk marks the workspace as fully synced for the next run.
                    workboxSettingsHolder.setLastUpdateResult(workspaceId, true)
                    Timber.d("Finished syncing all workboxes")
                    return@withContext Result.success()
                }

                prevWorkspaceId = workspaceId
                prevWorkspaceSyncWasFull = wasFull
            }
            // The loop above only ends by returning from withContext.
            @Suppress("UNREACHABLE_CODE")
            Result.failure()
        }
    }

    companion object {
        private const val PAGE_SIZE = -1
        const val WORK_NAME = "get_all_workboxes"

        /**
         * WorkManager starts the built request only while a network connection is available.
         */
        fun createRequest(): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            return OneTimeWorkRequestBuilder<GetAllWorkboxesWorker>()
                .setConstraints(constraints)
                .build()
        }
    }
}
