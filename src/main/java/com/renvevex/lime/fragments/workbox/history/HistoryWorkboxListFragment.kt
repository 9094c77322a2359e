/*
 * Shows a searchable list of history workboxes with pull-to-refresh, and lets the user open a
 * workbox, view its details or ask to reopen it. The view model factory is injected before
 * super.onCreate; views, observers and the menu are then set up in onViewCreated. The view model's
 * workbox list goes into the adapter, filtered by the current search text. Sync work state stops
 * the refresh spinner, and a UI state flow drives the progress bar and a one-time reopen
 * confirmation dialog.
 */
package com.renvevex.lime.fragments.workbox.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SearchView.OnQueryTextListener
import androidx.core.view.MenuProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle.State.RESUMED
import androidx.lifecycle.Lifecycle.State.STARTED
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkInfo
import androidx.work.WorkInfo.State.FAILED
import androidx.work.WorkInfo.State.SUCCEEDED
import com.talsatra.baseclient.utils.extension.setVisible
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.controllers.container.ContainerChildFragment
import com.renvevex.lime.fragments.workbox.WorkboxRouter
import com.renvevex.lime.fragments.workbox.adapter.WorkboxesAdapter
import com.renvevex.lime.misc.dialog.DialogFactory
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.misc.toast.Toaster
import com.renvevex.lime.workbox.Workbox
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

class HistoryWorkboxListFragment : ContainerChildFragment(), WorkboxesAdapter.OnWorkboxClickListener {

    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * The view model is created lazily on first access through viewModelFactory, so it must not be
     * read before injection in onCreate has run.
     */
    internal val viewModel by viewModels<HistoryWorkboxListViewModel> { viewModelFactory }

    private val workboxRouter = WorkboxRouter()

    private lateinit var progress: View
    private lateinit var adapter: WorkboxesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection has to come before super.onCreate so that viewModelFactory is set before
        // anything can touch viewModel.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.workbox_history_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpMenu()

        val title = getString(R.string.menu_history_workboxes)
        setupTitle(title)

        val refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        refreshLayout.setOnRefreshListener {
            viewModel.syncWorkboxes()
        }

        progress = view.findViewById(R.id.progress_bar)

        val recyclerView = view.findViewById<RecyclerView>(R.id.workbox_list)
        adapter = WorkboxesAdapter(this)
        recyclerView.adapter = adapter

        viewModel.workboxes.observe(viewLifecycleOwner) { workboxes: List<Workbox> ->
            val filterKey: String? = menu.searchView?.query?.toString()
            adapter.updateData(workboxes, filterKey) {
                // Keep the list pinned to the top when it was already scrolled there
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // A value of 0 means the first item is fully visible, which is the only case that
                // triggers the scroll.
                val position = layoutManager.findFirstCompletelyVisibleItemPosition()
                // Posting defers the scroll to the view's message queue instead of running it
                // inside the update callback.
                if (position == 0) recyclerView.post {
                    recyclerView.smoothScrollToPosition(0)
                }
            }
        }
        viewModel.workboxesSyncState.observe(viewLifecycleOwner) { workInfoList: List<WorkInfo> ->
            when (workInfoList.firstOrNull()?.state) {
                // Only the finished states SUCCEEDED and FAILED stop the spinner. Queued or
                // running work leaves it spinning.
                SUCCEEDED, FAILED -> refreshLayout.isRefreshing = false
                else -> Unit
            }
        }

        observeUiState()
    }

    private fun observeUiState() {
        viewModel.showToastLiveData.observe(viewLifecycleOwner) { toastMessage: ToastMessage? ->
            toastMessage?.let {
                Toaster.handleToast(requireView(), it)
                // Marking the toast consumed stops LiveData from showing it again when it
                // redelivers the latest value to a new observer, for example after a configuration
                // change.
                viewModel.onToastMessageConsumed()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED. It is cancelled on stop and
            // starts again on the next start.
            viewLifecycleOwner.repeatOnLifecycle(STARTED) {
                viewModel.workboxesUiState.collect {
                    val event = it.showWorkboxReopenConfirmationDialogEvent
                    if (event != null) {
                        DialogFactory.createReopenWorkboxDialog(
                            requireActivity(),
                            ReopenWorkboxDialogAction(
                                fragment = this@HistoryWorkboxListFragment,
                                event = event
                            )
                        ).show()
                        // Clearing the event keeps the same dialog from showing again on the next
                        // state emission or when collection restarts.
                        viewModel.onWorkboxReopenDialogEventConsumed()
                    }

                    progress.setVisible(it.showProgress)
                }
            }
        }
    }

    /**
     * Holds the SearchView reference that the workbox observer reads the current query from.
     */
    private val menu = object : MenuProvider {
        var searchView: SearchView? = null
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            // Any items already in the menu are removed, so only the history menu's items remain.
            menu.clear()
            menuInflater.inflate(R.menu.history_workboxes_list_menu, menu)
            searchView = menu.findItem(R.id.action_search).actionView as SearchView?
            searchView?.setOnQueryTextListener(object : OnQueryTextListener {
                override fun onQueryTextChange(newText: String?): Boolean {
                    adapter.filter.filter(newText)
                    // Each text change re-filters the adapter. Returning false leaves SearchView's
                    // default handling in place.
                    return false
                }

                override fun onQueryTextSubmit(query: String): Boolean = false
            })
        }

        // Returns false for every item, so no selection is handled by this provider.
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean = false
    }

    private fun setUpMenu() {
        // Tying the provider to viewLifecycleOwner with RESUMED shows the menu only while the view
        // is resumed and removes it when the view is destroyed.
        requireActivity().addMenuProvider(menu, viewLifecycleOwner, RESUMED)
    }

    override fun onWorkboxClicked(workbox: Workbox) {
        Timber.d("Navigate to workbox: $workbox")
        workboxRouter.openWorkbox(requireContext(), workbox)
    }

    override fun onWorkboxLongClicked(workbox: Workbox) {
        Timber.d("Show options menu for workbox: $workbox")
        MaterialAlertDialogBuilder(requireContext()).apply {
            // The pos value is the index in the history_workbox_list_options array. Indices other
            // than the two constants are ignored.
            setItems(R.array.history_workbox_list_options) { _, pos ->
                when (pos) {
                    WORKBOX_OPTION_DETAILS -> showWorkboxDetails(workbox)
                    WORKBOX_OPTION_REOPEN -> onReopenWorkboxRequested(workbox)
                }
            }
        }.show()
    }

    private fun showWorkboxDetails(workbox: Workbox) {
        Timber.d("Show details of workbox: $workbox")
        workboxRouter.openWorkboxDetails(requireContext(), workbox)
    }

    private fun onReopenWorkboxRequested(workbox: Workbox) {
        Timber.d("onReopenWorkboxRequested: $workbox")
        // A confirmation dialog appears only if the view model later puts a reopen event into
        // workboxesUiState.
        viewModel.onReopenWorkboxRequested(workbox)
    }

    companion object {
        /**
         * These indices must match the order of the entries in
         * R.array.history_workbox_list_options.
         */
        private const val WORKBOX_OPTION_DETAILS = 0
        private const val WORKBOX_OPTION_REOPEN = 1
    }
}
