/*
 * Serves a workbox's title and settings to a settings screen and saves changes to its notification
 * setting through the repository. The workbox id is read from saved state under "workbox_id" and
 * passed to the base class. The base class supplies the workboxId and workbox values used here.
 */
package com.renvevex.lime.fragments.workbox.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager

import com.renvevex.lime.fragments.workbox.base.BaseWorkboxViewModel
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.workbox.WorkboxNotificationSetting
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workbox.WorkboxSettings

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * When the saved state holds no "workbox_id", -1 is passed on as the id.
 */
class WorkboxSettingsViewModel @AssistedInject constructor(
    workboxRepository: WorkboxRepository,
    workManager: WorkManager,
    @Assisted savedStateHandle: SavedStateHandle,
) : BaseWorkboxViewModel(workboxRepository, workManager, savedStateHandle.get<Int>("workbox_id") ?: -1) {

    /**
     * Dagger fills in the repository and WorkManager, and the caller supplies the SavedStateHandle
     * when the view model is created.
     */
    @AssistedFactory
    interface Factory: SavedStateViewModelFactory<WorkboxSettingsViewModel>

    /**
     * Emits null whenever the workbox flow emits null, and asLiveData collects the flow only while
     * the LiveData has active observers.
     */
    val title: LiveData<String?> = workbox.map { it?.title }.asLiveData()

    val settings: Flow<WorkboxSettings> = workboxRepository.getWorkboxSettings(workboxId)

    fun onNotificationSettingChanged(setting: WorkboxNotificationSetting) {
        // Each change saves a new WorkboxSettings built from the chosen setting alone. The save
        // runs in viewModelScope, so it is cancelled if the view model is cleared before it
        // finishes.
        viewModelScope.launch { workboxRepository.saveWorkboxSettings(workboxId, WorkboxSettings(notificationSetting = setting)) }
    }

}
