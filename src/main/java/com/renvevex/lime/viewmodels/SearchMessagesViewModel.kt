/*
 * Runs a message search and exposes its results and screen state as LiveData. searchMessages
 * records the query, asks HLClient for matches and turns each match into a SearchedMessageUi. Each
 * state change copies the current SearchMessagesUiState, so fields not named keep their values. A
 * search counter lets only the newest request write results. Tapping a result calls its stored
 * callback, which puts that message into the state as the selection.
 */
package com.renvevex.lime.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.libballyhooj.client.models.SessionMessage
import com.renvevex.libballyhooj.client.models.User
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.core.ui.util.toFormattedString
import timber.log.Timber
import java.util.Date
import java.util.concurrent.TimeUnit

class SearchMessagesViewModel : ViewModel() {
    private val _searchedMessages = MutableLiveData<List<SearchedMessageUi>>()
    val searchedMessages: LiveData<List<SearchedMessageUi>> = _searchedMessages

    private val _uiState = MutableLiveData(
        SearchMessagesUiState(
            loadingMessages = false,
            hasFocusedSearch = false,
            lastQuery = ""
        )
    )
    val uiState: LiveData<SearchMessagesUiState> = _uiState

    /**
     * Each search increments this counter, and its callbacks compare their captured value against
     * it. For example, searches for "a" then "ab" get 1 and 2; if "a" answers last, 1 != 2 and its
     * result is dropped.
     */
    private var searchGeneration = 0

    fun hasFocusedSearch() {
        _uiState.value?.let {
            _uiState.value = it.copy(hasFocusedSearch = true)
        }
    }

    /**
     * Resets only lastQuery; the current results and the loading flag are left as they are.
     */
    fun clearSearch() {
        _uiState.value?.let {
            _uiState.value = it.copy(lastQuery = "")
        }
    }

    fun clearSelection() {
        _uiState.value?.let {
            _uiState.value = it.copy(selectedMessage = null)
        }
    }

    fun searchMessages(searchTerm: String) {
        _uiState.value?.let {
            _uiState.value = it.copy(
                loadingMessages = true,
                lastQuery = searchTerm
            )
        }

        // Only the first page is requested: offset 0, at most 20 entries. loadingMessages is
        // cleared in the done callback, or in the fail callback, which also drops the earlier
        // results.
        val generation = ++searchGeneration
        HLClient.searchSessionMessages(searchTerm, 0, 20).done { sessionMessagesPage ->
            if (generation != searchGeneration) return@done
            _searchedMessages.value = sessionMessagesPage.entries.map {
                val session = getMatchingGaldrSession(it)

                // Ids are compared as strings so that the current user is left out of the group
                // name.
                val otherUsers =
                    session.users.filter { u -> u.id.toString() != HLClient.currentUser.id.toString() }

                // senderName keeps the text before the first space of ownerName. A session with 2
                // users counts as one-to-one, and 3 or more as a group. A timestamp of 60 seconds
                // becomes 60000 ms before formatting.
                SearchedMessageUi(
                    id = it.id,
                    senderName = it.ownerName.split(" ").first(),
                    otherUsers = session.getOtherUsers(
                        userId = HLClient.currentUser.id
                    ),
                    isOneToOneMessage = session.users.size < 3,
                    groupName = GaldrSession.getUserNames(otherUsers),
                    message = it.body,
                    time = Date(TimeUnit.SECONDS.toMillis(it.timestamp.toLong())).toFormattedString(),
                    onSelected = { selectMessage(it) },
                )
            }
            _uiState.value?.let {
                _uiState.value = it.copy(loadingMessages = false)
            }
        }.fail {
            if (generation != searchGeneration) return@fail
            _searchedMessages.value = emptyList()
            _uiState.value?.let {
                _uiState.value = it.copy(loadingMessages = false)
            }
        }

    }

    /**
     * first throws NoSuchElementException when no recent session has this id, which the catch
     * turns into the placeholder. The elvis covers a null recent list.
     */
    private fun getMatchingGaldrSession(message: SessionMessage): GaldrSession {
        // Falls back to a placeholder session when the message's session is not among the recent chats
        return try {
            HLClient.galdrChatManager.recentSessionChatsLiveData.value
                ?.first { it.id == message.sessionId }
                ?: GaldrSession("asedr", "asdf", listOf(User()).toTypedArray(), Date(), false)
        } catch (e: NoSuchElementException) {
            Timber.e(e)
            GaldrSession("asedr", "asdf", listOf(User()).toTypedArray(), Date(), false)
        }
    }

    /**
     * Stores the tapped message as the selection until clearSelection sets it back to null.
     */
    private fun selectMessage(message: SessionMessage) {
        _uiState.value?.let {
            _uiState.value = it.copy(
                selectedMessage = message
            )
        }

    }
}
