/*
 * Shows a paged list of directory contacts and a contextual action mode that starts a chat with
 * the selected ones. New pages reach the adapter through onContactsDataChanged, which can reset
 * the scroll position and then reveals the refresh layout. The action mode callbacks share the
 * actionMode field and the view model's selected contacts, and ending the mode clears that
 * selection.
 */
package com.renvevex.lime.fragments

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.viewModels
import androidx.paging.PagedList
import com.renvevex.libballyhooj.client.models.GaldrSession
import com.renvevex.lime.R
import com.renvevex.lime.contactdata.EnterpriseDirectoryDataViewModel
import com.renvevex.lime.contactdata.EnterpriseDirectoryDataViewModelFactory
import com.renvevex.lime.contactdata.UiCallable
import com.renvevex.lime.controllers.MessagingActivity
import com.renvevex.lime.hlsdk.client.HLClient

class EnterpriseDirectoryCollectionFragment : ContactCollectionFragment(), ActionMode.Callback {

    override val viewModel: EnterpriseDirectoryDataViewModel by viewModels {
        EnterpriseDirectoryDataViewModelFactory(mode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner is not scaled and stops 400 pixels from the top.
        swipeRefreshLayout.setProgressViewEndTarget(false, 400)
    }

    override fun onContactsDataChanged(pagedList: PagedList<UiCallable>?) {
      // The callback runs once the new list is applied, so scrolling to 0 lands on the new data.
      // resetPosition is cleared so this happens only once.
      mDataAdapter?.submitList(pagedList) {
        if (resetPosition) {
          mRecyclerView.scrollToPosition(0)
          resetPosition = false
        }
        swipeRefreshLayout.visibility = View.VISIBLE
      }
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
      return false
    }

    override fun onDestroyActionMode(mode: ActionMode) {
      // The guard means a second call does not clear the selection again.
      if (actionMode != null) {
        actionMode = null
        viewModel.clearSelectedContacts()
      }
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
      val inflater: MenuInflater = requireActivity().menuInflater
      actionMode = mode
      inflater.inflate(R.menu.start_chat_menu, menu)
      // The title is the selection count; for example, three selected contacts give "3".
      actionMode?.title = "${viewModel.selectedContacts.size}"
      return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
      return when (item.itemId) {
        R.id.start_chat -> {
          val promise = HLClient.createSessionWithContacts(
            viewModel.selectedContacts.map { it.id as Int }.toTypedArray()
          )
          // A null session or id skips navigation.
          promise.done { session: GaldrSession? ->
            session?.id?.let { sid ->
              (activity as MessagingActivity?)?.setupMessageViewWithCheck(sid)
            }
          }
          // The ids were already copied into the request, so finishing now and clearing the
          // selection does not affect the new session.
          mode.finish()
          true
        }
        else -> false
      }
    }

}
