/*
 * Builds the screen state for one asset by combining the repository's live query for that asset
 * with a flag showing whether WorkManager's unique work named after the asset's uuid is still
 * running. A null asset maps to Exit; otherwise ShowAsset carries the asset, the edit permission
 * and the syncing flag.
 */
package com.renvevex.lime.controllers.smartPins.asset

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.renvevex.lime.hlsdk.models.HLPermissions
import com.renvevex.lime.smartpins.Asset
import com.renvevex.lime.smartpins.SmartPinsRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class ShowAssetViewModel @AssistedInject constructor(
    @Assisted savedStateHandle: SavedStateHandle,
    workManager: WorkManager,
    repository: SmartPinsRepository
) : ViewModel() {
    @AssistedFactory
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): ShowAssetViewModel
    }

    private val assetUuidToShow: String = savedStateHandle["asset_uuid"] ?: ""
    private val isSyncing = MutableStateFlow(false)
    private val asset = repository.queryAssetByUuid(assetUuidToShow)

    /**
     * combine emits only after both flows have produced a value, and the permission is checked
     * again on every emission.
     */
    val state: Flow<UiState> = combine(isSyncing, asset) { syncing, currentAsset ->
        if(currentAsset==null) {
            Exit
        } else {
            ShowAsset(
                asset = currentAsset,
                canEdit = HLPermissions.check("manage_enterprise_assets"),
                syncing = syncing
            )
        }
    }

    init {
        viewModelScope.launch {
            // The asset is syncing while its unique work has not finished yet
            workManager.getWorkInfosForUniqueWorkFlow(assetUuidToShow).collect { workList ->
                val info = workList.firstOrNull()
                // Empty work lists and null infos both make this false, so unknown work is shown
                // as not syncing; only ENQUEUED, RUNNING, BLOCKED-like unfinished states set it
                // true.
                isSyncing.value = info?.state?.isFinished == false
            }
        }
    }

    interface UiState

    data object Loading: UiState

    data object Exit: UiState

    data class ShowAsset(
        val asset: Asset,
        val canEdit: Boolean,
        val syncing: Boolean = false
    ): UiState
}
