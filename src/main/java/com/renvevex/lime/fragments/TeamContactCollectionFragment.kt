/*
 * Shows team contacts and lets the user multi-select them in an action mode to start a chat. On
 * confirmation it creates a session from the selected ids and opens it in the hosting
 * MessagingActivity. The view model is built from mode, and paged list updates flow into the
 * inherited adapter.
 */
package com.renvevex.lime.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.viewModels
import androidx.paging.PagedList
import com.renvevex.lime.R
import com.renvevex.lime.contactdata.TeamContactDataViewModel
import com.renvevex.lime.contactdata.TeamContactDataViewModelFactory
import com.renvevex.lime.contactdata.UiCallable
import com.renvevex.lime.controllers.MessagingActivity
import com.renvevex.lime.hlsdk.client.HLClient

class TeamContactCollectionFragment : ContactCollectionFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The refresh spinner stops 400 px from the top, unscaled.
        swipeRefreshLayout.setProgressViewEndTarget(false, 400)
    }

    override val viewModel: TeamContactDataViewModel by viewModels {
        // The second argument is true only for modes 0 and 2, so mode 1 passes false.
        TeamContactDataViewModelFactory(mode, mode == 0 || mode == 2)
    }

    override fun onContactsDataChanged(list: PagedList<UiCallable>?) {
        // The callback runs after the new list is applied, so the scroll targets fresh data.
        // Clearing resetPosition keeps the scroll position on later updates.
        mDataAdapter?.submitList(list) {
            if (resetPosition) {
                mRecyclerView.scrollToPosition(0)
                resetPosition = false
            }
            swipeRefreshLayout.visibility = View.VISIBLE
        }
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        val inflater: MenuInflater = requireActivity().menuInflater
        actionMode = mode
        inflater.inflate(R.menu.start_chat_menu, menu)

        if (actionMode != null)
            // The title is the selection count, so 3 selected contacts show "3".
            actionMode!!.title = "" + viewModel.selectedContacts.size
        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == R.id.start_chat) {
            val usersArray = viewModel.selectedContacts.map {
                // Each selected id must be an Int, or the cast throws.
                it.id as Int
            }.toTypedArray()
            // If the session or its id is null, nothing is opened.
            HLClient.createSessionWithContacts(usersArray).done { session ->
                session?.id?.let { sid ->
                    (activity as MessagingActivity?)?.setupMessageViewWithCheck(sid)
                }
            }
            // Finishing the mode ends selection immediately without waiting for the session, and
            // this triggers onDestroyActionMode.
            mode.finish()
            true
        } else false
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onDestroyActionMode(mode: ActionMode) {
        // The guard clears the selection once per mode. The full refresh redraws every row's
        // selected state.
        if (actionMode != null) {
            actionMode = null
            viewModel.selectedContacts.clear()
            mDataAdapter?.notifyDataSetChanged()
        }
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // Returning false reports the menu as unchanged.
        return false // Return false if nothing is done
    }
}
