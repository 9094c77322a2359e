/*
 * Works out which workbox to open after a call and publishes the outcome as event flags in a
 * StateFlow. The workbox id and call id are read from the SavedStateHandle at construction.
 * obtainWorkbox uses a positive stored id directly. Otherwise, when a network is available and a
 * call id exists, it syncs the workbox by call id on viewModelScope. Success sets
 * navigateToWorkboxEvent, and any failure sets workboxObtainFailedEvent. The UI must call the
 * matching consumed method after handling each event.
 */
package com.renvevex.lime.controllers.post_call_workbox

import android.text.TextUtils
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.workbox.WorkboxRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class WorkboxLoadingViewModel @AssistedInject constructor(
    private val workboxRepository: WorkboxRepository,
    @Assisted savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Defaults to -1 when the saved state has no id. Any value not above zero makes obtainWorkbox
     * look the workbox up by call id.
     */
    var workboxId: Int
    val callId: String?

    private val _uiState = MutableStateFlow(WorkboxLoadingUiState())
    val uiState: StateFlow<WorkboxLoadingUiState> = _uiState.asStateFlow()

    init {

        workboxId = savedStateHandle.get<Int>("workbox_id") ?: -1
        // Fall back to the client's current call when no call id was passed in
        callId =
            if (TextUtils.isEmpty(savedStateHandle.get<String>("call_id"))) HLClient.getCallId() else savedStateHandle.get<String>("call_id")!!
    }

    fun obtainWorkbox() {
        Timber.d("obtainWorkbox")
        if (workboxId > 0) {
            navigateToWorkbox(false)
        } else if (!NetworkAndInternetStateManager.networkAvailable) {
            Timber.d("unable to obtain workbox - no internet connection")
            onWorkboxObtainFailed()
        } else {
            viewModelScope.launch {
                if (callId == null) {
                    Timber.d("unable to obtain workbox - no call id")
                    onWorkboxObtainFailed()

                } else {
                    try {
                        val workboxInfo =
                            workboxRepository.syncWorkboxByCallId(
                                callId,
                            )
                        // Storing the synced id means a later obtainWorkbox call navigates at
                        // once, with the creator flag false, and makes no request.
                        workboxId = workboxInfo.workbox.id
                        val userId = HLClient.currentUser.id
                        // True only for an auto-created workbox whose owner matches the current
                        // user. A user id that is not an Int gives false.
                        val callCreator =
                            workboxInfo.autoCreated && userId is Int && workboxInfo.ownerId == userId

                        navigateToWorkbox(callCreator)
                    } catch (e: Exception) {
                        Timber.e(e, "Failed to obtain workbox info by call id")
                        onWorkboxObtainFailed()
                    }
                }
            }
        }
    }

    private fun onWorkboxObtainFailed() {
        _uiState.value = _uiState.value.copy(
            workboxObtainFailedEvent = true
        )
    }

    private fun navigateToWorkbox(callCreator: Boolean) {
        _uiState.value = _uiState.value.copy(
            navigateToWorkboxEvent = callCreator
        )
    }

    /**
     * StateFlow ignores an assignment equal to its current value, so an event must be cleared here
     * before the same event can be seen again.
     */
    fun onWorkboxObtainFailedEventConsumed() {
        _uiState.value = _uiState.value.copy(
            workboxObtainFailedEvent = false
        )
    }

    fun onNavigateToWorkboxEventConsumed() {
        _uiState.value = _uiState.value.copy(
            navigateToWorkboxEvent = null
        )
    }

    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<WorkboxLoadingViewModel>

    /**
     * A null navigateToWorkboxEvent means no pending navigation, while true or false carries the
     * creator flag.
     */
    data class WorkboxLoadingUiState(
        val workboxObtainFailedEvent: Boolean = false,

        val navigateToWorkboxEvent: Boolean? = null
    )
}
