/*
 * Pushes one local Area change to the server as background work. createRequest builds a one-time
 * request that carries only the area's uuid and waits for a network connection. When WorkManager
 * runs it, doWork reloads the area from the repository and picks delete, create or update from the
 * stored state rather than from an operation passed in. Each handler calls one repository method
 * and turns an exception into either a retry or a permanent failure. The repository comes through
 * Dagger assisted injection, while WorkManager supplies the context and parameters.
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

import com.renvevex.lime.smartpins.Area
import com.renvevex.lime.smartpins.SmartPinsRepository
import com.renvevex.lime.smartpins.util.isCreatedOnServer
import com.renvevex.lime.smartpins.util.isDeleted

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

import timber.log.Timber

/***
 * Worker for syncing create/update/delete operation the local Area to the server
 */
class AreaCUDWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val repository: SmartPinsRepository
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val ARG_AREA_UUID = "area_uuid"

        /**
         * Only the uuid goes into the input data, so the worker acts on the area as it is in the
         * repository when the work runs, not as it was when the work was enqueued.
         */
        fun createRequest(areaUuid: String): OneTimeWorkRequest {
            val constraints =
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            val builder =
                OneTimeWorkRequestBuilder<AreaCUDWorker>()
                    .setInputData(
                        Data.Builder()
                            .putString(ARG_AREA_UUID, areaUuid)
                            .build()
                    )
                    .setConstraints(constraints)
            // Requests are marked expedited only from Android 12 on. If the expedited quota is
            // used up, the job still runs as ordinary work instead of being dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }
            return builder.build()
        }

    }

    private suspend fun handleCreateArea(area: Area): Result {
        return try {
            Timber.d("handleCreateArea: $area")
            val updatedArea = repository.uploadAreaToServer(area)
            Timber.d("Area was created and synced with server: $updatedArea")
            Result.success()
        } catch (e: Exception) {
            Timber.d(e, "Failed to create area on server")
            Result.retry()
        }
    }

    /**
     * Unlike create and update, a failed delete is not retried, and WorkManager marks the work as
     * failed.
     */
    private suspend fun handleDeleteArea(area: Area): Result {
        return try {
            Timber.d("handleDeleteArea: $area")
            repository.deleteAreaOnServer(area)
            Timber.d("Area was deleted in server")
            Result.success()
        } catch (e: Exception) {
            Timber.d(e, "Failed to delete area on server")
            Result.failure()
        }
    }

    private suspend fun handleUpdateArea(area: Area): Result {
        return try {
            Timber.d("handleUpdateArea: $area")
            repository.updateAreaOnServer(area)
            Timber.d("Area was synced with server")
            Result.success()
        } catch (e: Exception) {
            Timber.d(e, "Failed to update area on server")
            Result.retry()
        }
    }

    override suspend fun doWork(): Result {
        val areaUuid = inputData.getString(ARG_AREA_UUID) ?: ""

        Timber.d("Start handling CUD operation for area uuid: $areaUuid")

        val area = repository.getAreaByUuid(areaUuid)
        // A missing area ends the work as failed, so WorkManager does not schedule it again.
        if (area == null) {
            Timber.d("Area with this uuid not found - might've been deleted from local DB by some other means")
            return Result.failure()
        }

        // The deleted check comes first, so an area flagged as deleted goes to the delete handler
        // even when its id is not above zero. Otherwise the id decides between create and update.
        return when {
            area.isDeleted() -> {
                handleDeleteArea(area)
            }
            !area.isCreatedOnServer() -> {
                handleCreateArea(area)
            }
            else ->
                handleUpdateArea(area)
        }
    }

    /**
     * Lets the injector build the worker with the repository already filled in, while WorkManager
     * passes the context and parameters at run time.
     */
    @AssistedFactory
    interface Factory {
        fun create(appContext: Context, workerParams: WorkerParameters): AreaCUDWorker
    }
}
