/*
 * Sends one workbox chat message, identified by UUID, through WorkManager, and can later mark it
 * failed if it is still unsent. createRequest builds the delivery request and createTimeoutRequest
 * builds a delayed request that carries the timeout flag. doWork reads that flag and picks the
 * timeout path or the delivery path. Both paths reload the message from the repository and return
 * failure if it is missing or deleted. The two runs share only the message status stored by the
 * repository, so whichever run happens first decides what the other one sees.
 */
package com.renvevex.lime.workboxmessages.worker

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
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.Status
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Context and WorkerParameters come from WorkManager through Factory, while the repository is
 * injected from the dependency graph.
 */
class SendWorkboxMessageWorker @AssistedInject constructor(
		@Assisted private val appContext: Context,
		@Assisted private val workerParams: WorkerParameters,
		private val messagesRepository: WorkboxMessagesRepository,
) : CoroutineWorker(appContext, workerParams) {

	@AssistedFactory
	interface Factory {
		fun create(appContext: Context, workerParams: WorkerParameters): SendWorkboxMessageWorker
	}


	/**
	 * Only a message that is still Unsent is changed to Failed. Any other status is left as it is,
	 * and the run returns success in both cases.
	 */
	private suspend fun handleTimeoutWork(messageUuid: String): Result {
		Timber.d("handling timeout event for message: $messageUuid")
		val message = messagesRepository.getWorkboxMessageByUuid(messageUuid)
		if (message == null || message.deleted) {
			Timber.d("Message with this id not found - might've been delivered by some other means")
			return Result.failure()
		}

		// if the message was still not sent - we timeout
		when (message.status) {
			Status.Unsent -> messagesRepository.updateMessageStatus(message.id, Status.Failed)
			else -> Unit
		}

		return Result.success()
	}


	/**
	 * Success means deliverTextChatMessage returned without throwing. Any Exception marks the
	 * message Failed and returns failure, which WorkManager does not retry.
	 */
	private suspend fun handleUnsentMessage(message: BaseWorkboxChatMessage): Result {
		try {
			messagesRepository.deliverTextChatMessage(
				workboxId = message.workboxId,
				message = message
			)
			Timber.d("Message was sent")
			return Result.success()
		} catch (error: Exception) {
			Timber.d(error, "Failed to deliver workbox message")
			messagesRepository.updateMessageStatus(message.id, Status.Failed)
			return Result.failure()
		}
	}


	private suspend fun handleWork(messageUuid: String): Result {
		Timber.d("Start sending workbox message: $messageUuid")

		val message = messagesRepository.getWorkboxMessageByUuid(messageUuid)
		if (message == null || message.deleted) {
			Timber.d("Message with this id not found - might've been delivered by some other means")
			return Result.failure()
		}

		// Any status other than SentSuccessfully or Unsent returns failure and leaves the message
		// unchanged.
		return when (message.status) {
			Status.SentSuccessfully -> {
				Timber.d("Message was already delivered")
				Result.success()
			}
			Status.Unsent -> handleUnsentMessage(message)
			else -> Result.failure()
		}
	}


	override suspend fun doWork(): Result {
		// If the UUID is missing, it becomes an empty string and is passed to the lookup as it is.
		val messageUuid = inputData.getString(ARG_MESSAGE_UUID).orEmpty()
		// Requests from createRequest never set this flag, so they default to false and take the
		// delivery path.
		val timeout = inputData.getBoolean(ARG_TIMEOUT, false)
		return if (timeout) {
			handleTimeoutWork(messageUuid)
		} else {
			handleWork(messageUuid)
		}
	}

	companion object {
		private const val ARG_MESSAGE_UUID = "message_uuid"
		private const val ARG_TIMEOUT = "timeout"
		/**
		 * Passed to setInitialDelay in seconds.
		 */
		private const val TIMEOUT = 60L	// one minute

		/**
		 * The request waits for a connected network. On API 31 and above it is also marked
		 * expedited.
		 */
		fun createRequest(messageUuid: String): OneTimeWorkRequest {
			val inputData = Data.Builder()
					.putString(ARG_MESSAGE_UUID, messageUuid)
					.build()

			val constraints = Constraints.Builder()
					.setRequiredNetworkType(NetworkType.CONNECTED)
					.build()

			val requestBuilder = OneTimeWorkRequestBuilder<SendWorkboxMessageWorker>()
					.setInputData(inputData)
					.setConstraints(constraints)
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// run expedited, falling back to non-expedited work when the quota is exhausted
				requestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
			}
			return requestBuilder.build()
		}

		/**
		 * With no constraints, the timeout check runs about 60 seconds after it is enqueued, even
		 * without a network.
		 */
		fun createTimeoutRequest(messageUuid: String): OneTimeWorkRequest {
			val inputData = Data.Builder()
				.putString(ARG_MESSAGE_UUID, messageUuid)
				.putBoolean(ARG_TIMEOUT, true)
				.build()

			val constraints = Constraints.Builder().build()
			return OneTimeWorkRequestBuilder<SendWorkboxMessageWorker>()
				.setInputData(inputData)
				.setConstraints(constraints)
				.setInitialDelay(TIMEOUT, TimeUnit.SECONDS)
				.build()
		}

	}
}
