/*
 * Invites an external guest to a workbox, reusing the shared indirect-invite form. It hides some
 * inherited controls and adds a spinner that chooses between a chat invite and a video-call
 * invite. When the base class calls sendInvitation, the form fields go to the view model. The view
 * model is built with the fragment arguments as saved-state defaults, so the workbox id from
 * newInstance reaches it through the SavedStateHandle. Results come back as one-shot events in
 * uiState: a returned guest closes the activity with RESULT_OK, and an invited guest clears the
 * form and shows a toast.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add.external

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.os.bundleOf
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.talsatra.baseclient.utils.extension.setVisible
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.fragments.SendIndirectInviteFragment
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.misc.toast.Toaster

import javax.inject.Inject

import kotlinx.coroutines.launch

@StabilityInferred(parameters = 0)
class InviteWorkboxExternalParticipantFragment : SendIndirectInviteFragment() {

    private lateinit var progress: View
    private lateinit var inviteAction: Spinner
    private lateinit var inviteLabel: TextView

    @Inject
    lateinit var viewModelFactory: InviteWorkboxExternalParticipantViewModel.Factory

    /**
     * Lazy, so the injected factory is first used in onViewCreated, after onCreate has injected
     * it.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            object : AbstractSavedStateViewModelFactory(this, arguments) {
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
                ): T {
                    // The unchecked cast relies on the factory producing the class requested on
                    // the closing line.
                    return viewModelFactory.create(handle) as T
                }
            }
        )[InviteWorkboxExternalParticipantViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so viewModelFactory is set before any lifecycle
        // code can reach the lazy view model.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.invite_to_HL_call).hide()
        view.findViewById<View>(R.id.one_time_use_link_checkbox).hide()
        // linkContainerView comes from the base form and has no use on this screen.
        linkContainerView.hide()
        progress = view.findViewById(R.id.progress_bar)
        inviteAction = view.findViewById(R.id.invite_type)
        inviteLabel = view.findViewById(R.id.invite_type_label)
        setupActionSpinner()
        observeUiState()
    }

    private fun setupActionSpinner() {
        // The label and the spinner follow the same flag, so neither is shown without the other.
        inviteAction.visibility = if (viewModel.showActionSpinner) View.VISIBLE else View.GONE
        inviteLabel.visibility = if (viewModel.showActionSpinner) View.VISIBLE else View.GONE

        // The first item has an empty action and is the default selection, so a plain chat invite
        // is sent unless video call is picked.
        val items = mutableListOf<GuestAction>()
        items.add(
            GuestAction(
                text = getString(R.string.chat_invite),
                action = ""
            )
        )
        items.add(
            GuestAction(
                text = getString(R.string.video_call_invite),
                action = "join_session"
            )
        )

        // ArrayAdapter shows each item's toString, which GuestAction overrides to return only its
        // text.
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, items)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        inviteAction.adapter = adapter
    }

    private fun observeUiState() {
        // Null messages are skipped, and each shown message is reported as consumed.
        viewModel.showToastLiveData.observe(viewLifecycleOwner) { message ->
            message?.let {
                Toaster.handleToast(requireView(), message)
                viewModel.onToastMessageConsumed()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED, is cancelled when it stops
            // and restarts on the next start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect { uiState ->
                    progress.setVisible(uiState.showProgress)
                    // The event is consumed before the activity finishes, and the guest info goes
                    // back to the caller under RESULT_GUEST_INFO.
                    uiState.returnGuestInfoEvent?.let { guestInfo ->
                        viewModel.onReturnGuestInfoEvenConsumed()
                        requireActivity().setResult(
                            Activity.RESULT_OK,
                            Intent().putExtra(RESULT_GUEST_INFO, guestInfo)
                        )
                        requireActivity().finish()
                    }

                    uiState.onGuestInvitedEvent?.let { guestInfo ->
                        viewModel.onGuestInvitedEvenConsumed()
                        // The inherited fields are emptied so another guest can be entered
                        // straight away.
                        mParticipantNameView.setText("")
                        mEmailView.setText("")
                        phoneNumberLayout.setText("")
                        mCustomInviteMessageView.setText("")
                        Toaster.handleToast(
                            requireView(),
                            ToastMessage.MessageParamResource(
                                R.string.invited_workbox_guest,
                                guestInfo.name
                            )
                        )
                    }
                }
            }
        }
    }

    override fun sendInvitation() {
        val inviteeName: String = mParticipantNameView.text.toString()
        val inviteeEmail: String = mEmailView.text.toString()
        val formattedPhoneNumber = phoneNumberLayout.formattedNumber
        val message: String = mCustomInviteMessageView.text.toString()
        // The safe cast yields null when nothing is selected, and the action then falls back to an
        // empty string, the same as the chat item.
        val selectedItem = inviteAction.selectedItem as? GuestAction
        val selectedAction = selectedItem?.action ?: ""
        viewModel.inviteGuest(
            inviteeName,
            inviteeEmail,
            formattedPhoneNumber,
            message,
            selectedAction
        )
    }

    private data class GuestAction(val text: String, val action: String) {
        override fun toString(): String {
            return text
        }
    }

    companion object {
        /**
         * For example, newInstance(42) stores 42 under arg_workbox_id, which the saved-state
         * factory passes to the view model.
         */
        fun newInstance(workboxId: Int): InviteWorkboxExternalParticipantFragment {
            val inviter = InviteWorkboxExternalParticipantFragment()
            inviter.arguments = bundleOf(ARG_WORKBOX_ID to workboxId)
            return inviter
        }

        /**
         * Extra key under which the calling activity finds the returned guest info.
         */
        const val RESULT_GUEST_INFO = "guest_info"

        const val ARG_WORKBOX_ID = "arg_workbox_id"
    }
}
