/*
 * Schedules and runs a background job that records, through WorkboxRepository, which message was
 * last read in a workbox. createRequest packs both ids into the work input data, requires a
 * connected network and can add a start delay. doWork reads the ids back under the same keys and
 * calls setLastReadMessage once. The outcome is success or failure only, never retry.
 */
package com.renvevex.lime.workbox.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import com.renvevex.lime.workbox.WorkboxRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit
import timber.log.Timber

class SendLastReadMessageWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val messagesRepository: WorkboxRepository
) : CoroutineWorker(appContext, workerParams) {


    companion object {
        private const val ARG_MESSAGE_ID = "message_uuid"
		private const val ARG_WORKBOX_ID = "workbox_id"
        /**
         * Seconds of start delay, applied only when createRequest is called with delayed set to
         * true.
         */
        private const val SEND_LAST_READ_MESSAGE_DELAY = 5L
        /**
         * Builds one name per workbox, so workbox 7 gives send_last_read_message_7.
         */
        fun createName(workboxId: Int): String =
            "send_last_read_message_$workboxId"

        fun createRequest(
            workboxId: Int,
            messageId: Int,
            delayed: Boolean
        ): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val requestData = Data.Builder()
				.putInt(ARG_MESSAGE_ID, messageId)
				.putInt(ARG_WORKBOX_ID, workboxId)
                .build()

            val request =
                OneTimeWorkRequestBuilder<SendLastReadMessageWorker>()
                    .setInputData(requestData)
                    .setConstraints(constraints)

            // Without the delay, the request may start as soon as the network constraint is met.
            if (delayed) {
                request.setInitialDelay(SEND_LAST_READ_MESSAGE_DELAY, TimeUnit.SECONDS)
            }

            return request.build()
        }
    }

    override suspend fun doWork(): Result {
        val messageId = inputData.getInt(ARG_MESSAGE_ID, -1)
        val workboxId = inputData.getInt(ARG_WORKBOX_ID, -1)

        // getInt returns -1 for an absent key, so missing input ends as success without touching
        // the repository, and the job is not reported as failed.
        if(workboxId == -1 || messageId == -1) return Result.success()

        return try {
            messagesRepository.setLastReadMessage(
				workboxId,
                messageId
            )
            Timber.d("success set last read message: $messageId for workbox:$workboxId")
            Result.success()
        }catch (e: Exception) {
            Timber.e(e, "Failed to set last read message")
            Result.failure()
        }
    }

    @AssistedFactory
    interface Factory {
        fun create(
            appContext: Context,
            workerParams: WorkerParameters
        ): SendLastReadMessageWorker
    }
}
