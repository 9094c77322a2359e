/*
 * Loads one chat message by the uuid passed in saved state and turns it into a media state for a
 * viewer screen, along with download-link and toast events. The first read of mediaState starts
 * the lookup. Document files are fetched to a local uri through the media cache, images use the
 * message url as it is, and videos use a signed url from the cache. A download request fetches the
 * message again, signs its url and emits it only when the scheme is http or https. The screen must
 * clear the download and toast values after handling them.
 */
package com.renvevex.lime.fragments.workbox.media

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.MediaWorkboxChatMessage
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class WorkboxMediaViewModel @AssistedInject constructor(
    @Assisted savedStateHandle: SavedStateHandle,
    private val workboxMessagesRepository: WorkboxMessagesRepository,
    private val mediaCache: MediaCache,
) : ViewModel() {

    private val messageUuid: String

    /**
     * Starts as Loading with no sender or filename. The lookup then replaces it with Loading
     * carrying those values, and after that with Success or Error.
     */
    private val _mediaState = MutableStateFlow<MediaState>(MediaState.Loading())

    /**
     * The lazy block launches the lookup once, on the first read. Later reads get the same flow
     * without loading again, and nothing loads if the property is never read.
     */
    val mediaState: StateFlow<MediaState> by lazy {
        getUrlFromMessage()
        _mediaState.asStateFlow()
    }

    private val _downloadUrl = MutableLiveData<FileDownloadInfo?>()

    val downloadUrl: LiveData<FileDownloadInfo?> = _downloadUrl

    private val _showToastLiveData = MutableLiveData<ToastMessage?>()
    val showToastLiveData: LiveData<ToastMessage?> = _showToastLiveData

    init {
        // A missing argument and an empty string both fall through to the exception below, so the
        // view model cannot be built without a uuid.
        val messageUuid = savedStateHandle.get<String>("arg_message_uuid") ?: ""
        if (messageUuid.isEmpty()) {
            throw IllegalArgumentException("Missing message uuid")
        }
        this.messageUuid = messageUuid
    }

    private fun getUrlFromMessage() {
        viewModelScope.launch {
            val message = workboxMessagesRepository.getWorkboxMessageByUuid(messageUuid)
            // An absent message and a message that is not a media message both produce the same
            // Error.
            if (message == null || message !is MediaWorkboxChatMessage) {
                _mediaState.value = MediaState.Error(IllegalStateException("Message not found"))
                return@launch
            }

            // Uses the sender object's name when a sender is present, and otherwise the plain
            // senderName field.
            val senderName = message.sender?.name ?: message.senderName
            val filename = message.filename
            _mediaState.value = MediaState.Loading(senderName, filename)

            // For any type other than Document, Image or Video, the state stays at Loading with
            // the sender and filename.
            when (message.type) {
                BaseWorkboxChatMessage.Type.Document -> {
                    try {
                        val uri = mediaCache.downloadMedia(
                            url = message.url,
                            mimeType = message.mimeType,
                            messageUuid = message.uuid,
                        )
                        // A null uri from the cache becomes an Error rather than a Success with an
                        // empty url.
                        if (uri != null) {
                            _mediaState.value = MediaState.Success(
                                MediaItem(
                                    type = message.mimeType,
                                    url = uri.toString(),
                                    senderName = senderName,
                                    filename = filename,
                                )
                            )
                        } else {
                            _mediaState.value = MediaState.Error(IllegalStateException("Failed to download media"))
                        }
                    } catch (e: Exception) {
                        // Any exception from the download ends the screen in Error instead of
                        // leaving it at Loading.
                        _mediaState.value = MediaState.Error(e)
                    }
                }
                BaseWorkboxChatMessage.Type.Image -> {
                    _mediaState.value =  MediaState.Success(
                        MediaItem(
                            type = message.mimeType,
                            url = message.url,
                            senderName = senderName,
                            filename = filename,
                        )
                    )
                }
                BaseWorkboxChatMessage.Type.Video -> {
                    _mediaState.value =  MediaState.Success(
                        MediaItem(
                            type = message.mimeType,
                            url = mediaCache.getSignedUrl(message.url),
                            senderName = senderName,
                            filename = filename,
                        )
                    )
                }
                else -> Unit
            }
        }
    }

    fun onDownloadFileRequested() {
        viewModelScope.launch {
            val message = workboxMessagesRepository.getWorkboxMessageByUuid(messageUuid)
            if (message !is MediaWorkboxChatMessage) {
                return@launch
            }

            val uri = Uri.parse(mediaCache.getSignedUrl(message.url))

            // A signed url such as a content uri, or a relative path with no scheme, stops here,
            // shows the toast and emits no download link.
            if (uri.scheme == null || (uri.scheme != "http" && uri.scheme != "https")) {
                Timber.e("Download uri is invalid = $uri. Original message url=${message.url}")
                _showToastLiveData.postValue(ToastMessage.MessageResource(R.string.failed_to_download_file))
                return@launch
            }

            _downloadUrl.postValue(FileDownloadInfo(uri, message.filename))
        }
    }

    /**
     * Clearing the value after the screen starts the download keeps the same link from being
     * delivered again when an observer re-subscribes.
     */
    fun onDownloadFileUrlConsumed() {
        _downloadUrl.value = null
    }

    /**
     * Clears the toast the same way, but through postValue, so the null arrives on a later
     * main-thread pass.
     */
    fun onToastMessageConsumed() {
        _showToastLiveData.postValue(null)
    }

    /**
     * The factory supplies only the SavedStateHandle; the repository and cache come from
     * injection.
     */
    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<WorkboxMediaViewModel>
}
