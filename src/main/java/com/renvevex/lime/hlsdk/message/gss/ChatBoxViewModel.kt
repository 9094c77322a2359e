/*
 * Extends the GSS chat view model for the in-call chat: only sent image or PDF attachments can be
 * shared, image analysis is hidden, and document sharing is exposed as one-shot UI state. A share
 * request turns the resource into a URI in a coroutine and stores it in inCallUiState; the
 * observer acts on it and then calls onDocumentShared to clear it.
 */
package com.renvevex.lime.hlsdk.message.gss

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.di.Gss
import com.renvevex.lime.hlsdk.di.SdkScope
import com.renvevex.lime.hlsdk.message.ChatMessageUi
import com.renvevex.lime.hlsdk.message.LoadMessageRepository
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.message.SendMessageRepository
import com.renvevex.lime.hlsdk.misc.PictureWorker
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class ChatBoxViewModel @Inject constructor(
    @Gss sendMessageRepository: SendMessageRepository,
    @Gss private val resourceRepository: ResourceRepository,
    @Gss loadMessageRepository: LoadMessageRepository,
    @SdkScope private val pictureWorker: PictureWorker
) :
    GssChatViewModel(sendMessageRepository, resourceRepository, loadMessageRepository, pictureWorker) {

    /**
     * Starts with a state holding no URI, so value is not null and the copy updates below take
     * effect.
     */
    private val inCallUiStateLiveData = MutableLiveData(InCallUiState(null))
    val inCallUiState: LiveData<InCallUiState>
        get() = inCallUiStateLiveData


    override fun isShareMenuItemVisible(message: ChatMessageUi): Boolean {
        // No attachment or no MIME type gives false; a sent PDF gives true, and the same PDF while
        // still pending gives false.
        return message.messageAttachment?.mimeType?.let { mimeType ->
            !message.isPendingMessage && (ExtensionConstants.isImageMimeType(mimeType) || ExtensionConstants.isPDFMimeType(
                mimeType
            ))
        } ?: false
    }

    private fun startDocumentSharing(pdfUri: Uri) {
        inCallUiStateLiveData.value?.let {
            inCallUiStateLiveData.value = it.copy(documentSharingUri = pdfUri)
        }
    }

    fun onDocumentSharingRequested(resourceId: String, mimeType: String): Job {
        return viewModelScope.launch {
            // A null URI leaves the state unchanged, so no sharing starts; the returned Job lets
            // callers wait for or cancel the lookup.
            resourceRepository.getUriFromResId(resourceId, mimeType, false)?.let { pdfUri ->
                startDocumentSharing(pdfUri)
            }
        }
    }

    fun onDocumentShared(): Unit? {
        return inCallUiStateLiveData.value?.let { inCallUiStateLiveData.value = it.copy(documentSharingUri = null) }
    }

    override fun isAnalyzeImageMenuItemVisible(message: ChatMessageUi, context: Context): Boolean {
        return false
    }

}
