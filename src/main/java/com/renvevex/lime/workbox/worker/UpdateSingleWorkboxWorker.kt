/*
 * Runs a background sync of a single workbox through WorkboxRepository. createRequest stores the
 * workbox id in the input data, requires a connected network and, on newer Android versions, asks
 * for expedited execution. doWork reads the id back and calls syncWorkboxById. A workbox reported
 * as not found counts as success, and every other error gives failure, so no path asks for a
 * retry.
 */
package com.renvevex.lime.workbox.worker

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
import com.renvevex.libballyhooj.exceptions.BallyhooException
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.workbox.WorkboxRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import timber.log.Timber

class UpdateSingleWorkboxWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val workboxRepository: WorkboxRepository
) : CoroutineWorker(appContext, workerParams) {

	companion object {
		private const val ARG_WORKBOX_ID = "workbox_id"

		fun createRequest(
			workboxId: Int
		): OneTimeWorkRequest {
			val constraints = Constraints.Builder()
				.setRequiredNetworkType(NetworkType.CONNECTED)
				.build()

			val requestData = Data.Builder()
				.putInt(ARG_WORKBOX_ID, workboxId)
				.build()

			val request =
				OneTimeWorkRequestBuilder<UpdateSingleWorkboxWorker>()
					.setInputData(requestData)
					.setConstraints(constraints)
			// Expedited work is only requested from Android 12 on; when the expedited quota is
			// used up, the request runs as ordinary work instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				request.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
			}
			return request.build()
		}

		/**
		 * One name per workbox, so workbox 7 gives update_workbox_7.
		 */
		fun getUniqueName(workboxId: Int): String {
			return "update_workbox_$workboxId"
		}
	}

	override suspend fun doWork(): Result {
		// Int.MIN_VALUE is the default for an absent key and serves as the missing-id marker.
		val workboxId = inputData.getInt(ARG_WORKBOX_ID, Int.MIN_VALUE)

		// Unlike the last-read worker, missing input is reported as failure.
		if (workboxId == Int.MIN_VALUE) return Result.failure()

		return try {
			val workbox = workboxRepository.syncWorkboxById(workboxId)

			Timber.d("Updated workbox: $workbox")
			Result.success()
		} catch (e: BallyhooException) {
			Timber.e(e)
			// A workbox that no longer exists needs no further retries
			if(BallyhooExceptionDB.isWorkboxNotFoundException(e))
				Result.success()
			else
				Result.failure()
		} catch (e: Exception){
			Timber.e(e)
			Result.failure()
		}
	}


	@AssistedFactory
	interface Factory{
		fun create(
			appContext: Context,
			workerParams: WorkerParameters
		): UpdateSingleWorkboxWorker
	}
}
