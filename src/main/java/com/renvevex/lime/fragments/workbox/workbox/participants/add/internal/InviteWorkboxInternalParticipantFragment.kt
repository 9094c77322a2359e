/*
 * Shows a contact list from which the user picks participants for a workbox. The view model is
 * built through a saved-state factory that takes the fragment's arguments. It is injected before
 * super.onCreate. The fragment then observes three streams: toast messages, which it shows and
 * acknowledges; an invite-done flag, which pops or closes the screen; and a list of selected IDs,
 * which is returned to the calling activity as an int array before the activity finishes.
 * Selection happens inside an action mode whose title shows the selected count. The invite item
 * asks the view model to send invites, and ending the mode clears the selection.
 */
package com.renvevex.lime.fragments.workbox.workbox.participants.add.internal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.core.os.bundleOf
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.contactdata.UiCallable
import com.renvevex.lime.fragments.ContactCollectionFragment
import com.renvevex.lime.misc.toast.Toaster
import javax.inject.Inject

class InviteWorkboxInternalParticipantFragment : ContactCollectionFragment(),
    ActionMode.Callback {
    companion object {
        const val ARG_WORKBOX_ID = "arg_workbox_id"
        const val RESULT_PARTICIPANTS_IDS = "selected_participants_ids"

        /**
         * Stores the workbox ID under ARG_WORKBOX_ID, and the factory below passes these arguments
         * as the saved state's defaults, so the view model's handle can read the ID.
         */
        fun newInstance(workboxId: Int) =
            InviteWorkboxInternalParticipantFragment().apply {
                arguments = bundleOf(ARG_WORKBOX_ID to workboxId)
            }
    }

    @Inject
    lateinit var viewModelFactory:
        InviteWorkboxInternalParticipantViewModel.Factory

    override val viewModel: InviteWorkboxInternalParticipantViewModel by lazy {
        ViewModelProvider(
            this,
            object : AbstractSavedStateViewModelFactory(
                this@InviteWorkboxInternalParticipantFragment,
                arguments
            ) {
                // Ignores key and modelClass and always builds the injected view model type from
                // the handle, so the get call below must ask for that same class.
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
                ): T {
                    @Suppress("UNCHECKED_CAST")
                    return viewModelFactory.create(handle) as T
                }
            }
        ).get(InviteWorkboxInternalParticipantViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that viewModelFactory is set before anything can
        // touch the lazy viewModel.
        LimeApp.appComponent.limeFragmentComponent()
            .create().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout.setProgressViewEndTarget(false, 400)

        viewModel.showToastLiveData.observe(viewLifecycleOwner) {
            it?.let { message ->
                Toaster.handleToast(requireView(), message)
                // Acknowledging the message right after showing it keeps it from being shown again
                // when an observer re-attaches.
                viewModel.onToastMessageConsumed()
            }
        }

        viewModel.onInviteDoneLiveData.observe(viewLifecycleOwner) {
            if (it) exitFragment()
        }

        viewModel.onParticipantsSelected.observe(viewLifecycleOwner) {
            // An empty list is ignored, so no result is set and the activity stays open.
            if (it.isNotEmpty()) {
                requireActivity().setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(
                        RESULT_PARTICIPANTS_IDS,
                        it.toIntArray()
                    )
                )
                requireActivity().finish()
            }
        }
    }

    private fun exitFragment() {
        // With no back-stack entries this fragment is the activity's base screen, so the whole
        // activity is closed instead of popping.
        if (requireActivity().supportFragmentManager.backStackEntryCount == 0)
            requireActivity().finish()
        else requireActivity().supportFragmentManager.popBackStack()
    }

    override fun onContactsDataChanged(data: PagedList<UiCallable>?) {
        // The callback runs after the new list is applied, so scrolling to 0 lands on the fresh
        // first item, and clearing resetPosition stops later updates from jumping back to the top.
        mDataAdapter?.submitList(data) {
            if (resetPosition) {
                mRecyclerView.scrollToPosition(0)
                resetPosition = false
            }
            swipeRefreshLayout.visibility = View.VISIBLE
        }
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val inflater = requireActivity().menuInflater
        actionMode = mode
        inflater.inflate(R.menu.invite_menu, menu)
        actionMode?.title =
            viewModel.selectedContacts.size.toString()
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returning false reports that the menu was not changed when the mode is refreshed.
        return false
    }

    override fun onActionItemClicked(
        mode: ActionMode,
        item: MenuItem
    ): Boolean {
        if (item.itemId == R.id.invite) {
            viewModel.inviteSelectedParticipants()
            mode.finish()
            return true
        }
        return false
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        // The selection is cleared only while this fragment still holds a mode reference, and the
        // reference is dropped first.
        actionMode?.let {
            actionMode = null
            viewModel.clearSelectedContacts()
        }
    }

    fun onNavigationChanged(isNavigating: Boolean) {
        viewModel.onNavigationChanged(isNavigating)
    }
}
