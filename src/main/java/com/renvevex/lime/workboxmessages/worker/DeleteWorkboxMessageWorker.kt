/*
 * Deletes one message from a workbox as background work through WorkManager. createRequest puts
 * the workbox and message ids into the request's input data and requires a connected network. On
 * Android 12 and later it also asks for expedited execution. doWork reads the ids back under the
 * same keys and hands them to the repository. The Factory lets Dagger assisted injection supply
 * the context and parameters at creation time, while the repository is injected normally.
 */
package com.renvevex.lime.workboxmessages.worker

import android.content.Context
import android.os.Build
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkerParameters
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import timber.log.Timber

class DeleteWorkboxMessageWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val messagesRepository: WorkboxMessagesRepository
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val ARG_MESSAGE_ID = "message_id"
        private const val ARG_WORKBOX_ID = "workbox_id"

        fun createRequest(workboxId: Int, messageId: Int): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val builder = OneTimeWorkRequest.Builder(DeleteWorkboxMessageWorker::class.java)
                .setInputData(
                    Data.Builder()
                        .putInt(ARG_MESSAGE_ID, messageId)
                        .putInt(ARG_WORKBOX_ID, workboxId)
                        .build()
                )
                .setConstraints(constraints)
            // Expedited work is requested only on API 31 and later. When the app's expedited quota
            // is used up, the request runs as ordinary work instead of being dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            }
            return builder.build()
        }
    }

    @AssistedFactory
    interface Factory {
        fun create(appContext: Context, workerParams: WorkerParameters): DeleteWorkboxMessageWorker
    }

    override suspend fun doWork(): Result {
        // If a key is missing, the defaults are 0 for the message and -1 for the workbox. These
        // values go to the repository unchecked.
        val messageId: Int = inputData.getInt(ARG_MESSAGE_ID, 0)
        val workboxId: Int = inputData.getInt(ARG_WORKBOX_ID, -1)
        Timber.d("Start deleting workbox message: $messageId")
        return try {
            messagesRepository.deleteMessage(workboxId, messageId)
            Timber.d("End deleting workbox message: $messageId")
            Result.success()
        } catch (e: Exception) {
            Timber.e(e)
            Result.failure()
        }
    }
}
