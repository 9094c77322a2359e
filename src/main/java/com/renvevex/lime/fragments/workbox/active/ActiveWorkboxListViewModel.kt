/*
 * Exposes the active workboxes from the repository, keeps the unique "get_all_workboxes"
 * WorkManager sync running, and drives a multi-step flow for creating workboxes. Chat and call
 * requests store pending creation data and ask the UI to pick participants. Knowledge requests
 * first ask the UI to pick knowledge and then participants. onParticipantsSelected creates the
 * workbox, optionally invites a guest, and puts a type-specific event into WorkboxesUiState. Each
 * event stays set until the UI calls the matching on...Consumed method. Toasts travel through a
 * separate LiveData.
 */
package com.renvevex.lime.fragments.workbox.active

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workbox.worker.GetAllWorkboxesWorker

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Both dependencies are constructor-injected; workboxes and workboxesSyncState are built from them
 * as soon as the ViewModel is created.
 */
class ActiveWorkboxListViewModel @Inject constructor(
    private val workboxRepository: WorkboxRepository,
    private val workManager: WorkManager
) : ViewModel() {

    // Data for pending workbox creation request
    private var workboxCreationData: WorkboxCreationData? = null

    // Active workboxes
    val workboxes: LiveData<List<Workbox>> = workboxRepository.getActiveWorkboxes().asLiveData()

    // Live data for showing toast message to user
    private val _showToastLiveData = MutableLiveData<ToastMessage>()
    /**
     * After onToastMessageConsumed this emits null, so observers must skip null values.
     */
    val showToastLiveData: LiveData<ToastMessage> = _showToastLiveData

    // Live data for workboxes sync state
    val workboxesSyncState: LiveData<List<WorkInfo>> =
        workManager.getWorkInfosForUniqueWorkLiveData("get_all_workboxes")

    // MutableStateFlow for workboxes UI state
    private val _workboxesUiState = MutableStateFlow(WorkboxesUiState())

    // StateFlow for sharing workboxes UI state
    val workboxesUiState: StateFlow<WorkboxesUiState> = _workboxesUiState.asStateFlow()

    /**
     * Starts a sync as soon as the ViewModel is created, in addition to explicit syncWorkboxes
     * calls.
     */
    init {
        syncWorkboxes()
    }

    /**
     * Starts workboxes synchronization work request
     */
    fun syncWorkboxes() {
        Timber.d("getWorkboxes")
        // With KEEP, a request is ignored while work under the same unique name is still pending
        // or running. The name must match the one observed by workboxesSyncState.
        workManager.enqueueUniqueWork(
            "get_all_workboxes",
            ExistingWorkPolicy.KEEP,
            GetAllWorkboxesWorker.createRequest()
        )
    }

    /**
     * Creates workbox with the provided title.
     *
     * @param title title for the workbox.
     */
    fun createWorkbox(title: String) {
        Timber.d("createWorkbox")
        // The network check runs before any coroutine starts, so when offline no progress is shown
        // and only the toast is posted.
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }
        viewModelScope.launch {
            // Progress is set before the suspending call and cleared at the end of the coroutine.
            // Because the catch does not rethrow, the reset runs after both success and failure.
            _workboxesUiState.value = _workboxesUiState.value.copy(showProgress = true)
            try {
                // This path creates a workbox with only a title and no participants.
                val workbox = workboxRepository.createWorkbox(title)
                _workboxesUiState.value =
                    _workboxesUiState.value.copy(navigateToWorkboxEvent = workbox)
            } catch (ex: Exception) {
                Timber.e(ex, "Failed to create workbox")
                _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.failed_to_create_workbox))
            }
            _workboxesUiState.value = _workboxesUiState.value.copy(showProgress = false)
        }
    }

    /**
     * User requested to close/finish the workbox
     */
    fun onCloseWorkboxRequested(workbox: Workbox) {
        // Only raises a confirmation-dialog event; it stays set until
        // onWorkboxCloseDialogEventConsumed clears it.
        _workboxesUiState.value =
            _workboxesUiState.value.copy(showWorkboxCloseConfirmationDialogEvent = workbox)
    }

    /**
     * User requested to start chat.
     *
     * @param title title for the chat workbox
     */
    fun onChatRequest(title: String) {
        // Replaces any earlier pending creation data, so the most recent request wins.
        workboxCreationData = WorkboxCreationData(WorkboxCreationData.Type.Chat, title)
        requestParticipantsSelect()
    }

    /**
     * User requested to start call.
     *
     * @param title title for the call workbox
     */
    fun onCallRequest(title: String) {
        workboxCreationData = WorkboxCreationData(WorkboxCreationData.Type.Call, title)
        requestParticipantsSelect()
    }

    /**
     * User requested to share knowledge.
     *
     * @param title title for the knowledge workbox
     */
    fun onKnowledgeRequest(title: String) {
        // Knowledge sharing adds a selection step; participants are requested only after
        // onKnowledgeSelected.
        workboxCreationData = WorkboxCreationData(WorkboxCreationData.Type.Knowledge, title)
        _workboxesUiState.value = _workboxesUiState.value.copy(selectKnowledgeEvent = true)
    }

    /**
     * Request UI to select the workbox participants.
     */
    private fun requestParticipantsSelect() {
        _workboxesUiState.value = _workboxesUiState.value.copy(selectParticipantsEvent = true)
    }

    /**
     * Called when knowledge has been selected in the UI
     *
     * @param selectedItems selected knowledge items
     */
    fun onKnowledgeSelected(selectedItems: ArrayList<KnowledgeBaseEntityDB>) {
        // Copying the mutable property into a local val lets the null check smart-cast it.
        when (val data = workboxCreationData) {
            null -> Timber.e("Knowledge selected but workboxCreationData is missing")
            else -> when (data.type) {
                WorkboxCreationData.Type.Knowledge -> {
                    // The stored selection is read later by getAction and by the forwarding event
                    // in onParticipantsSelected.
                    data.knowledgeToShare = selectedItems
                    requestParticipantsSelect()
                }
                else -> Timber.e("Knowledge selected but workboxCreationData type is ${data.type}")
            }
        }
    }

    /**
     * User selected participants for workbox/session
     *
     * @param participants Ids of selected contacts (users)
     */
    fun onParticipantsSelected(
        participants: IntArray,
        info: WorkboxGuestInviteInfo? = null
    ) {
        // As in createWorkbox, the offline case returns before touching the pending data or the
        // progress state.
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _showToastLiveData.postValue(
                ToastMessage.MessageResource(R.string.network_unavailable_action)
            )
            return
        }
        // The pending data is not cleared after creation, so a second participant selection
        // creates another workbox of the same type.
        when (val data = workboxCreationData) {
            null -> Timber.e("Participants selected but workboxCreationData is missing")
            else -> viewModelScope.launch {
                _workboxesUiState.value = _workboxesUiState.value.copy(showProgress = true)
                try {
                    // Participant ids are passed straight to the repository together with the
                    // pending title.
                    var workbox = workboxRepository.createWorkbox(data.title, participants)

                    // When guest info is given, the workbox is replaced by the one returned from
                    // the invite. Its action is taken from the pending type, for example
                    // "join_session" for a call.
                    if (info != null) {
                        workbox = workboxRepository.inviteWorkboxGuest(
                            workbox.id,
                            info.copy(action = data.getAction())
                        )
                    }

                    when (data.type) {
                        WorkboxCreationData.Type.Chat -> {
                            _workboxesUiState.value =
                                _workboxesUiState.value.copy(navigateToWorkboxEvent = workbox)
                        }
                        WorkboxCreationData.Type.Call -> {
                            // A call also needs a session. The event pairs the workbox with the
                            // returned session so the UI can join it.
                            val galdrSession = workboxRepository.workboxCreateSession(workbox.id)
                            galdrSession.let {
                                _workboxesUiState.value =
                                    _workboxesUiState.value.copy(
                                        workboxCallEvent = WorkboxCallEvent(
                                            workbox,
                                            it
                                        )
                                    )
                            }
                        }
                        WorkboxCreationData.Type.Knowledge -> {
                            // Throws if no knowledge was stored. The catch below turns that into
                            // the failure toast, but the workbox has already been created by then.
                            val knowledgeToShare = requireNotNull(data.knowledgeToShare)
                            _workboxesUiState.value =
                                _workboxesUiState.value.copy(
                                    forwardKnowledgeEvent = ForwardKnowledgeEvent(
                                        workbox,
                                        knowledgeToShare
                                    )
                                )
                        }
                    }
                } catch (ex: Exception) {
                    Timber.e(ex, "Failed to create workbox for ${data.type}")
                    _showToastLiveData.postValue(
                        ToastMessage.MessageResource(R.string.failed_to_create_workbox)
                    )
                }
                // Runs whether or not creation succeeded, since all exceptions are handled above.
                _workboxesUiState.value = _workboxesUiState.value.copy(showProgress = false)
            }
        }
    }

    fun onToastMessageConsumed() {
        // Clears the last toast so it is not shown again when observers re-attach.
        _showToastLiveData.postValue(null)
    }

    fun onWorkboxCloseDialogEventConsumed() {
        _workboxesUiState.value =
            _workboxesUiState.value.copy(showWorkboxCloseConfirmationDialogEvent = null)
    }

    fun onNavigateToWorkboxEventConsumed() {
        _workboxesUiState.value = _workboxesUiState.value.copy(navigateToWorkboxEvent = null)
    }

    fun onSelectParticipantsEventConsumed() {
        _workboxesUiState.value = _workboxesUiState.value.copy(selectParticipantsEvent = false)
    }

    fun onWorkboxCallEventConsumed() {
        _workboxesUiState.value = _workboxesUiState.value.copy(workboxCallEvent = null)
    }

    fun onSelectKnowledgeEventConsumed() {
        _workboxesUiState.value = _workboxesUiState.value.copy(selectKnowledgeEvent = false)
    }

    fun onForwardKnowledgeEventConsumed() {
        _workboxesUiState.value = _workboxesUiState.value.copy(forwardKnowledgeEvent = null)
    }

    /**
     * Null or false means no pending event. Each event field is cleared by its own on...Consumed
     * method, while showProgress is managed only by the creation coroutines.
     */
    data class WorkboxesUiState(
        val showProgress: Boolean = false,
        val showWorkboxCloseConfirmationDialogEvent: Workbox? = null,
        val navigateToWorkboxEvent: Workbox? = null,
        val selectParticipantsEvent: Boolean = false,
        val workboxCallEvent: WorkboxCallEvent? = null,
        val selectKnowledgeEvent: Boolean = false,
        val forwardKnowledgeEvent: ForwardKnowledgeEvent? = null
    )

    data class WorkboxCallEvent(
        val workbox: Workbox,
        val galdrSession: GaldrSession
    )

    /**
     * Local class used to track the pending workbox creation data.
     *
     * @param type type of workbox to be created
     * @param title title for the workbox to be created.
     */
    private class WorkboxCreationData(
        val type: Type,
        val title: String
    ) {

        /**
         * Set only by onKnowledgeSelected, and only when the pending type is Knowledge.
         */
        var knowledgeToShare: ArrayList<KnowledgeBaseEntityDB>? = null

        enum class Type {
            Chat, Call, Knowledge
        }

        /**
         * Gives the action string sent with a guest invite. For Knowledge, singleOrNull yields an
         * entity only when exactly one item is selected. One KnowledgeProcedureEntityDB with
         * knowledgeEntityItemId 42 gives "start_procedure=42". Two items, no items, or a single
         * non-procedure item give an empty string.
         */
        fun getAction(): String {
            return when (type) {
                Type.Chat -> {
                    ""
                }
                Type.Call -> {
                    "join_session"
                }
                Type.Knowledge -> {
                    val entity = knowledgeToShare?.singleOrNull()
                    when {
                        entity is KnowledgeProcedureEntityDB -> "start_procedure=${entity.knowledgeEntityItemId}"
                        else -> ""
                    }
                }
            }
        }
    }

    /**
     * Carries the same list instance that was stored by onKnowledgeSelected.
     */
    data class ForwardKnowledgeEvent(
        val workbox: Workbox,
        val knowledge: ArrayList<KnowledgeBaseEntityDB>
    )
}
