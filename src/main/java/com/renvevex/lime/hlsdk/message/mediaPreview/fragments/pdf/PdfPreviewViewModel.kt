/*
 * Loads a PDF attachment for preview. On creation it copies the item's resource into the local
 * file cache on a coroutine, then publishes the local URI and clears the loading flag through a
 * read-only state flow. The view calls back once the document is drawn, which sets a separate
 * rendered flag in the same state.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.hlsdk.message.mediaPreview.MediaPreviewItem
import com.renvevex.lime.hlsdk.misc.LocalFileCache
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PdfPreviewViewModel @AssistedInject constructor(
    @Assisted savedStateHandle: SavedStateHandle,
    private val localFileCache: LocalFileCache
) : ViewModel() {

    /**
     * Throws IllegalArgumentException during construction if the saved state has no "media_item"
     * entry, so the caller must supply it before the model is created.
     */
    val previewItem: MediaPreviewItem = requireNotNull(savedStateHandle["media_item"])

    private val _uiState = MutableStateFlow(PdfPreviewState())
    val uiState: StateFlow<PdfPreviewState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            val localUri = localFileCache.saveResourceToCacheIfNotExist(
                previewItem.id.toString(), Uri.parse(previewItem.uri)
            )
            // Copying from the current value keeps a pdfRendered flag that may already have been
            // set.
            _uiState.value = _uiState.value.copy(loading = false, localFileUri = localUri)
        }
    }

    fun onPdfRendered() {
        _uiState.value = _uiState.value.copy(pdfRendered = true)
    }

    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<PdfPreviewViewModel>
}
