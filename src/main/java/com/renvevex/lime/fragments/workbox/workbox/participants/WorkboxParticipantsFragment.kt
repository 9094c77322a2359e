/*
 * Shows a workbox's participants and guests in a list, and lets the user invite people, remove
 * members or guests, leave the workbox and resend guest invites. The adapter reports clicks to
 * this fragment, which forwards them to the view model. The view model answers through LiveData
 * and a ui state flow, which the fragment turns into list updates, button visibility, toasts,
 * confirmation dialogs and screen changes. After each one-shot event is acted on, the view model
 * is told it was consumed.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.talsatra.baseclient.utils.extension.setVisible
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.controllers.container.ContainerChildFragment
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.misc.dialog.DialogFactory
import com.renvevex.lime.misc.toast.Toaster
import com.renvevex.lime.workbox.Guest
import com.renvevex.lime.workbox.Participant
import kotlinx.coroutines.launch
import javax.inject.Inject

class WorkboxParticipantsFragment : ContainerChildFragment(),
    WorkboxParticipantsAdapter.OnMemberClickListener {

    /**
     * Created in onViewCreated and rebuilt with each view; it gets the current user's id and
     * whether removal is allowed.
     */
    private lateinit var adapter: WorkboxParticipantsAdapter
    private lateinit var addUsersButton: FloatingActionButton
    private lateinit var progress: View

    @Inject
    lateinit var viewModelFactory: WorkboxParticipantsViewModel.Factory

    /**
     * First read in onViewCreated, after injection has set viewModelFactory; ViewModelProvider
     * hands back the same instance while this fragment's store lives.
     */
    private val viewModel by lazy {
        // Passing the fragment arguments as default args seeds the SavedStateHandle with them,
        // including ARG_WORKBOX_ID.
        val factory = object : AbstractSavedStateViewModelFactory(this, arguments) {
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {

                return viewModelFactory.create(handle) as T
            }

        }
        ViewModelProvider(this, factory)
            .get(WorkboxParticipantsViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so viewModelFactory is set before anything can
        // read the lazy viewModel.
        LimeApp.appComponent.limeFragmentComponent()
            .create()
            .inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.workbox_participants_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTitle(getString(R.string.participants))
        progress = view.findViewById(R.id.progress_bar)
        // The current user's id is cast to Int for the adapter.
        adapter = WorkboxParticipantsAdapter(this,
            HLClient.hlGaldrClient.currentUser.id as Int)
        addUsersButton = view.findViewById(R.id.add_participant)
        view.findViewById<RecyclerView>(R.id.participants_list).apply {
            // Adds a divider between list rows.
            addItemDecoration(DividerItemDecoration(this@WorkboxParticipantsFragment.context, DividerItemDecoration.VERTICAL))
            adapter = this@WorkboxParticipantsFragment.adapter
        }
        addUsersButton.setOnClickListener {
            openInviteParticipantsScreen()
        }
        // Each new members list is handed to submitList, which updates the adapter's shown rows.
        viewModel.members.observe(viewLifecycleOwner, Observer {
            adapter.submitList(it)
        })
        viewModel.addParticipantsButtonShownLiveData.observe(viewLifecycleOwner, Observer {
            addUsersButton.visibility = if (it) View.VISIBLE else View.GONE
        })
        viewModel.editParticipantListEnabledLiveData.observe(viewLifecycleOwner, Observer {
            // Flag for whether the adapter allows removing participants; it follows
            // editParticipantListEnabledLiveData.
            adapter.canRemoveParticipants = it
        })
        viewModel.leaveScreenLiveData.observe(viewLifecycleOwner, Observer {
            // Only a true value leaves the screen; false is ignored.
            if(it) {
                exitFragment()
            }
        })
        observeUiState()
    }

    private fun openInviteParticipantsScreen() {
        // Opens the invite screen in a new activity for this workbox.
        startActivity(ContainerActivity.createInviteWorkboxParticipantsIntent(
            requireContext(), viewModel.workboxId, 0))
    }


    private fun observeUiState() {
        // LiveData replays its last value to a new observer, so the message is reported consumed
        // after showing, letting the view model clear it.
        viewModel.showToastLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                Toaster.handleToast(requireView(), it, addUsersButton)
                viewModel.onToastMessageConsumed()
            }
        })
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED, and it restarts on each
            // return to that state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.participantsUiState.collect {
                    // Confirming leaving the workbox removes a participant with the event's data,
                    // the same call the remove-participant dialog makes.
                    it.showLeaveConfirmationDialogEvent?.let { dialogInfo ->
                        DialogFactory.createLeaveWorkboxDialog(
                            requireActivity(),
                            object : DialogFactory.OnConfirmListener {
                                override fun onConfirmed() {
                                    viewModel.removeParticipant(dialogInfo)
                                }
                            }
                        ).show()
                        // Reported consumed right after show(), whether or not the user confirms,
                        // so the view model can drop the event before the next emission.
                        viewModel.onLeaveWorkboxDialogEventConsumed()
                    }
                    it.showRemoveParticipantDialogEvent?.let { dialogInfo ->
                        DialogFactory.createRemoveWorkboxParticipantDialog(
                            requireActivity(),
                            dialogInfo.name,
                            object : DialogFactory.OnConfirmListener {
                                override fun onConfirmed() {
                                    viewModel.removeParticipant(dialogInfo)
                                }
                            }
                        ).show()
                        viewModel.onRemoveParticipantsDialogEventConsumed()
                    }
                    // Guests use the same remove dialog as participants, but confirming calls
                    // removeGuest.
                    it.showRemoveGuestDialogEvent?.let { dialogInfo ->
                        DialogFactory.createRemoveWorkboxParticipantDialog(
                            requireActivity(),
                            dialogInfo.name,
                            object : DialogFactory.OnConfirmListener {
                                override fun onConfirmed() {
                                    viewModel.removeGuest(dialogInfo)
                                }
                            }
                        ).show()
                        viewModel.onRemoveGuestDialogEventConsumed()
                    }
                    // This flag opens a separate close-workbox activity rather than a dialog here.
                    if(it.showWorkboxCloseConfirmationDialogEvent) {
                        startActivity(
                            ContainerActivity.createCloseWorkboxRequestIntent(
                                requireContext(), viewModel.workboxId)
                        )
                        viewModel.onCloseWorkboxDialogEventConsumed()
                    }
                    // Progress visibility is set again on every state emission, including ones
                    // that carry an event.
                    progress.setVisible(it.showProgress)
                }
            }
        }
    }

    /**
     * Only forwards the request; any confirmation dialog arrives later through
     * participantsUiState.
     */
    override fun onRemoveParticipantClicked(participant: Participant) {
        viewModel.onRemoveParticipantRequested(participant)
    }

    override fun onRemoveGuestClicked(guest: Guest) {
        viewModel.onRemoveGuestRequested(guest)
    }

    /**
     * Unlike removal, this choice dialog is built right here, and the view model is called only
     * after a choice is made.
     */
    override fun onResendGuestInviteClicked(guest: Guest) {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(R.string.resend_guest_invite)
        // With -1 no item starts selected, and tapping either item closes the dialog and sends the
        // request.
        builder.setSingleChoiceItems(arrayOf(
            getString(R.string.chat_invite),
            getString(R.string.video_call_invite)), -1) { di, which ->
            di.dismiss()
            // The first choice resends a chat invite, the second a video call invite
            viewModel.resendGuestInvite(guest, if (which == 0) "" else "join_session")
        }
        builder.show()
    }

    companion object {
        const val ARG_WORKBOX_ID = "workbox_id"
        /**
         * Stores the id under ARG_WORKBOX_ID, which the view model factory then gets through the
         * default args.
         */
        fun newInstance(workboxId: Int): WorkboxParticipantsFragment {
            return WorkboxParticipantsFragment().apply {
                arguments = bundleOf(ARG_WORKBOX_ID to workboxId)
            }
        }
    }
}
