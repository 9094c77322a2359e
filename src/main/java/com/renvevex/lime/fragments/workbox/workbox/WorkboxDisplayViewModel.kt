/*
 * Drives the screen for one workbox: it exposes the workbox, a single UI state flow and a toast
 * LiveData, and turns user actions into repository calls. Starting a call first asks the
 * repository for an active session of the workbox. When that lookup throws, it creates a new
 * session instead, and either result lands in the UI state as a one-shot event. Each event field
 * stays set until the screen calls the matching consumed method, which resets it. At creation,
 * saved-state arguments decide whether to open the close dialog, the post-call dialog or a call,
 * and the instance listens on the default EventBus for session-join results until it is cleared.
 */
package com.renvevex.lime.fragments.workbox.workbox

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask
import com.talsatra.common.help_lightning.TicketTaskHandler
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.SessionAuth
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.base.BaseWorkboxViewModel
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.hlsdk.misc.PictureWorker
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository
import com.renvevex.lime.hlsdk.models.gss.events.GssSessionJoinedEvent
import com.renvevex.lime.misc.ext.canEdit
import com.renvevex.lime.misc.ext.isActive
import com.renvevex.lime.misc.ext.isMemo
import com.renvevex.lime.misc.ext.isUserOwner
import com.renvevex.lime.misc.field_bit.WorkboxProceduresHandler
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Built through the assisted factory so that only the SavedStateHandle is passed at creation. The
 * workbox id comes from its "workbox_id" entry and falls back to -1 when that entry is absent.
 */
class WorkboxDisplayViewModel @AssistedInject constructor(
    workboxRepository: WorkboxRepository,
    private val chatRepository: WorkboxMessagesRepository,
    workManager: WorkManager,
    private val pictureWorker: PictureWorker,
    private val appNameRepository: AppNameRepository,
    private val workboxManager: HLWorkboxClient,
    private val context: Context,
    @Assisted savedStateHandle: SavedStateHandle
): BaseWorkboxViewModel(workboxRepository, workManager, savedStateHandle.get<Int>("workbox_id") ?: -1) {

    @AssistedFactory
    interface Factory: SavedStateViewModelFactory<WorkboxDisplayViewModel>

    /**
     * Holds the coroutine of the current join or start attempt, so a second request made while it
     * runs is ignored.
     */
    private var joinCallJob: Job? = null

    /**
     * LiveData view of the base class's workbox flow. callEnabled, canEdit, canReopen and
     * onSingleProcedureFinished read its current value, so they report false until a workbox has
     * arrived.
     */
    val workboxLiveData = workbox.asLiveData()

    /**
     * Holds the pending toast, or null after the screen reports it through onToastMessageConsumed.
     */
    private val _showToastLiveData = MutableLiveData<ToastMessage?>()
    val showToastLiveData: LiveData<ToastMessage?>
        get() = _showToastLiveData

    /**
     * Each change copies the current state with one field altered, so fields set by other actions
     * are kept.
     */
    private val _workboxUiState = MutableStateFlow(WorkboxUiState())
    val workboxUiState: StateFlow<WorkboxUiState> = _workboxUiState.asStateFlow()

    /**
     * True whenever the "start_procedure_uuid" entry exists, whatever its type or value.
     */
    var startWithProceduresTab = savedStateHandle.get<Any>("start_procedure_uuid") != null

    /**
     * Items handed in through the saved state; each list can be taken only once, because its
     * getter clears the field.
     */
    private var knowledgeToShare: ArrayList<KnowledgeBaseEntityDB>? = null
    private var mediaToShare: ArrayList<Uri>? = null

    init {
        knowledgeToShare = savedStateHandle.get<ArrayList<KnowledgeBaseEntityDB>>("knowledge_to_share")
        mediaToShare = savedStateHandle.get<ArrayList<Uri>>("media_to_share")

        // A close prompt takes precedence: when "prompt_close" is true, no post-call dialog is
        // requested. A missing or empty "call_id" also requests nothing.
        val promptClose = savedStateHandle.get<Boolean>("prompt_close") == true
        if (promptClose) {
            onCloseWorkboxRequested()
        } else {
            val callIdToAskPostCallFeedback = savedStateHandle.get<String?>("call_id")
            if (!callIdToAskPostCallFeedback.isNullOrEmpty()) {
                _workboxUiState.value = _workboxUiState.value.copy(showPostCallDialogEvent = callIdToAskPostCallFeedback)
            }
        }
        // Checked independently of the close prompt, so both the close dialog and a call attempt
        // can start at creation.
        val joinCall = savedStateHandle.get<Boolean>("join_call") == true
        if (joinCall) {
            joinCall()
        }

        // Lets onGssSessionJoined receive events; the isRegistered check keeps this instance from
        // being registered twice.
        registerEventBus()
    }

    /**
     * True only when a workbox is loaded, active and not a memo; a missing workbox gives false
     * because null == false is false.
     */
    val callEnabled
        get() = workboxLiveData.value?.isActive == true &&
                workboxLiveData.value?.isMemo == false

    val canEdit
        get() = workboxLiveData.value?.canEdit(workboxManager.currentUserId) == true

    val canReopen
        get() = workboxLiveData.value?.isUserOwner(workboxManager.currentUserId) == true

    private fun registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Guards run in order. Without network, a toast is shown and nothing else happens. While an
     * earlier attempt is still active, the call returns silently.
     */
    private fun joinCall(audioOnly: Boolean = false) {
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }
        if (joinCallJob?.isActive == true) {
            Timber.d("Joining call already in progress -> return")
            return
        }
        // Progress stays on until one of the paths below clears it; every exit path resets
        // showProgress.
        _workboxUiState.value = _workboxUiState.value.copy(showProgress = true)
        joinCallJob = viewModelScope.launch {
            val workbox = workboxRepository.getLocalWorkboxById(workboxId)
            // A workbox missing from local storage gives null here, which is not false, so the
            // call attempt still goes ahead.
            if (workbox?.isActive == false) {
                Timber.d("stop calling workbox as not active")
                _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.failed_to_call_closed_workbox))
                _workboxUiState.value = _workboxUiState.value.copy(showProgress = false)
                return@launch
            }

            Timber.d("Join call")
            try {
                // Any exception from this lookup, not only an absent session, falls through to
                // creating a new session. audioOnly only matters in that case, because joining an
                // existing session ignores it.
                val getActiveSessionResponse = workboxRepository.getWorkboxActiveCall(workboxId)
                _workboxUiState.value = _workboxUiState.value.copy(
                    showProgress = false,
                    joinActiveSessionEvent = getActiveSessionResponse
                )
            } catch (e: Exception) {
                Timber.e(e, "No active workbox call -> initiate one")
                createWorkboxSession(audioOnly)
            }
        }
    }

    /**
     * Runs on EventBus delivery and reacts only to failures; a successful join leaves the state
     * unchanged. It sets the toast through value rather than postValue, which LiveData allows only
     * on the main thread.
     */
    @Subscribe
    fun onGssSessionJoined(event: GssSessionJoinedEvent) {
        Timber.d("andr-2061 onGssSessionJoined success: %s", event.isSuccessful)
        if (!event.isSuccessful) {
            // A user-limit failure wins over an invalid schema, and any other failure gets the
            // connect-failed message. When the app name is null, an empty string fills the message
            // parameter.
            if (event.isSessionUserExceeded) {
                _showToastLiveData.value = ToastMessage.MessageResource(R.string.SESSION_USER_EXCEEDED)
            } else if (event.isSchemaInvalid) {
                _showToastLiveData.value = ToastMessage.MessageParamResource(
                    R.string.incompatible_gss_schema_message,
                    appNameRepository.appName ?: ""
                )
            } else {
                // starting call failed
                _showToastLiveData.value = ToastMessage.MessageResource(R.string.CALL_ANSWERED_CONNECT_FAILED)
            }
        }
    }

    /**
     * Called only from the join coroutine after the active-session lookup threw. If the workbox is
     * no longer stored locally, requireNotNull throws inside the try, so the user gets the retry
     * toast instead of a call event.
     */
    private suspend fun createWorkboxSession(audioOnly: Boolean) {
        try {
            val createSessionResponse = workboxRepository.workboxCreateSession(workboxId)
            _workboxUiState.value = _workboxUiState.value.copy(
                showProgress = false,
                startWorkboxCallEvent = WorkboxCallEvent(
                    requireNotNull(workboxRepository.getLocalWorkboxById(workboxId)),
                    createSessionResponse,
                    audioOnly
                )
            )
        } catch (ex: Exception) {
            Timber.d(ex, "Failed to create workbox session")
            _workboxUiState.value = _workboxUiState.value.copy(showProgress = false)
            _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.generic_error_retry))
        }
    }


    /***
     *
     * UI Action
     *
     * */

    fun onStartCall(audioOnly: Boolean) {
        joinCall(audioOnly)
    }

    /**
     * Returns true when a memo workbox finished its procedure and the close dialog was requested.
     * False leaves handling to the caller, including when no workbox is loaded yet.
     */
    fun onSingleProcedureFinished(): Boolean {
        if (workboxLiveData.value?.isMemo == true) {
            onCloseWorkboxRequested()
            return true
        }
        return false
    }

    /**
     * Only raises a dialog event; no closing happens here.
     */
    fun onCloseWorkboxRequested() {
        _workboxUiState.value = _workboxUiState.value.copy(showWorkboxCloseConfirmationDialogEvent = true)
    }

    fun onReopenWorkboxRequested() {
        _workboxUiState.value = _workboxUiState.value.copy(showWorkboxReopenConfirmationDialogEvent = true)
    }

    /**
     * Uses the same network guard as joinCall but keeps no job, so each call launches its own
     * reopen request. On success, the toast shows the id of the workbox the repository returned.
     */
    fun reopenWorkbox() {
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }
        Timber.d("Reopen workbox")
        _workboxUiState.value = _workboxUiState.value.copy(showProgress = true)
        viewModelScope.launch {
            try {
                val reopenedWorkbox: Workbox = workboxRepository.reopenWorkbox(workboxId)
                Timber.d("Reopened workbox: $reopenedWorkbox")

                _workboxUiState.value = _workboxUiState.value.copy(showProgress = false)
                _showToastLiveData.postValue(
                    ToastMessage.MessageParamResource(R.string.workbox_was_reopened_message, reopenedWorkbox.id)
                )
            } catch (ex: Exception) {
                Timber.d(ex, "Failed to reopen workbox")
                _workboxUiState.value = _workboxUiState.value.copy(showProgress = false)
                _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.generic_error_retry))
            }
        }
    }

    /**
     * The workboxId parameter shadows the base property. The task list is copied into a new
     * mutable list, so changes the handler makes do not reach the caller's list. The handler
     * receives viewModelScope, so its coroutines are cancelled when this ViewModel is cleared.
     */
    fun createTicketTaskHandler(workboxId: Int, ticketTasks: List<TicketTask>): TicketTaskHandler {
        return WorkboxProceduresHandler(
            workboxId,
            ticketTasks.toMutableList(),
            workboxRepository,
            chatRepository,
            viewModelScope,
            workManager,
            context,
            pictureWorker,
            HLClient.getWorkspaceId(),
            workboxManager
        )
    }

    /**
     * apply's receiver is the list read before the block clears the field. The first call
     * therefore returns the list, and every later call returns null; getMediaToShare works the
     * same way.
     */
    fun getKnowledgeToShare(): ArrayList<KnowledgeBaseEntityDB>? {
        return knowledgeToShare.apply {
            knowledgeToShare = null
        }
    }

    fun getMediaToShare(): ArrayList<Uri>? {
        return mediaToShare.apply {
            mediaToShare = null
        }
    }

    /**
     * Resetting to null keeps a re-attached observer from receiving and showing the same toast
     * again, since LiveData redelivers its last value.
     */
    fun onToastMessageConsumed() {
        _showToastLiveData.postValue(null)
    }

    fun onCloseWorkboxDialogEventConsumed() {
        _workboxUiState.value = _workboxUiState.value.copy(showWorkboxCloseConfirmationDialogEvent = false)
    }

    fun onReopenWorkboxDialogEventConsumed() {
        _workboxUiState.value = _workboxUiState.value.copy(showWorkboxReopenConfirmationDialogEvent = false)
    }

    /**
     * Each consumed method resets one event field to its default so that the event is handled only
     * once.
     */
    fun onPostCallDialogEventConsumed() {
        _workboxUiState.value = _workboxUiState.value.copy(showPostCallDialogEvent = null)
    }

    fun onJoinCallEventConsumed() {
        _workboxUiState.value = _workboxUiState.value.copy(joinActiveSessionEvent = null)
    }

    fun onStartCallEventConsumed() {
        _workboxUiState.value = _workboxUiState.value.copy(startWorkboxCallEvent = null)
    }

    /**
     * Payload for starting a call with a newly created session. audioOnly comes from onStartCall
     * and is false for calls started by the "join_call" argument.
     */
    data class WorkboxCallEvent(
        val workbox: Workbox,
        val galdrSession: GaldrSession,
        val audioOnly: Boolean = false
    )

    /**
     * The dialog, join and start fields act as one-shot requests. They are cleared only by the
     * consumed methods, not by the screen reading them.
     */
    data class WorkboxUiState(
        val showProgress: Boolean = false,
        val showWorkboxCloseConfirmationDialogEvent: Boolean = false,
        val showWorkboxReopenConfirmationDialogEvent: Boolean = false,
        val showPostCallDialogEvent: String? = null, // callId to give post-call feedback for
        val joinActiveSessionEvent: SessionAuth? = null,
        val startWorkboxCallEvent: WorkboxCallEvent? = null,
    )
}
