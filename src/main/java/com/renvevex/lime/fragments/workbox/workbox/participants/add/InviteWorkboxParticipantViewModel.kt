/*
 * Holds the state of the tabbed invite screen: the workbox id and an optional initial tab, both
 * read from saved-state arguments. With a positive workbox id, it watches that workbox in the
 * local repository and signals leaving once the workbox disappears. Otherwise, the leave signal
 * stays false. The initial tab is a one-shot value that the screen clears after applying it.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.renvevex.libballyhooj.client.models.LicenseType
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.workbox.WorkboxRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.map

class InviteWorkboxParticipantViewModel @AssistedInject constructor(
        workboxRepository: WorkboxRepository,
        @Assisted savedStateHandle: SavedStateHandle)
    : ViewModel() {

    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<InviteWorkboxParticipantViewModel>

    /**
     * Falls back to -1 when the argument is missing, which turns off workbox mode.
     */
    val workboxId = savedStateHandle.get<Int>("arg_workbox_id") ?: -1
    private val inviteToWorkboxMode = workboxId > 0

    /**
     * Emits true whenever the local lookup for this id yields null.
     */
    private val _leaveScreenLiveData = if (inviteToWorkboxMode) {
        workboxRepository.queryLocalWorkboxById(workboxId)
                .map { it == null } // Leave because workbox deleted
                .asLiveData()
    } else {
        MutableLiveData(false)
    }
    val leaveScreenLiveData: LiveData<Boolean> = _leaveScreenLiveData

    private val _initialTab = MutableLiveData<Int?>(savedStateHandle.get<Int?>("arg_initial_tab"))
    val initialTab: LiveData<Int?> = _initialTab

    /**
     * LiveData re-delivers its latest value to new observers, so clearing it stops the tab from
     * being applied again after the view is recreated.
     */
    fun onInitialTabEventConsumed() {
        _initialTab.value = null
    }

    /**
     * External participant invite is enabled only for Expert users.
     */
    val externalParticipantsEnabled: Boolean
        get() = HLClient.currentUser.licenseType == LicenseType.EXPERT
}
