/*
 * Shows the user's active workboxes in a searchable, pull-to-refresh list, with a header section
 * above it, and lets the user create a workbox or start a call, chat or knowledge share from
 * header tiles. Every create or tile action first asks for a title in a dialog, whose tag records
 * which ViewModel request to make on confirm. The ViewModel answers through one UI state whose
 * optional event fields the fragment turns into screens, activity-result launches or calls. After
 * acting on an event it calls the matching consumed method, so a cleared event is not run again on
 * the next emission. Results from the participant and knowledge pickers flow back into the
 * ViewModel through the two registered launchers.
 */
package com.renvevex.lime.fragments.workbox.active

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkInfo
import com.talsatra.baseclient.activities.annotations_activity.AnnotationsViewContentRouterActivity
import com.talsatra.baseclient.utils.extension.extractParcelable
import com.talsatra.baseclient.utils.extension.extractParcelableArrayList
import com.talsatra.baseclient.utils.extension.setVisible
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.libballyhooj.client.models.requests.WorkboxGuestInviteInfo
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.fragments.HLDialogFragment
import com.renvevex.lime.fragments.workbox.WorkboxRouter
import com.renvevex.lime.fragments.workbox.active.tiles.WorkboxInviteTilesView
import com.renvevex.lime.fragments.workbox.adapter.WorkboxHeaderAdapter
import com.renvevex.lime.fragments.workbox.adapter.WorkboxesAdapter
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.misc.ext.calleeInfo
import com.renvevex.lime.misc.field_bit.HLCallManager
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.misc.toast.Toaster
import com.renvevex.lime.models.analytics.VIPAnalytics
import com.renvevex.lime.workbox.Workbox
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject

class ActiveWorkboxListFragment :
    Fragment(),
    WorkboxesAdapter.OnWorkboxClickListener,
    WorkboxInviteTilesView.OptionListener,
    HLDialogFragment.HLDialogListener {
    /**
     * Set by the Dagger injection in onCreate; viewModel must not be read before that.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * Created lazily on first access with the injected factory, so the first read has to come
     * after injection.
     */
    private val viewModel: ActiveWorkboxListViewModel by viewModels { viewModelFactory }
    private val workboxRouter: WorkboxRouter = WorkboxRouter()
    private lateinit var createWorkboxButton: View
    private lateinit var adapter: WorkboxesAdapter
    private lateinit var progress: View
    /**
     * Registered at construction, before the fragment is started, as the activity result API
     * requires; the result arrives here after handleSelectParticipants launches the picker.
     */
    private val selectParticipantsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Local participant ids take priority; only when that extra is missing is the
                // guest info read, and it is sent with an empty id array. If neither is present,
                // nothing is reported.
                val participantIds = result.data?.getIntArrayExtra("selected_participants_ids")
                if (participantIds != null) {
                    viewModel.onParticipantsSelected(participantIds)
                } else {
                    // Check for external guest info if no local IDs are selected
                    result.data?.extras?.extractParcelable("guest_info", WorkboxGuestInviteInfo::class.java)?.let {
                        viewModel.onParticipantsSelected(intArrayOf(), it)
                    }
                }
            }
        }

    /**
     * Launched by handleSelectKnowledge; a cancelled pick (any code other than RESULT_OK) is
     * ignored.
     */
    private val selectKnowledgeRequest =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                handleKnowledgeAttach(result.data)
            }
        }

    /**
     * Keeps the SearchView it creates so the workbox observer can reapply the current query
     * whenever new data arrives.
     */
    private val menu =
        object : MenuProvider {
            override fun onCreateMenu(
                menu: Menu,
                menuInflater: MenuInflater,
            ) {
                // Clears whatever the menu held before inflating, so items are not duplicated when
                // the menu is rebuilt.
                menu.clear()
                menuInflater.inflate(R.menu.active_workboxes_list_menu, menu)
                // Stays null if the item has no SearchView action view; the list is then updated
                // with a null query and never filtered.
                searchView =
                    (
                        menu.findItem(R.id.action_search)
                            .actionView as SearchView?
                    )?.apply {
                        setOnQueryTextListener(
                            object : SearchView.OnQueryTextListener {
                                // Returning false leaves the submit to SearchView's default
                                // handling; filtering already happens on every text change.
                                override fun onQueryTextSubmit(query: String): Boolean = false

                                override fun onQueryTextChange(newText: String?): Boolean {
                                    // adapter is set in onViewCreated right after setUpMenu, and
                                    // the menu is only created once the view reaches RESUMED, so
                                    // it is initialized by the time this runs.
                                    adapter.filter.filter(newText)
                                    return false
                                }
                            },
                        )
                    }
            }

            // Only the history item is handled; returning false for other ids lets other menu
            // providers handle them.
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean =
                when (menuItem.itemId) {
                    R.id.menu_history -> {
                        startActivity(
                            ContainerActivity.createWorkboxesHistoryIntent(requireContext()),
                        )
                        true
                    }
                    else -> {
                        false
                    }
                }

            var searchView: SearchView? = null
        }

    /**
     * Injection runs before super.onCreate so viewModelFactory is ready before anything in the
     * restore path could reach viewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        LimeApp.appComponent
            .limeFragmentComponent()
            .create()
            .inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.workbox_active_list_fragment, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle at RESUMED, so the menu shows only while this view is
        // resumed and is removed when the view is destroyed.
        setUpMenu()
        createWorkboxButton = view.findViewById(R.id.create_workbox)
        createWorkboxButton.setOnClickListener {
            VIPAnalytics.getInstance().sendGAEvent(context, "Create Workbox")
            showTitleDialog(DIALOG_TITLE_TAG_CREATE)
        }
        val swipeRefresh: SwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeRefresh.setOnRefreshListener {
            viewModel.syncWorkboxes()
        }
        progress = view.findViewById(R.id.progress_bar)
        // The header and the workbox list share one RecyclerView through ConcatAdapter, with
        // header items first.
        val headerAdapter = WorkboxHeaderAdapter(this)
        adapter = WorkboxesAdapter(this)
        val recycler = view.findViewById<RecyclerView>(R.id.workbox_list)
        recycler.adapter = ConcatAdapter(headerAdapter, adapter)
        // The current search text is passed with each update so a refresh keeps the filter. If the
        // combined list was scrolled to its very top, it is scrolled back to position 0
        // afterwards, so rows added at the top stay in view; the scroll is posted to run after the
        // pending layout.
        viewModel.workboxes.observe(viewLifecycleOwner) { workboxes ->
            adapter.updateData(workboxes, menu.searchView?.query?.toString()) {
                val lm = recycler.layoutManager as LinearLayoutManager
                if (lm.findFirstCompletelyVisibleItemPosition() == 0) {
                    recycler.post { recycler.scrollToPosition(0) }
                }
            }
        }

        // Only the first WorkInfo is checked. The spinner stops on SUCCEEDED or FAILED; an empty
        // list or any other state leaves it unchanged.
        viewModel.workboxesSyncState.observe(viewLifecycleOwner) { workInfos ->
            val state = workInfos.firstOrNull()?.state
            if (state == WorkInfo.State.SUCCEEDED || state == WorkInfo.State.FAILED) {
                swipeRefresh.isRefreshing = false
            }
        }

        observeUiState()
    }

    /**
     * Sets up observers for the ViewModel's toast messages and UI state.
     */
    private fun observeUiState() {
        // A null value means no toast is pending; a shown toast is reported as consumed so it is
        // not shown again.
        viewModel.showToastLiveData.observe(viewLifecycleOwner) {
            if (it != null) {
                handleToast(it)
                viewModel.onToastMessageConsumed()
            }
        }

        // Collection runs only while the view is at least STARTED and restarts each time it
        // returns there, so events are not acted on while the fragment is in the background.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Every handler sees each emitted state, so several events set in one state are
                // all acted on, in this order.
                viewModel.workboxesUiState.collect { state ->
                    handleWorkboxCloseConfirmation(state.showWorkboxCloseConfirmationDialogEvent)
                    handleNavigateToWorkbox(state.navigateToWorkboxEvent)
                    handleSelectParticipants(state.selectParticipantsEvent)
                    handleWorkboxCall(state.workboxCallEvent)
                    handleSelectKnowledge(state.selectKnowledgeEvent)
                    handleForwardKnowledge(state.forwardKnowledgeEvent)
                    progress.setVisible(state.showProgress)
                }
            }
        }
    }

    /**
     * Like the other tile actions, this only opens the title dialog; the tag tells
     * onDialogPositiveClick which request to make.
     */
    override fun onCallSelected() {
        VIPAnalytics.getInstance().sendGAEvent(context, "Workbox Tile: Start Video Call")
        showTitleDialog(DIALOG_TITLE_TAG_CALL)
    }

    override fun onChatSelected() {
        VIPAnalytics.getInstance().sendGAEvent(context, "Workbox Tile: Start Chat")
        showTitleDialog(DIALOG_TITLE_TAG_CHAT)
    }

    override fun onKnowledgeSelected() {
        VIPAnalytics.getInstance().sendGAEvent(context, "Workbox Tile: Send Quick Knowledge")
        showTitleDialog(DIALOG_TITLE_TAG_KNOWLEDGE)
    }

    /**
     * Displays a toast from the ViewModel.
     */
    private fun handleToast(toastMessage: ToastMessage) {
        // createWorkboxButton is passed to Toaster along with the root view.
        Toaster.handleToast(requireView(), toastMessage, createWorkboxButton)
    }

    /**
     * Handles the workbox close confirmation event.
     */
    private fun handleWorkboxCloseConfirmation(workboxToClose: Workbox?) {
        if (workboxToClose != null) {
            // Closing is done by a separate screen that gets only the workbox id.
            startActivity(ContainerActivity.createCloseWorkboxRequestIntent(requireContext(), workboxToClose.id))
            viewModel.onWorkboxCloseDialogEventConsumed()
        }
    }

    /**
     * Handles the event to navigate to a workbox.
     */
    private fun handleNavigateToWorkbox(workbox: Workbox?) {
        if (workbox != null) {
            // Reuses the click handler so navigation started by the ViewModel goes through the
            // same logging and router as a tap.
            onWorkboxClicked(workbox)
            viewModel.onNavigateToWorkboxEventConsumed()
        }
    }

    /**
     * Launches the participant selection activity.
     */
    private fun handleSelectParticipants(select: Boolean) {
        if (select) {
            // The picker's result comes back through selectParticipantsLauncher.
            selectParticipantsLauncher.launch(
                ContainerActivity.createSelectParticipantsForResultIntent(
                    requireContext(),
                ),
            )
            viewModel.onSelectParticipantsEventConsumed()
        }
    }

    /**
     * Opens the workbox and starts a call in it.
     */
    private fun handleWorkboxCall(call: ActiveWorkboxListViewModel.WorkboxCallEvent?) {
        if (call != null) {
            // The workbox screen is opened first and the call is started on top of it, using the
            // session and callee info carried by the event.
            workboxRouter.openWorkbox(requireContext(), call.workbox)
            HLCallManager.makeCall(
                requireContext(),
                call.workbox.id,
                call.galdrSession,
                call.workbox.calleeInfo,
                false,
                true,
            )
            viewModel.onWorkboxCallEventConsumed()
        }
    }

    /**
     * Launches the knowledge selection screen.
     */
    private fun handleSelectKnowledge(select: Boolean) {
        if (select) {
            val intent =
                AnnotationsViewContentRouterActivity.createIntentForKnowledgeSelect(requireContext())
            // The picked items come back through selectKnowledgeRequest into
            // handleKnowledgeAttach.
            selectKnowledgeRequest.launch(intent)
            viewModel.onSelectKnowledgeEventConsumed()
        }
    }

    /**
     * Forwards the selected knowledge to a workbox.
     */
    private fun handleForwardKnowledge(event: ActiveWorkboxListViewModel.ForwardKnowledgeEvent?) {
        if (event != null) {
            // Opens the share screen for the target workbox with the knowledge carried by the
            // event.
            startActivity(
                ContainerActivity.createWorkboxKnowledgeShareDisplayIntent(
                    requireContext(),
                    event.workbox.id,
                    event.knowledge,
                ),
            )
            viewModel.onForwardKnowledgeEventConsumed()
        }
    }

    private fun setUpMenu() {
        requireActivity().addMenuProvider(
            menu,
            viewLifecycleOwner,
            Lifecycle.State.RESUMED,
        )
    }

    /**
     * Shows a dialog to enter a title for a new workbox.
     */
    private fun showTitleDialog(tag: String) {
        // When offline, no dialog is shown and the action is dropped after a toast, so no
        // ViewModel request is made.
        if (!NetworkAndInternetStateManager.networkAvailable) {
            handleToast(ToastMessage.MessageResource(R.string.network_unavailable_action))
            return
        }
        // The title is limited to MAX_WORKBOX_TITLE_LENGTH characters, and the dialog shows the
        // given error string for an empty title.
        val fragment =
            HLDialogFragment.newChangeAccountStringInstance(
                "",
                getString(R.string.new_workbox_title),
                "",
                false,
                MAX_WORKBOX_TITLE_LENGTH,
                R.string.workbox_title_empty_error,
            )
        fragment.setHlDialogListener(this)
        // The tag given here is what onDialogPositiveClick uses to tell the four actions apart.
        fragment.show(childFragmentManager, tag)
    }

    override fun onDialogPositiveClick(dialogFragment: HLDialogFragment) {
        // The entered title goes to the request that matches the dialog's tag; a tag not listed
        // here is only logged.
        when (dialogFragment.tag) {
            DIALOG_TITLE_TAG_CREATE -> {
                viewModel.createWorkbox(dialogFragment.changedAccountString)
            }
            DIALOG_TITLE_TAG_KNOWLEDGE -> {
                viewModel.onKnowledgeRequest(dialogFragment.changedAccountString)
            }
            DIALOG_TITLE_TAG_CALL -> {
                viewModel.onCallRequest(dialogFragment.changedAccountString)
            }
            DIALOG_TITLE_TAG_CHAT -> {
                viewModel.onChatRequest(dialogFragment.changedAccountString)
            }
            else -> {
                Timber.e("Unknown dialog tag: ${dialogFragment.tag}")
            }
        }
    }

    override fun onDialogNegativeClick(dialogFragment: HLDialogFragment) {
        // No-op
    }

    override fun onDialogCanceled(dialogFragment: HLDialogFragment) {
        // No-op
    }

    override fun onDialogDismissed(dialogFragment: HLDialogFragment) {
        // No-op
    }

    /**
     * Opens a workbox on single click.
     */
    override fun onWorkboxClicked(workbox: Workbox) {
        Timber.d("Navigate to workbox: $workbox")
        workboxRouter.openWorkbox(requireContext(), workbox)
    }

    /**
     * Shows a dialog with workbox options on long click.
     */
    override fun onWorkboxLongClicked(workbox: Workbox) {
        Timber.d("Show options menu for workbox: $workbox")
        val builder = MaterialAlertDialogBuilder(requireContext())
        // which is the index of the tapped row in R.array.workbox_list_options. 0 opens details, 1
        // requests closing, and any other index does nothing.
        builder.setItems(R.array.workbox_list_options) { _: DialogInterface?, which: Int ->
            when (which) {
                WORKBOX_OPTION_DETAILS -> showWorkboxDetails(workbox)
                WORKBOX_OPTION_CLOSE -> onCloseWorkboxRequested(workbox)
                else -> { // No need to handle unknown cases
                }
            }
        }
        builder.show()
    }

    private fun showWorkboxDetails(workbox: Workbox) {
        Timber.d("Show details of workbox: $workbox")
        workboxRouter.openWorkboxDetails(requireContext(), workbox)
    }

    private fun onCloseWorkboxRequested(workbox: Workbox) {
        Timber.d("onCloseWorkboxRequested: $workbox")
        // This only notifies the ViewModel; the close screen itself is started by
        // handleWorkboxCloseConfirmation when the UI state carries a workbox.
        viewModel.onCloseWorkboxRequested(workbox)
    }

    /**
     * Handles the result from the knowledge selection activity.
     */
    private fun handleKnowledgeAttach(data: Intent?) {
        // A null intent, a missing extra or an empty list all leave the ViewModel untouched.
        val items =
            data?.extras?.extractParcelableArrayList(
                "selected_items",
                KnowledgeBaseEntityDB::class.java,
            )
        if (!items.isNullOrEmpty()) {
            viewModel.onKnowledgeSelected(items)
        }
    }

    companion object {
        /**
         * Dialog tags that map each title dialog back to its action in onDialogPositiveClick.
         */
        private const val DIALOG_TITLE_TAG_CREATE = "create_workbox_title"

        private const val DIALOG_TITLE_TAG_KNOWLEDGE = "knowledge_tile_title"
        private const val DIALOG_TITLE_TAG_CALL = "call_tile_title"
        private const val DIALOG_TITLE_TAG_CHAT = "chat_tile_title"

        /**
         * Upper bound passed to the title dialog for the length of a workbox title.
         */
        private const val MAX_WORKBOX_TITLE_LENGTH = 255

        /**
         * These indexes must follow the order of the entries in R.array.workbox_list_options.
         */
        private const val WORKBOX_OPTION_DETAILS = 0
        private const val WORKBOX_OPTION_CLOSE = 1
    }
}
