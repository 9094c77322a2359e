/*
 * Adds AI-assistant behaviour to the shared chat view model: its own menu visibility rules, plus
 * actions that send requests to the internal AI send repository. The analyze-image and
 * quick-knowledge actions each launch a coroutine that passes the resource ID or query to that
 * repository. Sharing a chat message or a document is held as a one-shot field in a single
 * InCallUiState. The click handler stores the value, the UI observes it and performs the share,
 * then calls onChatMessageShared or onDocumentShared to clear it so the share is not repeated.
 */
package com.renvevex.lime.hlsdk.message.ai

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.renvevex.libballyhooj.utils.HLMarkdownUtils
import com.renvevex.lime.hlsdk.core.android_util.ExtensionConstants
import com.renvevex.lime.hlsdk.di.AiChat
import com.renvevex.lime.hlsdk.di.Gss
import com.renvevex.lime.hlsdk.di.SdkScope
import com.renvevex.lime.hlsdk.message.ChatMessageUi
import com.renvevex.lime.hlsdk.message.LoadMessageRepository
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.message.SendMessageRepository
import com.renvevex.lime.hlsdk.message.ai.data.internal.AiInternalChatSendRepository
import com.renvevex.lime.hlsdk.message.ai.util.AiAgentUtil
import com.renvevex.lime.hlsdk.message.gss.GssChatViewModel
import com.renvevex.lime.hlsdk.misc.PictureWorker
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class AiChatBoxViewModel @Inject constructor(
    @AiChat sendMessageRepository: SendMessageRepository,
    @Gss private val resourceRepository: ResourceRepository,
    @AiChat loadMessageRepository: LoadMessageRepository,
    private val aiInternalChatSendRepository: AiInternalChatSendRepository,
    @SdkScope pictureWorker: PictureWorker
) : GssChatViewModel(sendMessageRepository, resourceRepository, loadMessageRepository, pictureWorker){

    /**
     * Each emission of the AI-enabled flow is discarded and replaced by the current bot
     * participant name, so the title is re-read whenever that flow emits; a missing name becomes
     * an empty string.
     */
    val chatTitle: LiveData<String> = videoManager.aiChatEnabled.map { videoManager.aiBotParticipantName.orEmpty() }.asLiveData()

    /**
     * Starts with both fields null; each update below copies the current value, so setting one
     * field keeps the other.
     */
    private val inCallUiStateLiveData: MutableLiveData<InCallUiState> = MutableLiveData(
        InCallUiState()
    )

    val inCallUiState: LiveData<InCallUiState>
        get() = inCallUiStateLiveData

    override fun isShareMenuItemVisible(message: ChatMessageUi): Boolean {
        val mimeType = message.messageAttachment?.mimeType
        // Share is offered only for image or PDF attachments that are no longer pending.
        return mimeType != null  && !message.isPendingMessage &&
                (ExtensionConstants.isImageMimeType(mimeType) || ExtensionConstants.isPDFMimeType(mimeType))
    }

    override fun isAnalyzeImageMenuItemVisible(message: ChatMessageUi, context: Context): Boolean {
        return message.messageAttachment != null &&
                AiAgentUtil.isFileAnalyzeSupported(HLMarkdownUtils.getAttachmentMimeType(message.chatMessage))
    }

    /**
     * A null resource ID is ignored; otherwise the request runs in viewModelScope and is cancelled
     * if the view model is cleared.
     */
    override fun onAnalyzeImageClick(resourceId: String?, context: Context) {
        if (resourceId != null) {
            viewModelScope.launch {
                aiInternalChatSendRepository.sendAnalyzeImageRequest(resourceId)
            }
        }
    }

    override fun onFindQuickKnowledgeClick(query: String?) {
        if (query != null) {
            viewModelScope.launch {
                aiInternalChatSendRepository.sendSearchFilesRequest(query)
            }
        }
    }

    override fun onShareToChatClick(message: String) {
        val inCallUiState = inCallUiState.value
        if(inCallUiState != null) {
            inCallUiStateLiveData.value = inCallUiState.copy(shareMessageToChat = message)
        }
    }

    /**
     * Returns the launched Job so callers can wait for or cancel the lookup; if the resource
     * resolves to no URI, the state stays unchanged.
     */
    fun onDocumentSharingRequested(resourceId: String, mimeType: String): Job = viewModelScope.launch {
        val uri = resourceRepository.getUriFromResId(resourceId, mimeType, false)
        if(uri != null) {
            startDocumentSharing(uri)
        }
    }

    private fun startDocumentSharing(documentUri: Uri) {
        val inCallUiState = inCallUiState.value
        if(inCallUiState != null) {
            inCallUiStateLiveData.value = inCallUiState.copy(documentSharingUri = documentUri)
        }
    }

    /**
     * Returns Unit when the URI was cleared, and null when there was no state value to update.
     */
    fun onDocumentShared(): Unit? {
        val inCallUiState = inCallUiState.value
        if(inCallUiState != null) {
            inCallUiStateLiveData.value = inCallUiState.copy(documentSharingUri = null)
            return Unit
        }
        return null
    }

    /**
     * Same contract as onDocumentShared, but clears the pending chat message instead.
     */
    fun onChatMessageShared(): Unit? {
        val inCallUiState = inCallUiState.value
        if(inCallUiState != null) {
            inCallUiStateLiveData.value = inCallUiState.copy(shareMessageToChat = null)
            return Unit
        }
        return null
    }
}
