/*
 * Lists workboxes so the user can pick one, with pull-to-refresh syncing and a create button. The
 * view model holds the data and one-shot events. Arguments from either companion builder reach it
 * through a SavedStateHandle. Clicks and refreshes go to the view model. Its LiveData streams feed
 * the adapter, refresh spinner and toasts. Its UI state flow drives the progress view, button
 * visibility, navigation, a participant dialog and returning a result to the host activity. After
 * acting on each event, the fragment calls the matching consumed method.
 */
package com.renvevex.lime.fragments.workbox.select

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkInfo
import com.talsatra.baseclient.utils.extension.setVisible
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.controllers.container.ContainerChildFragment
import com.renvevex.lime.fragments.workbox.WorkboxRouter
import com.renvevex.lime.fragments.workbox.adapter.WorkboxesAdapter
import com.renvevex.lime.misc.dialog.DialogFactory
import com.renvevex.lime.misc.toast.Toaster
import com.renvevex.lime.workbox.Workbox
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Implements the adapter's click listener, so the adapter passed `this` in onViewCreated reports
 * taps back here.
 */
class SelectWorkboxFragment : ContainerChildFragment(), WorkboxesAdapter.OnWorkboxClickListener {
    /**
     * Set by the injection in onCreate, and the lazy viewModel reads it on first access, so
     * viewModel must not be touched before onCreate.
     */
    @Inject
    lateinit var viewModelFactory: SelectWorkboxViewModel.Factory

    private lateinit var adapter: WorkboxesAdapter

    // Built through the assisted factory so the view model receives a SavedStateHandle seeded with the arguments
    internal val viewModel: SelectWorkboxViewModel by lazy {
        // Passing arguments as default args seeds the SavedStateHandle with the bundle built by
        // newInstance or newInstanceForResult.
        val factory = object : AbstractSavedStateViewModelFactory(this@SelectWorkboxFragment, arguments) {
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                // The assisted factory always returns a SelectWorkboxViewModel, and this provider
                // only ever requests that class, so the unchecked cast holds.
                @Suppress("UNCHECKED_CAST")
                return viewModelFactory.create(handle) as T
            }
        }
        // With the fragment as owner, the same instance is returned for the fragment's lifetime,
        // including across view recreation.
        ViewModelProvider(this@SelectWorkboxFragment, factory).get(SelectWorkboxViewModel::class.java)
    }

    /**
     * Assigned in onViewCreated before observeUiState starts the collector that reads it.
     */
    internal lateinit var createWorkboxButton: View
    internal lateinit var progress: View
    internal val workboxRouter: WorkboxRouter = WorkboxRouter()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so viewModelFactory is ready before anything
        // during creation can reach viewModel.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.workbox_active_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = getString(R.string.select_workbox)
        setupTitle(title)

        createWorkboxButton = view.findViewById(R.id.create_workbox)
        createWorkboxButton.setOnClickListener {
            viewModel.createWorkbox()
        }

        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // The spinner is not stopped here but by the workboxesSyncState observer once the sync
        // work finishes.
        swipeRefreshLayout.setOnRefreshListener {
            viewModel.syncWorkboxes()
        }

        progress = view.findViewById(R.id.progress_bar)

        val workboxesList = view.findViewById<RecyclerView>(R.id.workbox_list)
        adapter = WorkboxesAdapter(this)
        workboxesList.adapter = adapter

        viewModel.workboxes.observe(viewLifecycleOwner) {
            adapter.updateData(it, null) {
                // Assumes the list's layout manager is a LinearLayoutManager; any other type
                // throws ClassCastException.
                val layoutManager = workboxesList.layoutManager as LinearLayoutManager
                val firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition()
                // Runs after the adapter update. If the top item was fully visible, say the user
                // had not scrolled, the list scrolls to 0 so items added at the top show up. If
                // the first fully visible item is 5, the position is left alone.
                if (firstCompletelyVisible == 0) {
                    // Posted so the scroll runs after the RecyclerView has laid out the new data.
                    workboxesList.post {
                        workboxesList.smoothScrollToPosition(0)
                    }
                }
            }
        }

        viewModel.workboxesSyncState.observe(viewLifecycleOwner) {
            // Only the first WorkInfo is checked. An empty list yields null, and any state other
            // than SUCCEEDED or FAILED keeps the spinner going.
            val state = it.firstOrNull()?.state
            if (state == WorkInfo.State.SUCCEEDED || state == WorkInfo.State.FAILED) {
                swipeRefreshLayout.isRefreshing = false
            }
        }

        // Called last so the lateinit views used by the collector are already assigned.
        observeUiState()
    }

    private fun observeUiState() {
        viewModel.showToastLiveData.observe(viewLifecycleOwner) { message ->
            message?.let {
                Toaster.handleToast(
                    container = requireView(),
                    message = message
                )
                // LiveData redelivers its latest value to new observers, so reporting consumption
                // keeps a recreated view from showing the toast again.
                viewModel.onToastMessageConsumed()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return, so events
            // are handled only while the view is visible.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.workboxesUiState.collect { uiState ->
                    progress.setVisible(uiState.showProgress)
                    createWorkboxButton.isVisible = uiState.canCreateWorkbox

                    // The openWorkbox call receives false as its third argument; the event is then
                    // reported consumed.
                    uiState.navigateToWorkboxEvent?.let { event ->
                        workboxRouter.openWorkbox(requireContext(), event, false)
                        viewModel.onNavigateToWorkboxEventConsumed()
                    }

                    // The dialog callback gives the chosen participant's index and name, which are
                    // forwarded together with the event that opened it.
                    uiState.showSelectWorkboxParticipantDialog?.let { event ->
                        DialogFactory.createSelectProcedureOwnerDialog(
                            requireContext(), event
                        ) { index, name ->
                            viewModel.forwardProcedureToWorkbox(event, index, name)
                        }.show()
                        viewModel.onShowSelectParticipantDialogEventConsumed()
                    }

                    // Sends the workbox id and title back under the RES_ keys, then finishes the
                    // host activity. The consumed call still runs because finish does not stop
                    // this coroutine at once.
                    uiState.returnWorkboxResultEvent?.let { event ->
                        requireActivity().setResult(
                            Activity.RESULT_OK,
                            Intent().apply {
                                putExtra(RES_WORKBOX_ID, event.id)
                                putExtra(RES_WORKBOX_TITLE, event.title)
                            }
                        )
                        requireActivity().finish()
                        viewModel.onReturnWorkboxResultEventConsumed()
                    }
                }
            }
        }
    }

    override fun onWorkboxClicked(workbox: Workbox) {
        Timber.d("Navigate to workbox: $workbox")
        viewModel.onWorkboxSelected(workbox)
    }

    /**
     * A long click only logs; no options menu is shown.
     */
    override fun onWorkboxLongClicked(workbox: Workbox) {
        Timber.d("Show options menu for workbox: $workbox")
    }

    companion object {
        const val ARG_PROCEDURES_TO_SHARE = "procedures_to_share"
        const val ARG_KNOWLEDGE_TO_SHARE = "knowledge_to_share"
        const val ARG_SELECT_WORKBOX_TITLE = "select_workbox_title"
        const val RES_WORKBOX_ID = "res_workbox_id"
        const val RES_WORKBOX_TITLE = "res_workbox_title"

        /**
         * Share mode, which passes the procedures and knowledge entries under their ARG_ keys.
         */
        fun newInstance(
            procedures: ArrayList<KnowledgeProcedureEntityDB>,
            knowledge: ArrayList<KnowledgeBaseEntityDB>
        ) = SelectWorkboxFragment().apply {
            arguments = bundleOf(
                ARG_PROCEDURES_TO_SHARE to procedures,
                ARG_KNOWLEDGE_TO_SHARE to knowledge,
            )
        }

        /**
         * Result mode, where only the title argument is set; the chosen workbox comes back through
         * the activity result.
         */
        fun newInstanceForResult(newWorkboxTitle: String) = SelectWorkboxFragment().apply {
            arguments = bundleOf(
                ARG_SELECT_WORKBOX_TITLE to newWorkboxTitle
            )
        }
    }
}
