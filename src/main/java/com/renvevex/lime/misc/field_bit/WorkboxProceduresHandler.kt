/*
 * Manages the procedures (ticket tasks) of one workbox: it forwards knowledge procedures into the
 * workbox, moves tasks through their states, and records the actions taken on their steps. Each
 * state change follows the same path. The handler sets procedureState on the task and persists it
 * through DataBaseManager. sendTaskStateAction then queues WorkManager work for the server side
 * and a chat message through the messages repository. The procedures list is shared state: start
 * and resume read it to pause the active task first, and delete shrinks it to recount the workbox.
 * Action and message work runs in the given CoroutineScope, so its effects land after the calling
 * method returns.
 */
package com.renvevex.lime.misc.field_bit

import android.content.Context
import android.net.Uri

import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager

import com.talsatra.baseclient.utils.ticket_task.ForwardProceduresResult
import com.talsatra.baseclient.utils.ticket_task.TicketTaskUtils
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.RecordAudioTaskAction
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.RecordVideoTaskAction
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.ScanBarcodeTaskAction
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.SelectOptionTaskAction
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.SignatureTaskAction
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TakeImageTaskAction
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TextInputTaskAction
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskMediaAction
import com.talsatra.common.help_lightning.TicketTaskHandler
import com.talsatra.common.job.core.FBJobManager
import com.talsatra.common.job.logic.UploadTicketTaskActionMediaToS3Job
import com.talsatra.common.job.logic.UploadTicketTaskValuesToS3Job
import com.talsatra.common.persistence.DataBaseManager
import com.talsatra.common.utils.KnowledgeUtil
import com.talsatra.common.utils.logic.TicketTaskDownloadManager
import com.talsatra.common.utils.logic.TicketTaskFileUtils
import com.google.android.gms.common.util.CollectionUtils
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.hlsdk.misc.PictureWorker
import com.renvevex.lime.hlsdk.misc.ResourceManager
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workbox.worker.UpdateSingleWorkboxWorker
import com.renvevex.lime.workbox.worker.procedures.ForwardProcedureToWorkboxWorker
import com.renvevex.lime.workbox.worker.procedures.UpdateProcedureStateWorker
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository
import com.renvevex.lime.workboxmessages.data.entity.metadata.ProcedureStateMessageMetadata

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber
import java.io.File

/**
 * The procedures list is read to find the active task and is shrunk on delete, so it must hold the
 * workbox's current tasks for the pause and count logic to be right.
 */
class WorkboxProceduresHandler(
    val workboxId: Int,
    private val procedures: MutableList<TicketTask>,

    private val workboxRepository: WorkboxRepository,
    val chatRepository: WorkboxMessagesRepository,
    private val scope: CoroutineScope,
    private val workManager: WorkManager,
    private val context: Context,
    private val pictureWorker: PictureWorker,
    private val workspaceId: Int,
    private val workboxClientManager: HLWorkboxClient
) : TicketTaskHandler {

    /**
     * The trailing lambdas passed to its update calls are where follow-up work goes, such as the
     * sends and uploads further down.
     */
    val dataBaseManager = DataBaseManager.getInstance()

    /**
     * An empty list returns (false, null) before anything is counted, stored or sent. Otherwise
     * one task is built per procedure, and every task gets a state action whoever the assignee is.
     * Example: with 3 procedures, a count of 5 and the current user as assignee, the count becomes
     * 8 and three tasks are stored. For another assignee the count stays 5 and nothing is stored
     * locally, but three state actions still go out.
     */
    suspend fun forwardProceduresToWorkbox(
        workbox: Workbox,
        knowledgeProcedures: List<KnowledgeProcedureEntityDB>,
        assigneeId: Int,
        assigneeName: String
    ): ForwardProceduresResult {

        if (CollectionUtils.isEmpty(knowledgeProcedures))
            return ForwardProceduresResult(false, null)

        val isAssigneeCurrentUser = assigneeId == HLClient.getCurrentUserId()

        // Only the current user's copies are counted, one per procedure forwarded.
        if (isAssigneeCurrentUser) {
            workboxRepository.updateWorkboxProceduresCount(
                workboxId,
                workbox.proceduresCount + knowledgeProcedures.size
            )
        }

        val tasks = mutableListOf<TicketTask>()
        knowledgeProcedures.forEach { procedureDb ->
            val task =
                TicketTask.fromKnowledgeProcedure(procedureDb, workboxId, isAssigneeCurrentUser)

            // Only the current user's copy is saved locally and has its knowledge media handled. A
            // task for another assignee exists only in the returned list and in the queued work.
            if (isAssigneeCurrentUser) {
                dataBaseManager.insertTicketTask(task)
                KnowledgeUtil.handleProcedureForwardedKnowledgeMedia(task)
            }

            // The assignee is passed explicitly so the queued work and the state message name the
            // assignee rather than the default current user.
            sendTaskStateAction(task, null, assigneeId, assigneeName)
            tasks.add(task)
        }

        return ForwardProceduresResult(true, tasks)
    }

    /**
     * The assignee defaults come from the workbox client's current user, which the state-change
     * callbacks below rely on. Two things go out in order: the server-side procedure action, then
     * the chat event message.
     */
    private fun sendTaskStateAction(
        task: TicketTask,
        comment: String?,
        assigneeId: Int = workboxClientManager.currentUserId,
        assigneeName: String? = workboxClientManager.currentUserName
    ) {
        val procedureState = task.procedureState
        val taskUuid = task.taskUuid
        val ticketTaskId = task.ticketTaskId
        val procedureVersion = task.procedureVersion
        val offline = task.isOffline
        val procedureId = task.procedureId
        val procedureValuesUrl = task.getProcedureValuesUrl()
        sendProcedureAction(
            procedureState,
            taskUuid,
            ticketTaskId,
            procedureVersion,
            offline,
            procedureId,
            procedureValuesUrl,
            assigneeId
        )

        sendTaskStateEventMessage(task, comment, assigneeId, assigneeName)
    }

    private fun sendProcedureAction(
        state: ProcedureState,
        taskUuid: String,
        ticketTaskId: Int,
        procedureVersion: Int,
        offline: Boolean,
        procedureId: Int,
        procedureValuesUrl: String,
        assigneeId: Int
    ) {
        // A NEW state becomes unique work named by taskUuid with KEEP, so a second forward of the
        // same uuid is dropped while the first is still pending. The workbox refresh is chained
        // after it, so it runs only once the forward worker has succeeded. The timestamp is taken
        // when the work is enqueued.
        if (state == ProcedureState.NEW) {
            workManager.beginUniqueWork(
                taskUuid,
                ExistingWorkPolicy.KEEP,
                ForwardProcedureToWorkboxWorker.createRequest(
                    taskUuid,
                    workboxId,
                    procedureVersion,
                    offline,
                    procedureId,
                    System.currentTimeMillis(),
                    procedureValuesUrl,
                    assigneeId
                )
            ).then(
                UpdateSingleWorkboxWorker.createRequest(workboxId)
            ).enqueue()
        } else {
            // Every other state queues a plain, non-unique request, so each successive change
            // queues its own worker.
            workManager.enqueue(
                UpdateProcedureStateWorker.createRequest(
                    taskUuid,
                    ticketTaskId,
                    workboxId,
                    state
                )
            )
        }
    }

    private fun sendTaskStateEventMessage(
        task: TicketTask,
        comment: String?,
        assigneeId: Int,
        assigneeName: String?
    ) {
        // A deleted task posts no new message. Instead it looks up the message recorded for the
        // task's NEW state and queues that message's deletion. If no such message is found, the
        // lookup failure is only logged.
        if (task.isDeleted) {
            scope.launch {
                val messageId = chatRepository
                    .getProcedureStateMessageUuid(task.taskUuid, ProcedureState.NEW)
                if (messageId == null) {
                    Timber.d("Failed to obtain procedure state message id for procedure ${task.taskUuid}")
                } else {
                    chatRepository.enqueueDeleteMessage(workboxId, messageId)
                }
            }
        } else {
            // The metadata carries the state by its enum name, along with the optional comment and
            // the assignee.
            scope.launch {
                val metadata = ProcedureStateMessageMetadata(
                    task.procedureName,
                    task.procedureState.name,
                    comment,
                    task.ticketTaskId,
                    task.taskUuid,
                    task.procedureId,
                    assigneeId,
                    assigneeName
                )

                chatRepository.enqueueProcedureStateMessage(workboxId, metadata)
            }
        }
    }

    /**
     * Any task that TicketTaskUtils reports as active in procedures is paused first.
     * taskStartedTime then copies the task's stateUpdateTime.
     */
    override fun startTask(ticketTask: TicketTask) {
        pauseCurrentActiveTaskIfPresent()

        val task = ticketTask
        task.procedureState = ProcedureState.STARTED
        task.taskStartedTime = task.stateUpdateTime
        // Steps are sorted before initialActiveStep is read, so the first step is taken in sorted
        // order; it is made active before the task is stored, so the stored run has its step to do.
        task.sortStepsAndReturn()
        val initialActiveStep = task.initialActiveStep
        dataBaseManager.updateTicketTaskState(task) {
        }
        // No assignee is passed, so the current user from workboxClientManager is used.
        sendTaskStateAction(task, null)

        // A null initial step is ignored by sendTicketTaskStepStateMessage.
        sendTicketTaskStepStateMessage(task, initialActiveStep)
    }

    /**
     * Only the single task returned by getActiveTicketTaskFromCollection is paused; with none,
     * nothing happens.
     */
    private fun pauseCurrentActiveTaskIfPresent() {
        val activeTicketTask = TicketTaskUtils.getActiveTicketTaskFromCollection(procedures)
        activeTicketTask?.let { pauseTask(it) }
    }

    /**
     * There is no check of the current state; any task is set to PAUSED, saved and announced.
     */
    override fun pauseTask(ticketTask: TicketTask) {
        ticketTask.procedureState = ProcedureState.PAUSED
        dataBaseManager.updateTicketTaskState(ticketTask) {
        }
        sendTaskStateAction(ticketTask, null)
    }

    /**
     * Resume mirrors start: the active task is paused before this one becomes RESUMED. No step
     * message is sent here.
     */
    override fun resumeTask(ticketTask: TicketTask) {
        pauseCurrentActiveTaskIfPresent()
        ticketTask.procedureState = ProcedureState.RESUMED
        dataBaseManager.updateTicketTaskState(ticketTask) {
        }
        sendTaskStateAction(ticketTask, null)
    }

    /**
     * Left empty; this handler keeps no ticket id.
     */
    override fun setTicketId(ticketId: Int) {

    }

    /**
     * The comment is carried only into the chat event message, not into the server-side worker
     * request.
     */
    override fun cancelTask(ticketTask: TicketTask, comment: String) {
        ticketTask.procedureState = ProcedureState.CANCELED
        dataBaseManager.updateTicketTaskState(ticketTask) {}
        sendTaskStateAction(ticketTask, comment)
        onTaskFinished(ticketTask)
    }

    /**
     * The order matters. Knowledge media is handled while the task still holds its file
     * references. The references are then dropped, and the body is saved so the stored task no
     * longer holds them.
     */
    private fun onTaskFinished(task: TicketTask) {
        KnowledgeUtil.handleTaskFinishedKnowledgeMedia(task)
        // Let's free any reference it hold to files since task is finished and won't need to
        // use files anymore
        task.dropLocalFilesReferences()
        dataBaseManager.updateTicketTaskBody(task) {}
    }

    override fun setChatRoomId(chatRoomId: String) {

    }

    /**
     * The task is removed from the database and from procedures, and the workbox count is reset to
     * the list size; for example, 4 procedures become 3. sendTaskStateEventMessage takes its
     * delete branch when task.isDeleted is true.
     */
    override fun deleteTask(ticketTask: TicketTask) {
        ticketTask.procedureState = ProcedureState.DELETED
        dataBaseManager.deleteTicketTask(ticketTask) {}
        procedures.remove(ticketTask)
        scope.launch { workboxRepository.updateWorkboxProceduresCount(workboxId, procedures.size) }
        sendTaskStateAction(ticketTask, null)
        onTaskFinished(ticketTask)
    }

    /**
     * Unlike the other transitions, the state action is sent inside the save callback.
     * onTaskFinished is called right after the save is requested, not inside that callback.
     */
    override fun finishTask(ticketTask: TicketTask) {
        ticketTask.procedureState = ProcedureState.ENDED
        ticketTask.taskFinishedTime = ticketTask.stateUpdateTime
        dataBaseManager.updateTicketTaskState(ticketTask) {
            sendTaskStateAction(ticketTask, null)
        }
        onTaskFinished(ticketTask)
    }

    /**
     * All the work runs in the coroutine scope. The step is found with indexOf, so it is matched
     * by equality. An unknown step is logged and nothing is changed or saved.
     */
    override fun onTicketTaskActionTaken(
        ticketTask: TicketTask,
        actionStep: TicketTaskStep,
        action: TicketTaskAction<*>,
        id: Long
    ) {
        scope.launch {
            val task = ticketTask
            val stepIndex = task.steps.indexOf(actionStep)
            if (stepIndex < 0) {
                Timber.e("Step ${actionStep.itemId} is not related to ticket task ${task.taskUuid}")
                return@launch
            }
            val step = task.steps[stepIndex]
            step.updateAction(action)
            val isActionTaken = action.isActionTaken
            // An action that is no longer taken cancels any pending media upload job and download
            // for it. It sends a message only if the action asks for one on delete.
            if (!isActionTaken) {
                if (action is TicketTaskMediaAction) {
                    FBJobManager.cancelProcedureMediaActionUploadJob(
                        task.taskUuid,
                        action.getItemId().toInt()
                    )
                    TicketTaskDownloadManager.getInstance()
                        .cancelPendingDownloadForAction(action, task.taskUuid)
                }
                if (action.shouldSendMessageForActionDelete()) {
                    sendChatMessageForActionTaken(task, action)
                }
            } else {
                // A step still pending becomes ACTIVE on its first taken action, and its state
                // message goes out before the action's own message.
                if (step!!.isPending) {
                    step.setState(TicketTaskStep.TicketTaskState.ACTIVE)
                    sendTicketTaskStepStateMessage(task, step)
                }
                sendChatMessageForActionTaken(task, action)
                if (action is TicketTaskMediaAction) {
                    // The media upload is scheduled before the body is saved; the values upload
                    // waits for the save callback.
                    UploadTicketTaskActionMediaToS3Job.scheduleJob(action, task.taskUuid, null)
                }
            }
            // The body is saved in every branch. The values upload is scheduled only when the
            // action reports it is ready for uploading.
            dataBaseManager.updateTicketTaskBody(task) {
                if (action.isActionReadyForUploading) {
                    onTicketTaskReadyForShipment(task)
                }
            }
        }
    }

    fun onTicketTaskReadyForShipment(task: TicketTask) {
        UploadTicketTaskValuesToS3Job.scheduleJob(task.taskUuid)
    }

    /**
     * procedureInfo is built once and attached to whichever message is sent. The branch is chosen
     * by the actionType string. In the branches that use require, a string that does not match the
     * action's class throws IllegalArgumentException. Unlisted types send nothing.
     */
    suspend fun sendChatMessageForActionTaken(
        task: TicketTask,
        action: TicketTaskAction<*>
    ) {
        val procedureStepActionPointName = task.getStepActionPointCaption(action)
        val stepNumber = task.getStepNumberForAction(action)
        val actionNumber = task.getActionNumberForDisplay(action)
        val procedureTaskUuid = task.taskUuid
        val ticketTaskId = task.ticketTaskId
        val categoryId = task.procedureId
        val procedureName = task.procedureName
        val procedureInfo = action.getProcedureInfo(
            workboxId, procedureStepActionPointName,
            stepNumber, actionNumber, procedureTaskUuid,
            ticketTaskId, categoryId, procedureName
        )
        val type = action.actionType
        when (type) {
            "SIGNATURE" -> {
                require(action is SignatureTaskAction)
                // The stored local path is parsed straight into a Uri for the attachment.
                val localSignatureFileUri = Uri.parse(action.localSignatureUri)
                val actionTakenMessage = action.getName()
                chatRepository.enqueueAttachmentMessage(
                    localSignatureFileUri,
                    actionTakenMessage,
                    "image/png",
                    workboxId,
                    workspaceId,
                    null,
                    procedureInfo
                )
            }

            "TAKE_IMAGE" -> {
                require(action is TakeImageTaskAction)
                val localImageFileUri = Uri.parse(action.localImage)
                val actionTakenMessage = action.getName()
                chatRepository.enqueueAttachmentMessage(
                    localImageFileUri,
                    actionTakenMessage,
                    "image/jpeg",
                    workboxId,
                    workspaceId,
                    null,
                    procedureInfo
                )
            }

            "TEXT_INPUT" -> {
                require(action is TextInputTaskAction)
                val message = action.value
                chatRepository.enqueueTextChatMessage(message, workboxId, procedureInfo)
            }

            "CHECKBOX" -> {
                // The checkbox text comes from a string resource with the action name filled into
                // its placeholder.
                val actionTakenMessage =
                    context.getString(
                        R.string.ticket_procedure_checkbox_chat_message_ph, action.getName()
                    )

                chatRepository.enqueueTextChatMessage(actionTakenMessage, workboxId, procedureInfo)
            }

            "SELECT_OPTION" -> {
                require(action is SelectOptionTaskAction)
                val selectedOptions = action.value
                // The message lists, in the order of visibleListOptions, the names of the options
                // whose id is in value. A null value gives an empty string. Example: options 1
                // "Red", 2 "Blue" and 3 "Green" with value [1, 3] give "Red, Green".
                val selectedOptionsNames = action.visibleListOptions.filter {
                    selectedOptions != null && selectedOptions.contains(it.id)
                }.joinToString(", ") { it.name }

                chatRepository.enqueueTextChatMessage(
                    selectedOptionsNames,
                    workboxId,
                    procedureInfo
                )
            }

            "RECORD_AUDIO" -> {
                require(action is RecordAudioTaskAction)

                // The attachment uses the public Uri from TicketTaskFileUtils, and ResourceManager
                // is given "audio/mpeg" as the default type.
                val fileUri = TicketTaskFileUtils.getFilePublicUriForActionTaken(
                    context,
                    action,
                    task.taskUuid
                )
                val mimeType = ResourceManager.getMimeType(
                    context,
                    fileUri!!,
                    "audio/mpeg"
                )
                val actionTakenMessage = action.getName()

                chatRepository.enqueueAttachmentMessage(
                    fileUri,
                    actionTakenMessage,
                    mimeType,
                    workboxId,
                    workspaceId,
                    null,
                    procedureInfo
                )

            }

            "RECORD_VIDEO" -> {
                require(action is RecordVideoTaskAction)

                val file = action.localFile
                val fileUri =
                    TicketTaskFileUtils.getFilePublicUriForActionTaken(
                        context,
                        action,
                        task.taskUuid
                    )

                val actionTakenMessage = action.getName()

                // The thumbnail is generated from the local file and saved under a random UUID
                // name. If the thumbnail cannot be generated, the video is sent without one.
                val bitmap =
                    pictureWorker.generateVideoThumbnail(File(file), "video/mp4")

                val thumbnail = if (bitmap != null) {
                    pictureWorker.saveBitmap(bitmap, UUID.randomUUID().toString() + ".jpg")
                } else null

                chatRepository.enqueueAttachmentMessage(
                    fileUri,
                    actionTakenMessage,
                    "video/mp4",
                    workboxId,
                    workspaceId,
                    thumbnail,
                    procedureInfo
                )
            }

            "SCAN_BARCODE" -> {
                require(action is ScanBarcodeTaskAction)

                // The scanned value is sent as a QR message under the action's name.
                val qrCode = action.value
                chatRepository.enqueueQRChatMessage(
                    qrCode,
                    action.name,
                    workboxId,
                    procedureInfo
                )
            }

            else -> {}
        }
    }

    /**
     * onStepFinished returns the next step, and both steps get state messages; a null next step is
     * skipped. The values upload is scheduled only in the save callback.
     */
    override fun onTicketTaskStepFinished(
        ticketTask: TicketTask,
        finishedStep: TicketTaskStep
    ) {
        val task = ticketTask
        val step = task.onStepFinished(finishedStep)

        sendTicketTaskStepStateMessage(task, finishedStep)
        sendTicketTaskStepStateMessage(task, step)

        dataBaseManager.updateTicketTaskBody(task) {
            UploadTicketTaskValuesToS3Job.scheduleJob(task.taskUuid)
        }
    }

    /**
     * A null step, or a null result from generateChatMessage, sends nothing. The procedure info is
     * converted with toV2 before it is enqueued.
     */
    fun sendTicketTaskStepStateMessage(task: TicketTask, step: TicketTaskStep?) {
        if (step == null) return
        scope.launch {
            val messageDto = step.generateChatMessage(
                workboxId,
                task.taskUuid,
                task.ticketTaskId,
                task.procedureId,
                task.procedureName
            )

            messageDto?.let {
                chatRepository.enqueueTextChatMessage(
                    it.message,
                    workboxId,
                    it.procedureInfo.toV2()
                )
            }
        }
    }

    /**
     * All the work is done by TicketTaskFileUtils. Nothing is persisted or announced here.
     */
    override fun updateTicketTaskActionWithValue(
        ticketTask: TicketTask,
        action: TicketTaskMediaAction,
        newValue: Any
    ) {
        TicketTaskFileUtils.updateTicketTaskActionWithValue(ticketTask, action, newValue)
    }

    /**
     * The redone step's message is sent before the body is saved, and the values upload waits for
     * the save callback.
     */
    override fun onTicketTaskStepRedo(ticketTask: TicketTask, redoStep: TicketTaskStep) {
        val task = ticketTask
        val step = redoStep
        task.onStepWasRedo(step)

        sendTicketTaskStepStateMessage(task, step)

        dataBaseManager.updateTicketTaskBody(task) {
            UploadTicketTaskValuesToS3Job.scheduleJob(task.taskUuid)
        }
    }
}
