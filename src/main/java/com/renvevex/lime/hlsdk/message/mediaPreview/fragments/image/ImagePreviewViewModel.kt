package com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image

import android.net.Uri
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.hlsdk.message.mediaPreview.MediaPreviewItem
import com.renvevex.lime.hlsdk.misc.LocalFileCache
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Exposes preview state to the UI and turns share requests into one-shot URIs that the UI clears
 * by calling the matching consumed method.
 */
class ImagePreviewViewModel @AssistedInject constructor(
    @Assisted savedStateHandle: SavedStateHandle,
    private val localFileCache: LocalFileCache
) : ViewModel() {

    /**
     * Construction fails with IllegalArgumentException unless the creator puts a MediaPreviewItem
     * under "media_item" in the saved state.
     */
    val previewItem: MediaPreviewItem = savedStateHandle.get<MediaPreviewItem>("media_item")
        ?: throw IllegalArgumentException("Required value was null.")

    private val _uiState = MutableStateFlow(ImagePreviewState())
    val uiState: StateFlow<ImagePreviewState> = _uiState.asStateFlow()

    /**
     * Kept in a field so that onCleared can remove the same instance; observeForever ties it to no
     * lifecycle.
     */
    private val taskFieldObserver = Observer<TaskFieldType> { taskFieldType ->
        updateOverlayButtonVisibility(taskFieldType)
    }

    // Sharing as an overlay needs schema 11+, quick knowledge sharing, and no AR telestration or navigation mode.
    private fun isQKOEnabled() =
        HLGssVideoManager.schema >= 11 &&
                !HLGssVideoManager.isArTelestrationEnabled() &&
                (HLGssVideoManager.hlCallDelegate?.isShareQuickKnowledgeEnabled() ?: false) &&
                !HLGssVideoManager.inNavigationMode()

    /**
     * All four checks must pass. For example, a loaded image during SCREEN_SHARING keeps the
     * button hidden.
     */
    private fun isShareOverlayButtonShown(taskFieldType: TaskFieldType): Boolean =
        imageLoaded && taskFieldType != TaskFieldType.NONE && taskFieldType != TaskFieldType.SCREEN_SHARING && isQKOEnabled()

    /**
     * copy keeps loading and any pending URIs, so a visibility change never drops a share in
     * progress.
     */
    private fun updateOverlayButtonVisibility(taskFieldType: TaskFieldType) {
        _uiState.value = _uiState.value.copy(
            shareAsOverlayShown = isShareOverlayButtonShown(taskFieldType)
        )
    }

    /**
     * LiveData requires observeForever on the main thread, and it may deliver the current value
     * right away.
     */
    init {
        HLGssVideoManager.taskFieldTypeLiveData.observeForever(taskFieldObserver)
    }

    public override fun onCleared() {
        super.onCleared()
        HLGssVideoManager.taskFieldTypeLiveData.removeObserver(taskFieldObserver)
    }

    /**
     * Setting this recomputes visibility at once from the latest task field type (NONE if unset,
     * which hides the button), so the UI does not wait for the next emission.
     */
    var imageLoaded: Boolean = false
        set(value) {
            field = value
            updateOverlayButtonVisibility(
                HLGssVideoManager.taskFieldTypeLiveData.value ?: TaskFieldType.NONE
            )
        }

    fun onShareAsOverlayRequested() {
        _uiState.value = _uiState.value.copy(loading = true)

        // The file is cached under the item id, so both share paths use the same key. loading
        // stays true until the call returns.
        viewModelScope.launch {
            val uri = localFileCache.saveResourceToCacheIfNotExist(
                previewItem.id.toString(),
                Uri.parse(previewItem.uri)
            )
            _uiState.value = _uiState.value.copy(
                loading = false,
                uriToShareAsOverlay = uri,
            )
        }
    }

    /**
     * Clears the overlay URI after the UI handles it, so a new state collection does not share it
     * twice.
     */
    fun onShareAsOverlayConsumed() {
        _uiState.value = _uiState.value.copy(loading = false, uriToShareAsOverlay = null)
    }

    /**
     * Follows the same cache path as the overlay share, but fills uriToShareInCall instead.
     */
    fun onShareToCallRequested() {
        _uiState.value = _uiState.value.copy(loading = true)

        viewModelScope.launch {
            val uri = localFileCache.saveResourceToCacheIfNotExist(
                previewItem.id.toString(),
                Uri.parse(previewItem.uri)
            )
            _uiState.value = _uiState.value.copy(
                loading = false,
                uriToShareInCall = uri
            )
        }
    }

    fun onShareToCallConsumed() {
        _uiState.value = _uiState.value.copy(loading = false, uriToShareInCall = null)
    }

    /**
     * Dagger supplies LocalFileCache, and the caller passes the SavedStateHandle when it creates
     * the model.
     */
    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<ImagePreviewViewModel>
}
