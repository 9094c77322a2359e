/*
 * Holds the screen state for the recent-calls list and turns the user's taps into calls, dialogs,
 * messages or navigation requests. The private invalidate rebuilds the list state from network
 * status, disclaimer acceptance and the current user's recent calls. It runs at creation, on each
 * RecentCallsRefreshedEvent, on each connectivity change and after a pull-to-refresh. Dialogs,
 * navigation targets, snackbars and toasts are stored as values in state flows, and they stay set
 * until the UI clears them through the matching dismiss, shown or completed method. The EventBus
 * and connectivity registrations made in init are undone in onCleared.
 */
package com.renvevex.lime.fragments.recent

import android.net.Uri
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.libballyhooj.client.models.Group
import com.renvevex.libballyhooj.client.models.RecentCall
import com.renvevex.libballyhooj.model.Callable
import com.renvevex.libballyhooj.model.Callable.CallableType
import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.RecentCallsRefreshedEvent
import com.renvevex.lime.hlsdk.client.model.HLSimpleCall
import com.renvevex.lime.hlsdk.client.model.JoinActiveSessionCall
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager.OnConnectivityListener
import com.renvevex.lime.hlsdk.models.HLPermissions
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.misc.CallableUtils
import com.renvevex.lime.services.HLInCallService
import java.io.Serializable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jdeferred2.DoneCallback
import org.jdeferred2.FailCallback
import timber.log.Timber

class RecentContactsViewModel : ViewModel(), OnConnectivityListener {

    /**
     * Starts as EmptyRecentContact, and init then replaces it right away through invalidate.
     */
    private val _state = MutableStateFlow<RecentContactsState>(EmptyRecentContact)
    val state = _state.asStateFlow()

    /**
     * Works as a queue: each message is appended, and the UI removes it with
     * setSnackbarMessageShown once it has been displayed.
     */
    private val _snackbarMessages: MutableStateFlow<List<SnackMessage>> = MutableStateFlow(emptyList())
    val snackbarMessages = _snackbarMessages.asStateFlow()

    private val _toastMessages: MutableStateFlow<List<Int>> = MutableStateFlow(emptyList())
    val toastMessages = _toastMessages.asStateFlow()

    /**
     * A non-null value means the invite dialog should be open for that callable;
     * dismissInviteDialog and sendInvite reset it to null.
     */
    private val _openInviteDialog: MutableStateFlow<Callable<*>?> = MutableStateFlow(null)
    val openInviteDialog = _openInviteDialog.asStateFlow()

    private val _openUnreachableDialog: MutableStateFlow<Callable<*>?> = MutableStateFlow(null)
    val openUnreachableDialog = _openUnreachableDialog.asStateFlow()

    /**
     * Holds one pending destination at a time, so a newer request overwrites any the UI has not
     * yet handled; onNavigationCompleted clears it.
     */
    private val _navigateTo: MutableStateFlow<NavigateTo?> = MutableStateFlow(null)
    val navigateTo = _navigateTo.asStateFlow()

    /**
     * invalidate runs before the listeners are registered, so the state is already filled before
     * any event can arrive.
     */
    init {
        invalidate()
        NetworkAndInternetStateManager.registerForConnectivityListener(this)
        EventBus.getDefault().register(this)
    }

    /**
     * Only receives events while registered with the default EventBus, which is from init until
     * onCleared.
     */
    @Subscribe
    fun onRecentCallsRefreshed(event: RecentCallsRefreshedEvent) {
        Timber.d("onRecentCallsRefreshed: $event")
        invalidate()
    }

    override fun onConnectivityRestored() = invalidate()

    override fun onConnectivityLost() = invalidate()

    /**
     * The checks run in priority order. With the network down the result is NetworkUnavailable
     * even if the disclaimer was accepted, and an empty recent-calls list gives EmptyRecentContact
     * rather than an empty RecentContacts.
     */
    private fun invalidate() {
        if (!NetworkAndInternetStateManager.networkAvailable)
            _state.value = NetworkUnavailable
        else if (!HLClient.isDisclaimerAccepted()) {
            _state.value = EmptyRecentContact
        } else {
            // The permission is checked again on every invalidate, so a change in permissions
            // shows up at the next refresh or event.
            val hasTagAndNotePermissions = HLPermissions.check("add_tag_and_note")
            val recentCalls = HLClient.currentUser.recentCalls
            _state.value = when {
                recentCalls.isEmpty() -> EmptyRecentContact
                else -> RecentContacts(recentCalls, false, hasTagAndNotePermissions)
            }
        }
    }

    /**
     * Removes both listeners so this ViewModel no longer receives events after it is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        NetworkAndInternetStateManager.unRegisterForConnectivityListener(this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Items whose callable or id is null are ignored without feedback.
     */
    fun onItemClick(item: RecentCall) {
        val callable = item.callable
        if (callable != null && callable.id != null) {
            // An inactive contact ends the click here, before the anonymous check runs.
            if (callable.type === CallableType.CONTACT) {
                val contact = callable as BriefContact
                if (!contact.isActive)
                    return
            }
            if (callable.type === CallableType.CONTACT) {
                val contact = callable as BriefContact
                // An anonymous contact cannot be called. The snackbar only offers the invitation
                // action when the current user has a help space.
                if (contact.isAnonymous) {
                    if (HLClient.currentUser.hasHelpSpace())
                        showSnackbarMessage(ResourceMessageWithAction(
                            R.string.CANNOT_CALL_ANONYMOUS_USERS, R.string.send_invitation, ::openInviteActivity
                        ))
                    else
                        showSnackbarMessage(ResourceMessage(R.string.CANNOT_CALL_ANONYMOUS_USERS))
                    return
                }
            }
            callCallable(callable, item.contactToken)
        }
    }

    /**
     * startPtt receives the item's contactToken and is passed on to HLSimpleCall only for contact
     * calls.
     */
    private fun callCallable(callable: Callable<Serializable>, startPtt: String?) {
        if (!NetworkAndInternetStateManager.networkAvailable) {
            showSnackbarMessage(ResourceMessage(R.string.network_unavailable_action))
            return
        }
        // This raises the invite dialog and returns, so no second call is started.
        if (HLGssVideoManager.isInCall) {
            openInviteDialog(callable)
            return
        }
        // This check comes after the network and in-call checks, so a callable with a null type
        // still produces the network snackbar or the invite dialog.
        if (callable.type == null || callable.id == null)
            return
        when (callable.type) {
            CallableType.CONTACT -> {
                // An unreachable contact goes to the unreachable dialog only when the user has a
                // default enterprise; otherwise the call is started anyway.
                if (!callable.isReachable && HLClient.currentUser.defaultEnterprise != null)
                    openUnreachableDialog(callable as BriefContact)
                else {
                    startOutgoingCallActivity(callable)
                    // The outgoing-call navigation is posted before the call is started, and both
                    // happen on the same click.
                    HLClient.startCall(
                        HLSimpleCall(callable as BriefContact, startPtt, true),
                        HLInCallService::class.java, false
                    )
                }
            }
            CallableType.ON_CALL_GROUP -> {
                // The Uri has no scheme or path and only carries query parameters, for example
                // enterprise_id, group_id, group_name and enterprise_name, which it hands on to
                // the group-call screen.
                val uri = Uri.Builder()
                    .appendQueryParameter("enterprise_id", (callable as Group).enterpriseId.toString())
                    .appendQueryParameter("group_id", callable.id.toString())
                    .appendQueryParameter("group_name", callable.name)
                    .appendQueryParameter("enterprise_name", HLClient.getEnterpriseName())
                    .build()
                startGroupCallActivity(uri)
            }
            else -> {}
        }
    }

    /**
     * A long press opens the detail screen only when the network is up, the user has the
     * tag-and-note permission and the call has a non-empty callId; otherwise nothing happens.
     */
    fun onItemLongClick(recentCall: RecentCall) {
        if (!NetworkAndInternetStateManager.networkAvailable) {
            showSnackbarMessage(ResourceMessage(R.string.network_unavailable_action))
            return
        }
        if (HLPermissions.check("add_tag_and_note")
            && recentCall.callId != null && recentCall.callId.length > 0
        )
            startDetailActivity(recentCall)
    }

    private fun startDetailActivity(call: RecentCall) {
        _navigateTo.value = DetailActivity(call)
    }

    private fun startOutgoingCallActivity(callable: Callable<Serializable>) {
        _navigateTo.value = OutgoingCallActivity(callable)
    }

    private fun openInviteActivity() {
        _navigateTo.value = InviteActivity
    }

    /**
     * update appends the message atomically, so concurrent posts are not lost.
     */
    private fun showSnackbarMessage(message: SnackMessage) {
        _snackbarMessages.update { currentMessages ->
            currentMessages + message
        }
    }

    /**
     * Data-class equality is used here, so every queued message equal to this one is removed,
     * including duplicates with the same messageId.
     */
    fun setSnackbarMessageShown(message: SnackMessage) {
        _snackbarMessages.update { messages ->
            messages.filter { it != message }
        }
    }

    private fun openInviteDialog(callable: Callable<*>) {
        _openInviteDialog.value = callable
    }

    fun dismissInviteDialog() {
        _openInviteDialog.value = null
    }

    private fun openUnreachableDialog(callable: Callable<*>) {
        _openUnreachableDialog.value = callable
    }

    fun dismissUnreachableDialog() {
        _openUnreachableDialog.value = null
    }

    /**
     * The dialog is closed right after the invite is handed to CallableUtils, without waiting for
     * any result.
     */
    fun sendInvite(callable: Callable<*>) {
        CallableUtils.sendInvite(callable)
        dismissInviteDialog()
    }

    private fun startGroupCallActivity(uri: Uri) {
        _navigateTo.value = GroupCallActivity(uri)
    }

    /**
     * Only Int ids are sent; any other id type does nothing. On success a toast is queued and the
     * returned session is joined; on failure a snackbar is queued.
     */
    fun inviteUnreachableUser(unreachableCallable: Callable<*>) {
        val contactId = unreachableCallable.id
        if (contactId != null && contactId is Int) {
            HLClient.sendContactInvite(contactId)
                .done { session ->
                    showToastMessage(R.string.invitation_sent_successfully)
                    HLClient.startCall(
                        JoinActiveSessionCall(session),
                        HLInCallService::class.java
                    )
                }
                .fail {
                    showSnackbarMessage(
                        ResourceMessage(R.string.SEND_CONTACT_INVITE_ERROR_MESSAGE)
                    )
                }
        }
    }

    private fun showToastMessage(@StringRes messageId: Int) {
        _toastMessages.update { currentMessages ->
            currentMessages + messageId
        }
    }

    /**
     * Removes every queued entry with this id, so repeated toasts of the same text are cleared
     * together.
     */
    fun setToastMessageShown(@StringRes messageId: Int) {
        _toastMessages.update { messages ->
            messages.filter { it != messageId }
        }
    }

    fun onNavigationCompleted() {
        _navigateTo.value = null
    }

    /**
     * The refresh only starts when the state is RecentContacts. The flag is written in both
     * branches because update may run its lambda more than once, and the final run decides.
     */
    fun refresh() {
        var started = false
        _state.update { currentState ->
            when (currentState) {
                is RecentContacts -> {
                    started = true
                    currentState.copy(isRefreshing = true)
                }
                else -> {
                    started = false
                    currentState
                }
            }
        }
        if (started)
            doRefresh()
    }

    /**
     * Only clears the flag on RecentContacts; any other state is left unchanged.
     */
    private fun onRefreshed() = _state.update { currentState ->
        when (currentState) {
            is RecentContacts -> currentState.copy(isRefreshing = false)
            else -> currentState
        }
    }

    /**
     * The done and fail callbacks take the same two steps: they clear the refreshing flag and then
     * rebuild the state, so a failed fetch still ends the spinner.
     */
    private fun doRefresh() {
        HLClient.recentCalls
            .then(DoneCallback { _ ->
                onRefreshed()
                invalidate()
            }, FailCallback { throwable ->
                Timber.e(throwable)
                onRefreshed()
                invalidate()
            })
    }

    data class DetailActivity(val recentCall: RecentCall) : NavigateTo
    data class OutgoingCallActivity(val callable: Callable<Serializable>) : NavigateTo
    data object InviteActivity : NavigateTo
    data class GroupCallActivity(val uri: Uri) : NavigateTo
    /**
     * The NavigateTo subtypes give the UI every destination this ViewModel can request.
     */
    sealed interface NavigateTo

    sealed interface RecentContactsState
    data object EmptyRecentContact: RecentContactsState

    /**
     * hasTagAndNotePermissionsUtil records the permission check from the latest invalidate, and
     * the list is never empty when built by invalidate.
     */
    data class RecentContacts(
        val data: List<RecentCall>,
        val isRefreshing: Boolean = false,
        val hasTagAndNotePermissionsUtil: Boolean = false
    ) : RecentContactsState
    data object NetworkUnavailable: RecentContactsState

    /**
     * Both message kinds show a string resource; only ResourceMessageWithAction adds a button
     * label and its handler.
     */
    sealed interface SnackMessage {
        @get:StringRes val messageId: Int
    }
    data class ResourceMessage(@StringRes override val messageId: Int) : SnackMessage
    /**
     * The action is run by the UI when the snackbar button is pressed, for example
     * openInviteActivity for anonymous contacts.
     */
    data class ResourceMessageWithAction(@StringRes override val messageId: Int, @StringRes val actionId: Int, val action: () -> Unit) : SnackMessage
}
