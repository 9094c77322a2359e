/*
 * Shows the favourite contacts in the shared contact list screen and swaps in a "no favorites"
 * view when the paged list is empty. The list comes in through onContactsDataChanged, and all view
 * updates wait until the adapter has committed it.
 */
package com.renvevex.lime.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.paging.PagedList
import com.renvevex.lime.R
import com.renvevex.lime.contactdata.FavoriteDataViewModel
import com.renvevex.lime.contactdata.FavoriteDataViewModelFactory
import com.renvevex.lime.contactdata.UiCallable

class FavoritesCollectionFragment : ContactCollectionFragment() {
    override val viewModel: FavoriteDataViewModel by viewModels { FavoriteDataViewModelFactory(0) }
    private lateinit var noFavoritesView: View

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This lateinit field is read by the commit callback, so it must be set before any list
        // arrives.
        noFavoritesView = view.findViewById(R.id.no_favorites)
    }

    override fun onContactsDataChanged(contactsData: PagedList<UiCallable>?) {
        // The callback runs after the new list is committed, so itemCount reflects that list. An
        // empty list shows the placeholder and hides the refresh layout.
        mDataAdapter?.submitList(contactsData) {
            if (resetPosition) {
                mRecyclerView.scrollToPosition(0)
                // Clearing the flag means only the first commit after a reset jumps to the top.
                resetPosition = false
            }

            val itemCount = mDataAdapter?.itemCount ?: 0
            if (itemCount == 0) {
                noFavoritesView.visibility = View.VISIBLE
                swipeRefreshLayout.visibility = View.GONE

            } else {
                noFavoritesView.visibility = View.GONE
                swipeRefreshLayout.visibility = if (itemCount > 0) View.VISIBLE else View.GONE
            }
        }
    }
}
