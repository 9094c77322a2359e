/*
 * Drives a screen that either passes a picked image on unchanged or first resizes it into a
 * temporary file. The image URI is read once from the saved state, and without it the flow starts
 * in Fail. A send is acted on only from Initial. Without resizing it goes straight to Success;
 * with resizing it moves through Processing to Success or ProcessingError inside the view model's
 * coroutine scope. Dismissing the error or navigating back both end in Fail.
 */
package com.renvevex.lime.controllers.image_resize

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvevex.lime.hlsdk.misc.PictureWorker
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class ImageResizeViewModel @AssistedInject constructor(
    private val pictureWorker: PictureWorker,
    @Assisted savedStateHandle: SavedStateHandle
) : ViewModel() {

    sealed interface State {
        data class Initial(val uri: Uri) : State
        data class Processing(val uri: Uri) : State
        /**
         * originalName is filled only on the resize path, so a send without resizing leaves it
         * null.
         */
        data class Success(val uri: Uri, val originalName: String? = null) : State
        data class ProcessingError(val uri: Uri): State
        data object Fail : State
    }

    @AssistedFactory
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): ImageResizeViewModel
    }

    /**
     * With no "resize_image_uri" entry the flow starts in Fail, and every later send is ignored.
     */
    private val imageUri: Uri? = savedStateHandle["resize_image_uri"]

    private val _state = MutableStateFlow<State>(
        imageUri
            ?.let { State.Initial(it) }
            ?: State.Fail
    )
    val state: StateFlow<State> = _state.asStateFlow()

    fun onSendButtonClicked(withResize: Boolean) {
        Timber.d("onSendButtonClicked $withResize")
        val currentState = _state.value

        // Any state other than Initial is logged and ignored, so taps after the flow has moved on
        // do nothing.
        if (currentState !is State.Initial) {
            Timber.e("Invalid state $currentState")
            return
        }

        if (withResize) {
            startImageResize(currentState.uri)
        } else {
            _state.value = State.Success(currentState.uri)
        }
    }

    private fun startImageResize(uri: Uri) {
        Timber.d("startImageResize $uri")
        viewModelScope.launch {
            _state.value = State.Processing(uri)

            try {
                // If either call throws, or the resize result is null and fails the !! check, the
                // catch reports ProcessingError with the source URI.
                val originalName = pictureWorker.getFilenameFromUri(uri)
                val resultUri = pictureWorker.resizeImageAndSaveTempFile(uri)

                Timber.d("result of resizing $resultUri")

                _state.value = State.Success(resultUri!!, originalName)

            } catch (e: Exception) {
                Timber.e(e)

                _state.value = State.ProcessingError(uri)
            }
        }
    }

    fun onErrorDialogDismissed() {
        _state.value = State.Fail
    }

    fun onNavigationBack() {
        _state.value = State.Fail
    }
}
