/*
 * Fetches workspace workboxes info as a one-time background job: doWork reads the workspace id,
 * gets an auth token from HLClient, then asks WorkboxRepository for the info. createRequest builds
 * the request with the id and a network constraint, and getUniqueName gives a per-workspace name
 * for unique enqueueing. Errors are only logged.
 */
package com.renvevex.lime.worker.workers

import android.content.Context
import android.os.Build
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkerParameters
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.workbox.WorkboxRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Worker to update workspace workboxes info
 * */
class UpdateWorkspaceWorkboxesInfoWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val workboxRepository: WorkboxRepository
) : CoroutineWorker(appContext, workerParams) {

    /**
     * Dagger generates this at compile time; WorkManager's runtime context and parameters are
     * passed in, while the repository is injected.
     */
    @AssistedFactory
    interface Factory {
        fun create(
            appContext: Context,
            workerParams: WorkerParameters
        ): UpdateWorkspaceWorkboxesInfoWorker
    }

    override suspend fun doWork(): Result {
        try {
            // If the request has no id, Int.MIN_VALUE is passed on unchecked.
            val workspaceId = inputData.getInt(ARG_WORKSPACE_ID, Int.MIN_VALUE)
            // The token must be fetched first, because the repository call needs it.
            val authToken = getWorkspaceAuthToken(workspaceId)
            workboxRepository.getWorkboxesInfo(
                workspaceId,
                authToken
            ).also {
                Timber.d("Updated workspace $workspaceId workboxes info: $it")
            }
        }catch (e: Exception){
            // Token and repository failures both end here and are only logged.
            Timber.e(e)
        }

        // doWork returns success on every path, so WorkManager never retries this work after a
        // failure.
        return Result.success()
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private suspend fun getWorkspaceAuthToken(workspaceId: Int): String{
        // Bridges HLClient's promise callbacks into a suspend call: done resumes with the token,
        // and fail resumes by throwing into doWork's catch. suspendCoroutine does not react to
        // cancellation while it waits.
        return suspendCoroutine { cont ->
            val promise = HLClient.getWorkspaceAuthInfo(workspaceId)
            promise
                .done { authInfo ->
                    // The switch answers with the auth token and then the refresh token.
                    cont.resume(authInfo[0] as String)
                }
                .fail { error ->
                    cont.resumeWithException(
                        Exception("Failed to get auth info for workspace $workspaceId: $error")
                    )
                }
        }
    }

    companion object{
        private const val ARG_WORKSPACE_ID = "workspace_id"

        /**
         * For workspace 7 this gives "update_workspace_workboxes_7", so unique work is keyed per
         * workspace.
         */
        fun getUniqueName(
            workspaceId: Int
        ) = "update_workspace_workboxes_$workspaceId"

        fun createRequest(
            workspaceId: Int
        ): OneTimeWorkRequest {
            // With this constraint, the work is held until a network connection is available.
            val networkConstraint = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workBuilder = OneTimeWorkRequest.Builder(UpdateWorkspaceWorkboxesInfoWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .putInt(ARG_WORKSPACE_ID, workspaceId)
                        .build()
                )
                .setConstraints(networkConstraint)
            // Expedited work is requested only on Android 12 and newer; when the expedited quota
            // is exhausted, the policy runs it as ordinary work.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                workBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }
            return workBuilder.build()
        }
    }
}
