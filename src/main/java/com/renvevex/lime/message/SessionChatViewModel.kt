/*
 * Backs the screen for one chat session: it reads the session id and participant array from the
 * saved state, forwards paging, read-marker and focus calls to the Galdr load repository, and
 * exposes that repository's focused-message LiveData and the delete repository's chat-deleted
 * event. Each suspending repository call is launched on viewModelScope, so it is cancelled when
 * the view model is cleared.
 */
package com.renvevex.lime.message

import android.content.Context

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.User
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.di.Galdr
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.hlsdk.message.AbsChatViewModel
import com.renvevex.lime.hlsdk.message.ChatMessageUi
import com.renvevex.lime.hlsdk.message.LoadMessageRepository
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.message.SendMessageRepository
import com.renvevex.lime.hlsdk.message.galdr.GaldrLoadMessageRepository

import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject

import kotlinx.coroutines.launch

class SessionChatViewModel @AssistedInject constructor(
    @Galdr sendMessageRepository: SendMessageRepository,
    @Galdr private val resourceRepository: ResourceRepository,
    @Galdr loadMessageRepository: LoadMessageRepository,
    private val chatDeleteRepository: ChatDeleteRepository,
    @Assisted private val savedStateHandle: SavedStateHandle,
) :
    AbsChatViewModel(
        sendMessageRepository,
        resourceRepository,
        loadMessageRepository
    ) {

    /**
     * A missing argument yields an empty id rather than null, and the users array likewise falls
     * back to empty.
     */
    val sessionId: String = savedStateHandle["arg_session_id"] ?: ""
    val users: Array<User> = savedStateHandle["arg_session_users"] ?: emptyArray()

    /**
     * Throws ClassCastException during construction if the injected load repository is not a
     * GaldrLoadMessageRepository.
     */
    private val galdrLoadMessageRepository = loadMessageRepository as GaldrLoadMessageRepository

    val focusedMessageLiveData = galdrLoadMessageRepository.focusedMessageLiveData

    val sessionChatUiState = chatDeleteRepository.chatDeletedEvent

    init {
        viewModelScope.launch {
            chatDeleteRepository.init()
        }
    }

    fun onScrolledToFocusedMessage() = galdrLoadMessageRepository.onScrolledToFocusedMessage()

    /**
     * Image analysis and sharing are hidden for every message in a session chat, whatever its
     * content.
     */
    override fun isAnalyzeImageMenuItemVisible(message: ChatMessageUi, context: Context): Boolean =
        false

    override fun isShareMenuItemVisible(message: ChatMessageUi): Boolean = false

    fun deleteChat() {
        viewModelScope.launch {
            chatDeleteRepository.delete()
        }
    }

    /**
     * A null messageId is passed on unchanged, and the repository decides how to treat it.
     */
    fun loadOlderMessages(messageId: String?) {
        viewModelScope.launch {
            galdrLoadMessageRepository.loadOlderMessages(messageId)
        }
    }

    fun loadNewerMessages(messageId: String?) {
        viewModelScope.launch {
            galdrLoadMessageRepository.loadNewerMessages(messageId)
        }
    }

    fun setLastReadMessage(chatMessageUi: ChatMessageUi) {
        viewModelScope.launch {
            galdrLoadMessageRepository.setLastReadMessage(chatMessageUi)
        }
    }

    fun getMessageTitle(): String {
        // Title lists every participant except the current user
        val lUsers: List<User> = users.filter {
            // Comparing the toString forms matches the ids by their text.
            it.id.toString() != HLClient.currentUser.id.toString()
        }
        // If the session holds only the current user, an empty list reaches getUserNames.
        return GaldrSession.getUserNames(lUsers)
    }

    /**
     * Dagger generates this factory so the SavedStateHandle is supplied at creation while the
     * repositories are injected.
     */
    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<SessionChatViewModel>
}
