/*
 * Uploads or copies the media of one chat message as background work, using upload and copy
 * delegated to S3UploaderImpl. createRequest puts the workspace, chat and message ids into the
 * input data, and doWork reads them back, retrying until credentials exist and the client is on
 * the same workspace. The placeholder is handled before the main file, and each step writes the
 * new url and clears its copied flag through the repository. An unreadable local file fails the
 * work and queues the message for deletion, while other errors retry.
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
import com.renvevex.lime.hlsdk.client.AwsCredentialsProvider
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository
import com.renvevex.lime.workboxmessages.data.entity.MediaWorkboxChatMessage
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import java.io.FileNotFoundException
import timber.log.Timber

/**
 * The S3Uploader members are forwarded to an S3UploaderImpl built with the same credentials
 * provider that doWork checks.
 */
class UploadAWSS3Worker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val messagesRepository: WorkboxMessagesRepository,
    private val awsCredentialsProvider: AwsCredentialsProvider,
    private val workboxClient: HLWorkboxClient,

    ) : CoroutineWorker(
    appContext,
    workerParams,
), S3Uploader by (S3UploaderImpl(awsCredentialsProvider)) {
    companion object {
        private const val ARG_MESSAGE_ID = "message_id"
        private const val WORKBOX_ID = "workbox_id"
        private const val WORKSPACE_ID = "workspace_id"
        /**
         * The chat id is stored under WORKBOX_ID, which doWork reads back as messageChatId.
         */
        fun createRequest(workspaceId: Int, messageChatId: Int, messageId: Int): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val builder = OneTimeWorkRequestBuilder<UploadAWSS3Worker>()
                .setInputData(
                    Data.Builder()
                        .putInt(ARG_MESSAGE_ID, messageId)
                        .putInt(WORKSPACE_ID, workspaceId)
                        .putInt(WORKBOX_ID, messageChatId)
                        .build()
                )
                .setConstraints(constraints)
            // From Android 12 the request is expedited, and once the expedited quota is used up it
            // runs as regular work instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setExpedited(
                    OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST
                )
            }

            return builder.build()
        }
    }

    /**
     * With an empty placeholderUrl nothing is copied and only the flag is cleared. Any exception
     * retries with the flag still set, so the next attempt copies again.
     */
    private suspend fun handlePlaceholderCopy(message: MediaWorkboxChatMessage): Result {
        if (!message.placeholderUrl.isNullOrEmpty()) {
            try {
                val url = copy(appContext, message.placeholderUrl, "image/jpeg")
                messagesRepository.updateMediaMessagePlaceholderUrl(message.uuid, url)
            } catch (ex: Exception) {
                Timber.e(ex, "Failed to copy file %s", message.placeholderUrl)
                return Result.retry()
            }
        }
        messagesRepository.updatePlaceholderUrlCopied(message.uuid, false)
        return Result.success()
    }

    private suspend fun handlePlaceholderUpload(
        messageChatId: Int,
        message: MediaWorkboxChatMessage
    ): Result {
        // Uploads only when there is no remote placeholder yet but a local one exists, so a
        // placeholder uploaded by an earlier attempt is not sent twice.
        if (message.placeholderUrl.isNullOrEmpty() && !message.localPlaceholderUri.isNullOrEmpty()) {
            try {
                val url = upload(
                    appContext,
                    message.localPlaceholderUri,
                    "image/jpeg",
                )
                messagesRepository.updateMediaMessagePlaceholderUrl(message.uuid, url)
            } catch (ex: FileNotFoundException) {
                Timber.e(ex, "Failed to read file %s", message.localPlaceholderUri)
                // Retrying cannot make a missing file readable, so the message is dropped and the
                // work fails for good.
                messagesRepository.enqueueDeleteMessage(messageChatId, message.uuid)
                return Result.failure()
            } catch (ex: Exception) {
                Timber.e(ex, "Failed to upload file %s", message.localPlaceholderUri)
                return Result.retry()
            }
        }
        return Result.success()
    }

    private suspend fun handleMainPartUpload(
        messageChatId: Int,
        message: MediaWorkboxChatMessage
    ): Result {
        // A non-empty url means the main file is already uploaded, so a repeated run succeeds
        // without sending it again.
        if (message.url.isNotEmpty()) return Result.success()
        // With neither a remote url nor a local file there is nothing to send, so the message is
        // dropped as in the unreadable-file case below.
        if (message.localUri.isNullOrEmpty()) {
            Timber.d("local url is null")
            messagesRepository.enqueueDeleteMessage(messageChatId, message.uuid)
            return Result.failure()
        }
        try {
            val url = upload(appContext, message.localUri, message.mimeType)
            messagesRepository.updateMediaMessageUrl(message.uuid, url)
        }catch (ex: FileNotFoundException) {
            Timber.e(ex, "Failed to read file %s", message.localUri)
            messagesRepository.enqueueDeleteMessage(messageChatId, message.uuid)
            return Result.failure()
        } catch (ex: Exception) {
            Timber.e(ex, "Failed to upload file %s", message.localUri)
            return Result.retry()
        }
        return Result.success()
    }

    private suspend fun handleMainPartCopy(message: MediaWorkboxChatMessage): Result {
        try {
            val url = copy(
                appContext,
                message.url,
                message.mimeType,
            )
            messagesRepository.updateMediaMessageUrl(message.uuid, url)
        } catch (ex: Exception) {
            Timber.e(ex, "Failed to copy file %s", message.url)
            return Result.retry()
        }
        // The flag is only cleared after the new url is stored, so a failure leaves it set and the
        // copy is repeated.
        messagesRepository.updateUrlCopied(message.uuid, false)
        return Result.success()
    }
    override suspend fun doWork(): Result {
        // Missing input gives -1 for the chat id and 0 for the workspace, so a request built
        // elsewhere passes the check below only if the client's workspaceId is also 0.
        val messageChatId = workerParams.inputData.getInt(WORKBOX_ID, -1)
        val workspaceId = workerParams.inputData.getInt(WORKSPACE_ID, 0)
        // Retrying rather than failing keeps the request queued until credentials appear and the
        // client is on this workspace; the message is not loaded before then.
        if (awsCredentialsProvider.getAwsCredentials() == null || workboxClient.workspaceId != workspaceId) {
            return Result.retry()
        }
        val messageId = workerParams.inputData.getInt(ARG_MESSAGE_ID, 0)
        val message = messagesRepository.getWorkboxMessageById(messageId)

        // A missing message just fails; a message of another type is also queued for deletion
        // first.
        if (message == null || message !is MediaWorkboxChatMessage) {
            if (message != null) {
                Timber.d("Not a media message")
                messagesRepository.enqueueDeleteMessage(messageChatId, message.uuid)
            }

            return Result.failure()
        }

        // Placeholder first; the main part is only handled once the placeholder step succeeded.
        val result = if (!message.isPlaceholderUrlCopied) {
            handlePlaceholderUpload(messageChatId, message)
        } else {
            handlePlaceholderCopy(message)
        }


        // The main part is still chosen from the snapshot's isUrlCopied, not from what the
        // placeholder step wrote to the repository.
        if (result != Result.success()) {
            return result
        }
        return if (!message.isUrlCopied) {
            handleMainPartUpload(messageChatId, message)
        } else {
            handleMainPartCopy(message)
        }
    }
    /**
     * Lets the worker factory pass the runtime Context and WorkerParameters while the other
     * constructor arguments are injected.
     */
    @AssistedFactory
    interface Factory {
        fun create(
            appContext: Context,
            workerParams: WorkerParameters,
        ): UploadAWSS3Worker
    }
}
