/*
 * Lets the user pick a workbox, either to hand it back to the caller or to forward procedures or
 * knowledge items into it. Items to share and an optional title come from the SavedStateHandle,
 * and whether both item lists are empty decides the mode. The list shown comes from the
 * repository's active-workbox flow, and a WorkManager job refreshes it. Creating a workbox and
 * tapping an existing one both lead to onWorkboxSelected, which chooses return, knowledge
 * forwarding or procedure forwarding. Outcomes reach the UI as nullable one-shot fields in UiState
 * or as a toast LiveData, and the UI must clear each one through its matching consumed call.
 */
package com.renvevex.lime.fragments.workbox.select

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.hlsdk.misc.PictureWorker
import com.renvevex.lime.misc.ext.isMemo
import com.renvevex.lime.misc.field_bit.WorkboxProceduresHandler
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.models.HLAuthenticationHelper
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workbox.worker.GetAllWorkboxesWorker
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class SelectWorkboxViewModel @AssistedInject constructor(
    private val workboxRepository: WorkboxRepository,
    private val chatRepository: WorkboxMessagesRepository,
    private val workManager: WorkManager,
    private val workboxManager: HLWorkboxClient,
    private val pictureWorker: PictureWorker,
    private val externalScope: CoroutineScope,
    private val context: Context,
    @Assisted savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Dagger generates this factory, so only the SavedStateHandle is passed at creation and every
     * other constructor parameter comes from injection.
     */
    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<SelectWorkboxViewModel>

    /** Rich [KnowledgeProcedureEntityDB] objects to be forwarded to the selected workbox. */
    private val proceduresToShare: List<KnowledgeProcedureEntityDB> =
        savedStateHandle.get<ArrayList<KnowledgeProcedureEntityDB>>("procedures_to_share")
            ?: emptyList()

    /** Rich [KnowledgeBaseEntityDB] objects to be forwarded to the selected workbox. */
    private val knowledgeToShare: List<KnowledgeBaseEntityDB> =
        savedStateHandle.get<ArrayList<KnowledgeBaseEntityDB>>("knowledge_to_share")
            ?: emptyList()

    /**
     * Read only in return-result mode, where a missing value becomes an empty title.
     */
    private val newWorkboxTitle: String? =
        savedStateHandle.get<String>("select_workbox_title")

    /**
     * True when the screen was opened with neither procedures nor knowledge, for example only a
     * title. The selected workbox is then returned instead of receiving content.
     */
    private val isReturnResultMode: Boolean = proceduresToShare.isEmpty() && knowledgeToShare.isEmpty()

    /**
     * Each nullable Workbox field is a pending one-shot event, and null means nothing to handle.
     * canCreateWorkbox is evaluated when the first UiState is built, and copy() carries that value
     * forward unchanged.
     */
    data class UiState(
        val showProgress: Boolean = false,
        val canCreateWorkbox: Boolean = !HLAuthenticationHelper.isCurrentlyInstantUser,
        val navigateToWorkboxEvent: Workbox? = null,
        val showSelectWorkboxParticipantDialog: Workbox? = null,
        val returnWorkboxResultEvent: Workbox? = null
    )

    /** LiveData for the list of available workboxes. */
    val workboxes: LiveData<List<Workbox>> = workboxRepository.getActiveWorkboxes().asLiveData()

    /**
     * A non-null value is a toast waiting to be shown; onToastMessageConsumed resets it to null.
     */
    private val _showToastLiveData = MutableLiveData<ToastMessage?>()
    val showToastLiveData: LiveData<ToastMessage?> = _showToastLiveData

    /** LiveData observing the background sync process. */
    val workboxesSyncState: LiveData<List<WorkInfo>> =
        workManager.getWorkInfosForUniqueWorkLiveData("get_all_workboxes")

    /**
     * Every mutation goes through copy() on the current value, so setting one event leaves any
     * other pending event in place.
     */
    private val _workboxesUiState: MutableStateFlow<UiState> = MutableStateFlow(UiState())
    val workboxesUiState: StateFlow<UiState> = _workboxesUiState.asStateFlow()

    init {
        // The refresh starts as soon as the ViewModel is created, without waiting for the UI.
        syncWorkboxes()
    }

    /** Triggers a fresh sync of the workbox list from the server. */
    fun syncWorkboxes() {
        Timber.d("getWorkboxes")
        // With KEEP, an unfinished job under this name is kept and the new request is dropped. The
        // name matches the one workboxesSyncState observes, so observers track whichever job is
        // actually running.
        workManager.enqueueUniqueWork(
            "get_all_workboxes",
            ExistingWorkPolicy.KEEP,
            GetAllWorkboxesWorker.createRequest()
        )
    }

    /** Creates a new workbox with a title based on the items being shared. */
    fun createWorkbox() {
        // Without a network the method stops before launching anything and only posts a toast.
        if (!NetworkAndInternetStateManager.networkAvailable) {
            _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }
        Timber.d("createWorkbox")
        // Launch in viewModelScope because it contains suspend function calls (createWorkbox).
        viewModelScope.launch {
            try {
                // The title resource is filled with getNewWorkboxTitle(). For example, sharing a
                // procedure named "Pump check" passes "Pump check" as the format argument.
                val workbox = workboxRepository.createWorkbox(
                    context.getString(R.string.workbox_title_procedure, getNewWorkboxTitle())
                )
                // Treat the newly created workbox as the selected one.
                onWorkboxSelected(workbox)
            } catch (e: Exception) {
                Timber.e(e, "Failed to create workbox")
                // On failure onWorkboxSelected is never reached, so no event is emitted and only
                // the toast appears.
                _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.failed_to_create_workbox))
            }
        }
    }

    private fun getNewWorkboxTitle(): String {
        return if (isReturnResultMode) {
            newWorkboxTitle ?: ""
        } else {
            // Procedures take priority. With no procedures and a first knowledge item named
            // "Valves", the result is "Valves", and an empty string if neither list has a name.
            proceduresToShare.getOrNull(0)?.name ?: knowledgeToShare.getOrNull(0)?.name ?: ""
        }
    }

    /** Handles the logic for forwarding content to the selected [Workbox]. */
    fun onWorkboxSelected(workbox: Workbox) {
        // In "Return Result" mode, we don't forward content.
        // We just pass the selected workbox back to the calling fragment.
        if (isReturnResultMode) {
            // The caller must clear this through onReturnWorkboxResultEventConsumed, or the
            // StateFlow keeps replaying it.
            _workboxesUiState.value = _workboxesUiState.value.copy(returnWorkboxResultEvent = workbox)
            return
        }
        // If we are sharing "Knowledge", we need to send the
        // knowledge to workbox and navigate to the workbox. There is no need to
        // show the select participant dialog.
        if (proceduresToShare.isEmpty()) {
            // Reached only when procedures are empty but knowledge is not, because both empty
            // means return-result mode.
            handleForwardKnowledge(workbox)
            return
        }

        handleForwardProcedures(workbox)
    }

    private fun handleForwardKnowledge(workbox: Workbox) {
        viewModelScope.launch {
            // Without a current workspace id, -1 is sent. Navigation is set only after this call
            // returns, so an exception here leaves no navigation event.
            chatRepository.sendKnowledgeToWorkbox(
                knowledgeToShare,
                workbox.id, // Workbox id.
                workboxManager.currentWorkspaceId.value ?: -1,
            )
            _workboxesUiState.value = _workboxesUiState.value.copy(navigateToWorkboxEvent = workbox)
        }
    }

    private fun handleForwardProcedures(workbox: Workbox) {
        // Outside a personal memo a participant has to be selected before sharing the procedures.
        if (!workbox.isMemo)
            // The dialog event carries the workbox, and a participant reaches forwarding through
            // the public forwardProcedureToWorkbox. In a memo the current user becomes the
            // assignee directly.
            _workboxesUiState.value =
                _workboxesUiState.value.copy(showSelectWorkboxParticipantDialog = workbox)
        else
            forwardProcedureToWorkbox(
                workbox,
                workboxManager.currentUserId,
                workboxManager.currentUserName
            )
    }

    fun forwardProcedureToWorkbox(
        workbox: Workbox,
        assigneeId: Int,
        assigneeName: String,
    ) {
        viewModelScope.launch {
            // A new handler is built for each forward, starting with an empty task list.
            val handler = WorkboxProceduresHandler(
                workbox.id,
                ArrayList<TicketTask>(),
                workboxRepository,
                chatRepository,
                externalScope,
                workManager,
                context,
                pictureWorker,
                workboxManager.workspaceId,
                workboxManager,
            )

            // All proceduresToShare go to the single assignee, and navigation is emitted only
            // after this call returns.
            handler.forwardProceduresToWorkbox(
                workbox,
                proceduresToShare,
                assigneeId,
                assigneeName
            )

            // Signal the UI to navigate to the workbox.
            _workboxesUiState.value = _workboxesUiState.value.copy(navigateToWorkboxEvent = workbox)
        }
    }

    /**
     * postValue applies on the main thread later, so a toast posted just before may still be
     * overwritten.
     */
    fun onToastMessageConsumed() {
        _showToastLiveData.postValue(null)
    }

    /**
     * Clearing stops a resubscribing collector from navigating again on the replayed StateFlow
     * value.
     */
    fun onNavigateToWorkboxEventConsumed() {
        _workboxesUiState.value = _workboxesUiState.value.copy(navigateToWorkboxEvent = null)
    }

    /**
     * Must be called after the dialog is shown, or it reopens when collection restarts.
     */
    fun onShowSelectParticipantDialogEventConsumed() {
        _workboxesUiState.value =
            _workboxesUiState.value.copy(showSelectWorkboxParticipantDialog = null)
    }

    /**
     * Clears the returned-workbox event once the caller has taken it.
     */
    fun onReturnWorkboxResultEventConsumed() {
        _workboxesUiState.value =
            _workboxesUiState.value.copy(returnWorkboxResultEvent = null)
    }

}
