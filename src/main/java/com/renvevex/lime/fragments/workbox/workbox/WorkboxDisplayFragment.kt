/*
 * Shows a single workbox as a two-page pager (chat first, procedures second) inside a container
 * activity, and reacts to the workbox's state. onViewCreated runs setupView, which finds the views
 * and builds the pager adapter. It then adds the options menu, and observeUiState subscribes to
 * the view model's LiveData and its workboxUiState flow. One-shot events from the view model
 * (dialogs, calls, toasts) are handled and then reported back as consumed, so they do not fire
 * again. The fragment also serves as the procedures host: the tasks page calls back into it to
 * navigate, create task handlers and request closing.
 */
package com.renvevex.lime.fragments.workbox.workbox

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2

import com.talsatra.baseclient.activities.annotations_activity.overlay.fragment.ticket_task.ProceduresHandler
import com.talsatra.baseclient.utils.extension.BundleExtractorDelegate
import com.talsatra.baseclient.utils.extension.setVisible
import com.talsatra.common.BaseTalsaTraApplication
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask
import com.talsatra.common.help_lightning.TicketTaskHandler
import com.talsatra.common.help_lightning.TicketTaskHandlerProvider
import com.talsatra.common.utils.DateUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.controllers.ClientActivity
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.controllers.container.ContainerChildFragment
import com.renvevex.lime.fragments.workbox.chat.ProceduresContainer
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.events.LogoutEvent
import com.renvevex.lime.hlsdk.client.model.JoinActiveSessionCall
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.core.ui.ongoing_session.OngoingCallListener
import com.renvevex.lime.hlsdk.core.ui.ongoing_session.OngoingCallMiniView
import com.renvevex.lime.hlsdk.core.ui.session_banner.ActiveSessionBanner
import com.renvevex.lime.hlsdk.core.ui.session_banner.BannerSession
import com.renvevex.lime.hlsdk.core.ui.session_banner.SessionRequestedListener
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.hlsdk.misc.extensions.show
import com.renvevex.lime.misc.NotificationUtil
import com.renvevex.lime.misc.dialog.DialogFactory
import com.renvevex.lime.misc.ext.getCalleeInfo
import com.renvevex.lime.misc.ext.getIdAsTitle
import com.renvevex.lime.misc.ext.getParticipantsTitle
import com.renvevex.lime.misc.ext.isActive
import com.renvevex.lime.misc.ext.isCurrentUserGuest
import com.renvevex.lime.misc.ext.isMemo
import com.renvevex.lime.misc.field_bit.HLActiveSessionsHandler
import com.renvevex.lime.misc.field_bit.HLCallManager
import com.renvevex.lime.misc.toast.ToastMessage
import com.renvevex.lime.misc.toast.Toaster
import com.renvevex.lime.models.HLAuthenticationHelper
import com.renvevex.lime.services.HLInCallService
import com.renvevex.lime.workbox.Workbox

import javax.inject.Inject

import kotlinx.coroutines.launch

import timber.log.Timber

class WorkboxDisplayFragment: ContainerChildFragment(), TicketTaskHandlerProvider,
    ProceduresContainer, ProceduresHandler {


    companion object {
        const val ARG_WORKBOX_ID = "workbox_id"
        const val ARG_PROMPT_CLOSE = "prompt_close"
        const val ARG_CALL_ID = "call_id"
        const val ARG_PROCEDURE_UUID_TO_START = "start_procedure_uuid"
        const val ARG_KNOWLEDGE_TO_SHARE = "knowledge_to_share"
        const val ARG_JOIN_CALL = "join_call"
        const val ARG_MEDIA_TO_SHARE = "media_to_share"

        /**
         * Packs all arguments into the bundle, including null ones, so every key is present. The
         * view model later reads them through the SavedStateHandle that the factory seeds with
         * this bundle.
         */
        fun newInstance(
            workboxId: Int,
            promptClose: Boolean = false,
            callId: String? = null,
            startProcedureUuid: String? = null,
            knowledgeToShare: ArrayList<KnowledgeBaseEntityDB>? = null,
            joinCall: Boolean = false,
            mediaToShare: ArrayList<Uri>? = null,
        ): WorkboxDisplayFragment {
            val fragment = WorkboxDisplayFragment()
            fragment.arguments =
                bundleOf(
                    ARG_WORKBOX_ID to workboxId,
                    ARG_PROMPT_CLOSE to promptClose,
                    ARG_CALL_ID to callId,
                    ARG_PROCEDURE_UUID_TO_START to startProcedureUuid,
                    ARG_KNOWLEDGE_TO_SHARE to knowledgeToShare,
                    ARG_JOIN_CALL to joinCall,
                    ARG_MEDIA_TO_SHARE to mediaToShare
                )
            return fragment
        }
    }


    /**
     * Injected in onCreate and read only by the lazy viewModel, so the view model must not be
     * touched before injection.
     */
    @Inject lateinit var viewModelFactory: WorkboxDisplayViewModel.Factory

    lateinit var progress: View

    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var adapter: WorkboxScreensAdapter
    private var tabLayoutMediator: TabLayoutMediator? = null

    private lateinit var minimizedCallView: OngoingCallMiniView

    // Reads the argument from the fragment's bundle, failing on a type mismatch
    val workboxId: Int by BundleExtractorDelegate { thisRef: Fragment ->
        val key = ARG_WORKBOX_ID
        // A missing argument or bundle gives 0 rather than failing, while a present non-Int value
        // throws.
        val result = thisRef.arguments?.get(key) ?: 0
        if (result !is Int) {
            throw ClassCastException("Property $key has different class type")
        }
        result
    }

    /**
     * Null when the argument is absent. A non-String value throws instead of being silently
     * ignored.
     */
    private val procedureUuidToStart: String? by BundleExtractorDelegate { thisRef: Fragment ->
        val key = ARG_PROCEDURE_UUID_TO_START
        val result = thisRef.arguments?.get(key)
        if (result != null && result !is String) {
            throw ClassCastException("Property $key has different class type")
        }
        result as String?
    }

    /**
     * The factory is given the fragment arguments as defaults, so the SavedStateHandle passed to
     * viewModelFactory.create starts with the newInstance values. The unchecked cast holds because
     * this provider only ever asks for WorkboxDisplayViewModel.
     */
    internal val viewModel: WorkboxDisplayViewModel by lazy {
        val factory = object : AbstractSavedStateViewModelFactory(this, arguments) {
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                return viewModelFactory.create(handle) as T
            }
        }
        ViewModelProvider(this, factory)[WorkboxDisplayViewModel::class.java]
    }

    private lateinit var activeSessionBanner: ActiveSessionBanner

    /**
     * Registered in a property initializer because registerForActivityResult must be called before
     * the fragment is created. The result is only logged; a refusal changes nothing else here.
     */
    private val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        Timber.d("Notification permission granted=$it")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate and before anything can read viewModel, which
        // depends on viewModelFactory.
        LimeApp.appComponent.limeFragmentComponent().create().inject(this)
        super.onCreate(savedInstanceState)

        // The permission is requested on every creation while it is still missing.
        if (!PermissionsUtil.checkNotificationPermissions(requireContext())) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.workbox_display_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupView must run first, because the observers registered in observeUiState read the
        // adapter and the lateinit views that it assigns.
        setupView(view)
        setUpMenu()
        observeUiState()
    }

    override fun onResume() {
        super.onResume()

        cancelWorkboxNotifications()

        // Pushes the current minimized call into the mini view on each resume. When there is no
        // call, it passes nulls.
        HLClient.minimizedCall.value.let {
            minimizedCallView.setCallInfo(it?.miniView, it?.callTitle)
        }
    }

    private fun cancelWorkboxNotifications() {
        arguments?.let {
            // Uses getInt, so a missing id cancels notifications for 0. Both signs are cleared:
            // for workbox 42 this cancels ids 42 and -42.
            val workboxId = it.getInt(ARG_WORKBOX_ID)
            NotificationUtil.cancelNotificationsById(context, workboxId)
            NotificationUtil.cancelNotificationsById(context, workboxId * -1)
        }
    }

    /**
     * Active workboxes show only the id title. Closed ones with a closing time get a lock icon and
     * the localized close date. A closed workbox without closedAt falls back to the plain id
     * title.
     */
    private fun getActionBarSubtitle(workbox: Workbox): CharSequence {
        return if (workbox.isActive) {
            workbox.getIdAsTitle(requireContext())
        } else {
            val closedAt = workbox.closedAt
            if (closedAt != null) {
                val dateStr = DateUtils.toDateStringLocalized(closedAt.time)
                // The message starts with two spaces. The first space is replaced by the ImageSpan
                // below, which leaves one space between the lock icon and the text.
                val msg = "  ${getString(R.string.workbox_closed_on, workbox.getIdAsTitle(requireContext()), dateStr)}"
                SpannableString(msg).apply {
                    val lockIcon = ContextCompat.getDrawable(BaseTalsaTraApplication.getContext(), R.drawable.ic_lock_white_small)
                    val tv = TypedValue()
                    this@WorkboxDisplayFragment.getContext()?.let { context ->
                        context.getTheme().resolveAttribute(R.attr.colorOnSurface, tv, true)
                        lockIcon?.setTint(tv.data)
                    }
                    lockIcon?.run {
                        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                        this@apply.setSpan(ImageSpan(this, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            } else { workbox.getIdAsTitle(requireContext()) }
        }
    }

    private fun observeUiState() {
        // While the user is a guest, back presses open the logout dialog instead of leaving. The
        // callback starts from the current value, which may still be null (disabled), and every
        // emission updates it. Tying it to viewLifecycleOwner removes it with the view.
        val callback = object : OnBackPressedCallback(viewModel.workboxLiveData.value?.isCurrentUserGuest == true) {
            override fun handleOnBackPressed() {
                showInstantUserLogoutDialog()
            }
        }.also {
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, it)
        }

        viewModel.workboxLiveData.observe(viewLifecycleOwner) { workbox ->
            workbox?.let {
                // The title comes from an explicit title, else the memo label, else the
                // participants list.
                setupTitle(it.title ?: if (it.isMemo) getString(R.string.workbox_me) else it.getParticipantsTitle(),
                    getActionBarSubtitle(it))
                // Forces onCreateMenu to run again, so the active or closed menu follows the new
                // state.
                requireActivity().invalidateOptionsMenu()

                // The procedures tab exists only for an active workbox with at least one
                // procedure. The tab layout is rebuilt only when this flag flips, not on every
                // emission.
                val proceduresEnabled = it.isActive && it.proceduresCount > 0
                // Show / hide procedures tab
                if (proceduresEnabled != adapter.tasksTabEnabled) {
                    adapter.tasksTabEnabled = proceduresEnabled
                    handleTabLayout(adapter.tasksTabEnabled)
                }

                if (proceduresEnabled) {
                    // Runs on every emission while procedures are enabled. It does nothing until
                    // the adapter has created the tasks page.
                    refreshProcedures()
                }

                callback.isEnabled = it.isCurrentUserGuest
            }
        }

        viewModel.leaveScreenLiveData.observe(viewLifecycleOwner) { leave ->
            if (leave) {
                Toast.makeText(requireContext(), R.string.workbox_was_not_found, Toast.LENGTH_SHORT).show()
                // Instant users have no other screen to return to, so a missing workbox logs them
                // out instead of closing the fragment.
                if (HLAuthenticationHelper.isCurrentlyInstantUser) {
                    val clientActivity = requireActivity() as ClientActivity
                    clientActivity.handleLogout(LogoutEvent(false))
                } else {
                    exitFragment()
                }
            }
        }

        viewModel.showToastLiveData.observe(viewLifecycleOwner) {
            it?.let {
                Toaster.handleToast(requireView(), it)
                // Clearing the message after showing it keeps the same toast from appearing again
                // when the observer is reattached.
                viewModel.onToastMessageConsumed()
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts when the fragment returns. Each event is
            // therefore consumed right after it is handled, so a re-collected state does not
            // repeat it.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.workboxUiState.collect {
                    if (it.showWorkboxCloseConfirmationDialogEvent) {
                        // Closing is confirmed on a separate container screen rather than a dialog
                        // inside this fragment.
                        startActivity(
                            ContainerActivity.createCloseWorkboxRequestIntent(
                                requireContext(),
                                viewModel.workboxId
                            )
                        )
                        viewModel.onCloseWorkboxDialogEventConsumed()
                    }

                    if (it.showWorkboxReopenConfirmationDialogEvent) {
                        val dialog = DialogFactory.createReopenWorkboxDialog(
                            requireActivity(),
                            object : DialogFactory.OnConfirmListener {
                                override fun onConfirmed() {
                                    // Reopening happens only if the dialog is confirmed. The event
                                    // is consumed as soon as the dialog is shown.
                                    viewModel.reopenWorkbox()
                                }
                            }
                        )
                        dialog.show()
                        viewModel.onReopenWorkboxDialogEventConsumed()
                    }

                    it.showPostCallDialogEvent?.let { call ->
                        HLCallManager.createPostCallDialog(call).show(childFragmentManager, null)
                        viewModel.onPostCallDialogEventConsumed()
                    }

                    it.joinActiveSessionEvent?.let { session ->
                        HLClient.startCall(JoinActiveSessionCall(session.galdrSession), HLInCallService::class.java)
                        viewModel.onJoinCallEventConsumed()
                    }

                    it.startWorkboxCallEvent?.let { call ->
                        HLCallManager.makeCall(
                            requireContext(),
                            call.workbox.id,
                            call.galdrSession,
                            getCalleeInfo(call.workbox),
                            call.audioOnly,
                            !call.workbox.isCurrentUserGuest
                        )
                        viewModel.onStartCallEventConsumed()
                    }

                    // Progress visibility follows every emission, not only event-bearing ones.
                    progress.setVisible(it.showProgress)
                }
            }
        }

        HLActiveSessionsHandler.sessionsData.observe(viewLifecycleOwner) {
            activeSessionBanner.setSessions(it)
        }

        HLClient.minimizedCall.observe(viewLifecycleOwner) {
            minimizedCallView.setCallInfo(it?.miniView, it?.callTitle)
        }
    }

    /**
     * Shows the tabs and reconnects them to the pager, or just hides them. The pages themselves
     * are controlled by adapter.tasksTabEnabled, which the caller sets first.
     */
    private fun handleTabLayout(visible: Boolean) {
        if (visible) {
            tabLayout.show()

            val tabConfigurationStrategy = TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                when(position) {
                    0 -> R.string.chat
                    1 -> R.string.procedure
                    else -> null
                }?.let {
                    tab.setText(it)
                }
            }

            // The previous mediator is detached before a new one is attached, so the same tabs and
            // pager are never driven by two mediators.
            tabLayoutMediator?.detach()
            tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager, tabConfigurationStrategy).also { it.attach() }

            // Jumps to the procedures page once, on the first time the tabs appear. The flag is
            // then cleared so later rebuilds keep the user's page.
            if (viewModel.startWithProceduresTab) {
                viewPager.setCurrentItem(1)
                viewModel.startWithProceduresTab = false
            }
        } else {
            tabLayout.hide()
        }
    }

    private fun refreshProcedures() {
        adapter.tasksFragment?.refreshTicketTasksAndInfo()
    }

    private fun setupView(view: View) {
        progress = view.findViewById(R.id.progress_bar)
        viewPager = view.findViewById(R.id.pager)
        tabLayout = view.findViewById(R.id.tab_layout)

        // The adapter is built with the bundle workbox id and procedure uuid, plus the items to
        // share taken from the view model.
        adapter = WorkboxScreensAdapter(workboxId, procedureUuidToStart, viewModel.getKnowledgeToShare(), viewModel.getMediaToShare(), this)
        viewPager.adapter = adapter

        activeSessionBanner = view.findViewById(R.id.active_session_banner)

        activeSessionBanner.sessionRequestedListener = object: SessionRequestedListener {
            override fun onSessionRequested(session: BannerSession) {
                // Joining is attempted only with a network available. Otherwise the user gets a
                // toast and nothing else happens.
                if (NetworkAndInternetStateManager.networkAvailable) {
                    HLActiveSessionsHandler.onSessionJoin(requireContext(), session)
                } else {
                    Toaster.handleToast(requireView(), ToastMessage.MessageResource(R.string.network_unavailable_action))
                }
            }
        }

        minimizedCallView = view.findViewById(R.id.minimized_call_view)
        minimizedCallView.setOngoingCallListener(object: OngoingCallListener {
            override fun onMaximizeCall() = HLClient.returnToActiveCall()
            override fun onEndCall() = HLClient.endActiveCall(requireActivity())
        })
    }

    private fun showInstantUserLogoutDialog() {
        // Confirming logs out through the host activity, which must be a ClientActivity or the
        // cast throws.
        DialogFactory.createInstantUserLogoutDialog(requireActivity(), object : DialogFactory.OnConfirmListener {
            override fun onConfirmed() {
                val clientActivity = requireActivity() as ClientActivity
                clientActivity.handleLogout(LogoutEvent(false))
            }
        }).show()
    }

    private fun setUpMenu() {
        val menuHost: ComponentActivity = requireActivity()
        // The menu is shown only while the view is RESUMED and is removed when the view is
        // destroyed.
        menuHost.addMenuProvider(menu, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun createTicketTaskHandler(
        id: Int,
        label: String?,
        ticketTasks: List<TicketTask>
    ): TicketTaskHandler {
        // Builds the handler from the id and tasks only.
        return viewModel.createTicketTaskHandler(id, ticketTasks)
    }

    /**
     * Switch to tasks tab and select desired task.
     */
    override fun onNavigateToProcedureRequested(procedureUuid: String) {
        // Switches pages without animation. The task lookup is posted so it runs after the pager
        // has processed the switch; if the tasks page still does not exist, nothing is selected.
        viewPager.setCurrentItem(1, false)

        viewPager.post {
            adapter.tasksFragment?.selectCurrentTaskById(procedureUuid)
        }
    }

    override fun onSingleProcedureFinished(): Boolean {
        return viewModel.onSingleProcedureFinished()
    }

    override fun onWorkboxCloseRequest() {
        viewModel.onCloseWorkboxRequested()
    }

    override fun onAllProceduresRemoved() {
        // Returns to the chat page, since the procedures page has nothing left to show.
        viewPager.setCurrentItem(0, false)
    }

    override val canCloseWorkbox: Boolean
        get() = viewModel.workboxLiveData.value?.isCurrentUserGuest == false

    private val menu = object: MenuProvider {
        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            // Clearing first keeps repeated invalidations from stacking two inflated menus.
            menu.clear()
            // An active workbox gets the active menu. A closed workbox, or one not loaded yet,
            // gets the closed menu.
            val id = viewModel.workboxLiveData.value?.run {
                if (isActive) R.menu.display_active_workbox_menu else R.menu.display_closed_workbox_menu
            } ?: R.menu.display_closed_workbox_menu
            menuInflater.inflate(id, menu)
        }

        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.action_details -> {
                    val intent = ContainerActivity.createWorkboxDetailsIntent(requireContext(), viewModel.workboxId)
                    startActivity(intent)
                }
                R.id.action_participants -> {
                    val intent = ContainerActivity.createWorkboxParticipantsIntent(requireContext(), viewModel.workboxId)
                    startActivity(intent)
                }
                R.id.action_settings -> {
                    val intent = ContainerActivity.createWorkboxSettingsIntent(requireContext(), viewModel.workboxId)
                    startActivity(intent)
                }
                R.id.action_video_call -> viewModel.onStartCall(false)
                R.id.action_audio_call -> viewModel.onStartCall(true)
                R.id.action_close -> viewModel.onCloseWorkboxRequested()
                R.id.action_reopen -> viewModel.onReopenWorkboxRequested()
                else -> return false
            }
            return true
        }

        override fun onPrepareMenu(menu: Menu) {
            super.onPrepareMenu(menu)
            // findItem is null-safe because the active and closed menus may not contain every
            // item.
            menu.findItem(R.id.action_video_call)?.isVisible = viewModel.callEnabled
            menu.findItem(R.id.action_audio_call)?.isVisible = viewModel.callEnabled
            menu.findItem(R.id.action_close)?.isVisible = viewModel.canEdit
            menu.findItem(R.id.action_reopen)?.isVisible = viewModel.canReopen
        }
    }
}
