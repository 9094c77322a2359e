package com.renvevex.lime.services

import android.app.NotificationManager
import android.content.Context
import androidx.lifecycle.asFlow
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.client.events.WorkboxMessageDeliveryStatusEvent
import com.renvevex.lime.hlsdk.client.events.WorkboxMessageReadEvent
import com.renvevex.lime.hlsdk.client.events.WorkboxMessageUpdatedEvent
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.hlsdk.di.AppScope
import com.renvevex.lime.hlsdk.misc.SharedPrefsUtil
import com.renvevex.lime.misc.NotificationUtil
import com.renvevex.lime.workbox.WorkboxNotificationSetting
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workbox.worker.UpdateSingleWorkboxWorker
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.ProcedureStateWorkboxChatMessage
import com.renvevex.lime.worker.workers.UpdateWorkspaceWorkboxesInfoWorker
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import timber.log.Timber

@AppScope
class WorkboxEventsProcessor @Inject constructor(
    private val scope: CoroutineScope,
    private val workboxManager: HLWorkboxClient
) {
    lateinit var context: Context

    lateinit var workboxMessagesRepository: WorkboxMessagesRepository

    lateinit var workboxRepository: WorkboxRepository

    fun processWorkboxMessageUpdatedEvent(
        workManager: WorkManager,
        event: WorkboxMessageUpdatedEvent,
        isBackground: Boolean
    ) {
        val refreshToken = SharedPrefsUtil.readSharedSetting(context, "pref_refreshToken", "") ?: ""
        if (refreshToken.isEmpty()) {
            Timber.e("processWorkboxMessageUpdatedEvent, but refresh token is empty")
            return
        }

        val workboxId = event.workboxId.toString().toInt()
        val workInfoFlow = workManager
            .getWorkInfosForUniqueWorkLiveData(UpdateSingleWorkboxWorker.getUniqueName(workboxId))
            .asFlow()

        scope.launch {
            workInfoFlow.collect { workInfos ->
                // Wait for the workbox to be refreshed in local DB
                if (workInfos.isNotEmpty() && !workInfos.first().state.isFinished) {
                    return@collect
                }

                try {
                    val message = try {
                        handleMessageLocalUpdate(workboxId, event)
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to update message")
                        return@collect
                    }

                    try {
                        val messageSenderUserId = message.sender?.id ?: 0
                        val messageWasSentByCurrentUser = event.userId == workboxManager.currentUserId
                        val workboxNotificationSetting =
                            workboxRepository.getWorkboxNotificationSetting(workboxId)

                        val shouldShowNotification = when {
                            (!isBackground && messageWasSentByCurrentUser) -> false
                            (messageSenderUserId == workboxManager.currentUserId) -> false
                            (message.type == BaseWorkboxChatMessage.Type.System) -> false
                            (workboxNotificationSetting == WorkboxNotificationSetting.MUTE) -> false
                            else -> true
                        }

                        if (shouldShowNotification) {
                            showWorkboxMessageNotification(workboxId, message, event)
                        }

                        if (!messageWasSentByCurrentUser) {
                            syncWorkspaceUnreadMessageCount(event.userId as Int, workManager)
                        }

                        if ((message as? ProcedureStateWorkboxChatMessage)?.let {
                                it.procedureState == ProcedureState.NEW &&
                                    it.assigneeId == workboxManager.currentUserId
                            } == true
                        ) {
                            workboxRepository.syncWorkboxById(workboxId)
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to update message")
                    }
                } finally {
                    cancel()
                }
            }
        }
    }

    private suspend fun showWorkboxMessageNotification(
        workboxId: Int,
        message: BaseWorkboxChatMessage,
        event: WorkboxMessageUpdatedEvent
    ) {
        val workboxTitle = getNotificationTitle(workboxId)
        val senderProfileUrl = message.sender?.avatarUrl ?: ""
        val senderUserName = message.sender?.name ?: ""

        val notification = if (message.type == BaseWorkboxChatMessage.Type.ProcedureState) {
            // NotificationUtil takes (title, picture, entityId = the workbox, userName, state,
            // workboxId = the user the opened workbox is for, messageId).
            NotificationUtil.buildReceivedWorkboxProcedureStateNotification(
                context,
                workboxTitle,
                senderProfileUrl,
                workboxId,
                senderUserName,
                (message as ProcedureStateWorkboxChatMessage).procedureState.name,
                event.userId as Int,
                event.messageId as Int
            )
        } else {
            NotificationUtil.buildReceivedWorkboxMessageNotification(
                context,
                workboxTitle,
                senderProfileUrl,
                workboxId,
                senderUserName,
                event.userId as Int,
                event.messageId as Int
            )
        }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(workboxId, notification)
    }

    private fun syncWorkspaceUnreadMessageCount(userId: Int, workManager: WorkManager) {
        workManager.enqueueUniqueWork(
            UpdateWorkspaceWorkboxesInfoWorker.getUniqueName(userId),
            ExistingWorkPolicy.KEEP,
            UpdateWorkspaceWorkboxesInfoWorker.createRequest(userId)
        )
    }

    private suspend fun handleMessageLocalUpdate(
        workboxId: Int,
        event: WorkboxMessageUpdatedEvent
    ): BaseWorkboxChatMessage {
        val messageId = event.messageId.toString().toInt()
        val workboxUnreadMessagesCount = event.unreadMessagesCount.toString().toInt()
        val rawMessage = event.rawMessage

        // Update/insert the message to local DB
        val messageEntity = workboxMessagesRepository.updateMessageFromEvent(
            workboxId,
            messageId,
            rawMessage
        )!!

        // Then, update workbox state info
        try {
            val messageDate = if (messageEntity.editedTime.time > messageEntity.sentTime.time) {
                messageEntity.editedTime
            } else {
                messageEntity.sentTime
            }

            workboxRepository.updateLocalUnreadMessagesCount(
                workboxId,
                workboxUnreadMessagesCount
            )

            workboxRepository.updateLastActiveTime(
                workboxId,
                messageDate
            )
        } catch (e: Exception) {
            // Workbox does not yet exist is probably reason
            Timber.e(e, "Failed to update workbox state - probably parent workbox not yet in DB")
        }

        return messageEntity
    }

    private suspend fun getNotificationTitle(workboxId: Int): String {
        // Read workbox name from db
        return workboxRepository.getLocalWorkboxById(workboxId)?.title
            ?: (context.getString(R.string.details_workbox_id) + " " + workboxId)
    }

    fun processWorkboxMessageReadEvent(
        event: WorkboxMessageReadEvent,
        workManager: WorkManager
    ) {
        NotificationUtil.cancelWorkboxNotification(context, event.workboxId, event.messageId)

        scope.launch {
            workboxRepository.updateLocalUnreadMessagesCount(
                event.workboxId,
                event.workboxUnreadMessagesCount
            )
            if (event.userId != workboxManager.currentUserId) {
                syncWorkspaceUnreadMessageCount(event.userId, workManager)
            }
        }
    }

    fun processWorkboxMessageDeliveryEvent(
        event: WorkboxMessageDeliveryStatusEvent
    ) {
        scope.launch {
            // The repository hands its three arguments in this order to the local store's
            // updateMessageDeliveryStatus(messageId, receivedStatus, readStatus).
            workboxMessagesRepository.updateMessageDeliveryStatus(
                event.messageId,
                event.messageReceivedStatus,
                event.messageReadStatus
            )
        }
    }
}
