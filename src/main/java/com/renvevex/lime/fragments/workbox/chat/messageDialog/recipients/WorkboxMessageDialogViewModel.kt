/*
 * Builds the recipient list for one workbox message and lets the dialog resend a guest's invite.
 * On creation the view model reads the workbox and message ids from saved state, loads the
 * message's receipt statuses and the locally stored workbox, and joins each receipt to a workbox
 * member to produce display rows. The rows and the loading flag go into a single state flow.
 * Resend results and network errors are reported by setting a toast in that same state, which the
 * UI clears through onToastMessageConsumed.
 */
package com.renvevex.lime.fragments.workbox.chat.messageDialog.recipients

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.client.workbox.HLWorkboxClient
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.di.SavedStateViewModelFactory
import com.renvevex.lime.misc.ext.getMemberById
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.workbox.Guest
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workboxmessages.WorkboxMessagesRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class WorkboxMessageDialogViewModel @AssistedInject constructor(
    private val workboxMessagesRepository: WorkboxMessagesRepository,
    private val workboxRepository: WorkboxRepository,
    private val hlWorkboxClient: HLWorkboxClient,
    @Assisted savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Missing ids fall back to -1, and that value is passed to the repositories unchanged.
     */
    private val workboxId: Int = savedStateHandle["workbox_id"] ?: -1
    private val messageId: Int = savedStateHandle["message_id"] ?: -1

    /**
     * isLoading defaults to true, so the UI shows loading until getMessageRecipients sets its
     * result.
     */
    private val _recipientsState = MutableStateFlow(RecipientsUiState())
    val recipientsState = _recipientsState.asStateFlow()

    init {
        getMessageRecipients()
    }

    private fun getMessageRecipients() {
        viewModelScope.launch {
            val msgReceiptList = workboxMessagesRepository.getWorkboxMessageReceiptStatus(workboxId, messageId)
            val workbox = workboxRepository.getLocalWorkboxById(workboxId)

            // If the workbox is not stored locally or there are no receipts, the list stays empty
            // and only the loading flag is cleared.
            if (workbox != null && msgReceiptList.isNotEmpty()) {
                val uiList = msgReceiptList.mapNotNull { receipt ->
                    // Dont show the current user as a recipient
                    if (receipt.userId != hlWorkboxClient.currentUserId) {
                        // Receipts whose user is not a member of the local workbox are dropped.
                        // For example, 5 receipts with one for the current user and one for an
                        // unknown id give 3 rows.
                        val member = workbox.getMemberById(receipt.userId)
                        if (member != null) {
                            // Every row gets a resend callback that captures its user id,
                            // including rows for non-guests; resendGuestInvite only acts when that
                            // id matches a guest.
                            MessageRecipientUi(
                                userId = receipt.userId,
                                received = receipt.received,
                                read = receipt.read,
                                name = member.name,
                                isGuest = member is Guest,
                                avatarUrl = member.avatar.url,
                                onResendInvite = { resendGuestInvite(receipt.userId) }
                            )
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }

                // This builds a fresh state, so any toast that is still pending is replaced by
                // null.
                _recipientsState.value = RecipientsUiState(recipients = uiList, isLoading = false)
            } else {
                _recipientsState.value = _recipientsState.value.copy(isLoading = false)
            }
        }
    }

    private fun resendGuestInvite(guestId: Int) {
        // The network check runs before any coroutine starts, so an offline tap only sets a toast.
        if (!NetworkAndInternetStateManager.networkAvailable) {
            showToast(ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }
        Timber.d("Resend guest invite: $guestId")

        viewModelScope.launch {
            val workbox = workboxRepository.getLocalWorkboxById(workboxId)
            // The row carries only the user id, so the guest is looked up again to get the uuid
            // that the repository call needs.
            val guest = workbox?.guests?.find { it.id == guestId }

            // Ids that are not among the workbox's guests end here without any toast.
            if (guest == null) return@launch

            try {
                workboxRepository.resendWorkboxGuestInvite(workboxId, guest.uuid, "")
                Timber.d("$guest invite was resent")
                showToast(ToastMessage.MessageParamResource(R.string.invite_was_resent, guest.name))
            } catch (e: Exception) {
                Timber.e(e, "Failed to resend invite to guest: $guestId")
                // Cooldown failures get their own message, and every other exception shows a
                // failure message that names the guest.
                if (BallyhooExceptionDB.isCooldownException(e)) {
                    showToast(ToastMessage.MessageResource(R.string.resend_invite_cooldown))
                } else {
                    showToast(ToastMessage.MessageParamResource(R.string.failed_to_resend_invite, guest.name))
                }
            }
        }
    }

    /**
     * A toast stays in state until it is consumed, so a new toast overwrites one that has not been
     * shown yet.
     */
    private fun showToast(toastMessage: ToastMessage) {
        _recipientsState.value = _recipientsState.value.copy(toast = toastMessage)
    }

    fun onToastMessageConsumed() {
        _recipientsState.value = _recipientsState.value.copy(toast = null)
    }

    data class RecipientsUiState(
        val recipients: List<MessageRecipientUi> = emptyList(),
        val isLoading: Boolean = true,
        val toast: ToastMessage? = null
    )

    /**
     * Each row carries its own resend callback, so the UI does not need to call back into the view
     * model with an id.
     */
    data class MessageRecipientUi(
        val userId: Int,
        val received: Boolean,
        val read: Boolean,
        val name: String,
        val isGuest: Boolean,
        val avatarUrl: String?,
        val onResendInvite: () -> Unit
    )

    /**
     * The factory supplies the SavedStateHandle when it creates the view model, and the
     * repositories and client are injected.
     */
    @AssistedFactory
    interface Factory : SavedStateViewModelFactory<WorkboxMessageDialogViewModel>
}
