/*
 * Shows a loading screen that resolves a workbox or knowledge item from a link or workbox id, then
 * hands off to the screen that displays it. The view model is built from the launching intent's
 * extras plus its data URI, and publishes LinkState values. handleState turns each state into
 * progress text, an error dialog, or a screen launch followed by finish. Authentication and
 * connection callbacks from the client base class go to the view model, which reconnects after a
 * successful login or user refresh. Back presses are swallowed until a failure state arrives.
 */
package com.renvevex.lime.controllers.workbox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.app.TaskStackBuilder
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.talsatra.baseclient.activities.main_activity.fragments.details.DetailsActivity
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeTextDb
import com.renvevex.lime.LimeApp
import com.renvevex.lime.R
import com.renvevex.lime.adapters.MainScreenFragmentAdapter
import com.renvevex.lime.controllers.AppMainScreen
import com.renvevex.lime.controllers.ClientActivity
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.controllers.contracts.DeepLinkActivity
import com.renvevex.lime.controllers.contracts.InstantUserHandler
import com.renvevex.lime.controllers.contracts.LoginNextIntentProvider
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkViewModel.LinkState
import com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkViewModel.WorkboxLinkInfo
import com.renvevex.lime.hlsdk.client.events.RefreshUserEvent
import com.renvevex.lime.hlsdk.client.model.HLAuthenticatedUser
import com.renvevex.lime.hlsdk.client.model.HLConnectionStatus
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

class WorkboxAndKnowledgeLinkActivity : ClientActivity(), InstantUserHandler, DeepLinkActivity, LinkErrorDialogFragment.OnErrorOkClickListener, LoginNextIntentProvider {

    @Inject
    lateinit var viewModelFactory: WorkboxAndKnowledgeLinkViewModel.Factory
    private lateinit var progress: View
    private lateinit var message: TextView
    private lateinit var networkUnavailableMessage: View
    /**
     * Created on first access. The factory stores the intent's data URI as a string under
     * "workbox_link", the same key as ARG_WORKBOX_LINK, then delegates to the injected factory.
     * viewModelFactory must therefore be injected before anything reads this property.
     */
    internal val viewModel by lazy {
        ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this, intent.extras) {
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                // Intents from the id-based createIntent carry no data, so the handle gets null
                // here.
                handle["workbox_link"] = if (intent != null && intent.data != null) intent.data.toString() else null
                return viewModelFactory.create(handle) as T
            }

        })[WorkboxAndKnowledgeLinkViewModel::class.java]
    }

    // Swallows back presses while the link is being processed; disabled once it has failed.
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so viewModelFactory is already set when later code
        // reads viewModel.
        LimeApp.appComponent.limeActivityComponent().create().inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workbox_link)
        progress = findViewById(R.id.progress)
        message = findViewById(R.id.message)
        networkUnavailableMessage = findViewById(R.id.network_unavailable_message)

        // Runs only after the three views are found, because handleState writes to them.
        observeState()

        onBackPressedDispatcher.addCallback(backPressCallback)
    }


    private fun observeState() {
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and restarts on the next
            // start, so no UI updates or launches happen in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect {
                    handleState(it)
                }
            }
        }

        // A lifecycle-bound observer that only toggles the offline banner; it leaves the main
        // state flow alone.
        viewModel.networkUnavailable.observe(this) { networkUnavailable ->
            networkUnavailableMessage.visibility = if (networkUnavailable) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Also called directly (internal). The back callback is updated last so that it matches the
     * state just shown.
     */
    internal fun handleState(state: LinkState): Unit {
        Timber.d("handleState: $state")
        when (state) {
            is LinkState.Connected -> handleConnectedState(state)
            is LinkState.Authenticating -> {
                // A retry may begin after a failure, so any error dialog still open is closed
                // before progress is shown.
                dismissErrorDialog()
                progress.visibility = View.VISIBLE
                message.setText(R.string.authenticating)
            }
            is LinkState.Connecting -> {
                dismissErrorDialog()
                progress.visibility = View.VISIBLE
                // Only knowledge links get the download text; both workbox operation types show
                // the connecting text.
                message.setText(if (viewModel.operationType == WorkboxGetType.KNOWLEDGE_BY_LINK) R.string.downloading_knowledge else R.string.connecting_to_workbox)
            }
            is LinkState.Failed -> {
                // A failure that asks for the main screen skips the dialog and leaves this screen.
                // Otherwise the message stays on screen behind the dialog.
                if (state.openMainScreen) {
                    startAppMainScreen()
                    finish()
                } else {
                    progress.visibility = View.GONE
                    message.setText(state.stringResource)
                    showErrorDialog(state.stringResource)
                }
            }
            is LinkState.KnowledgeObtained -> handleKnowledgeObtained(state)
        }

        // Back is blocked in every state except Failed, so the user can only leave with back after
        // an error.
        backPressCallback.isEnabled = state !is LinkState.Failed
    }

    private fun dismissErrorDialog() {
        (supportFragmentManager.findFragmentByTag("link_error") as? DialogFragment)?.dismiss()
    }

    /**
     * Dismissing first keeps at most one dialog tagged "link_error" in the fragment manager.
     */
    private fun showErrorDialog(stringResource: Int) {
        dismissErrorDialog()

        LinkErrorDialogFragment.newInstance( stringResource).show(supportFragmentManager, "link_error")
    }

    /**
     * Branches are checked in priority order. A call request wins over a procedure uuid, and an
     * empty uuid counts as none. In every branch this activity finishes after the launch.
     */
    private fun handleConnectedState(state: LinkState.Connected) {
        val workboxLinkInfo = state.workboxLinkInfo
        if (workboxLinkInfo.startCall) {
            startInstantUserWorkboxScreen(ContainerActivity.createWorkboxJoinCallIntent(this, workboxLinkInfo.workbox.id))
        } else if (workboxLinkInfo.startProcedureUuid?.isNotEmpty() == true) {
            startInstantUserWorkboxScreen(ContainerActivity.createProcedureStartWorkboxDisplayIntent(this, workboxLinkInfo.workbox.id, workboxLinkInfo.startProcedureUuid))
        } else {
            handleDisplayWorkbox(workboxLinkInfo)

        }

        finish()
    }

    private fun handleDisplayWorkbox(workboxLinkInfo: WorkboxLinkInfo) {
        // With a new stack, back from the workbox returns to the main screen's workboxes page.
        // Otherwise the workbox screen replaces the whole task.
        if (workboxLinkInfo.startNewStack) {
            startWorkboxScreen(workboxLinkInfo.workbox.id)
        } else {
            startInstantUserWorkboxScreen(ContainerActivity.createWorkboxDisplayIntent(this, workboxLinkInfo.workbox.id))
        }
    }

    private fun startInstantUserWorkboxScreen(intent: Intent) {
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, including this
        // one, so back leaves the app rather than returning here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    private fun handleKnowledgeObtained(state: LinkState.KnowledgeObtained) {
        // Uri and text items open their parent folder with the item id narrowed to Int.
        // requireNotNull throws IllegalArgumentException if the state carries no folder.
        val intent = when (state.entity) {
            is KnowledgeProcedureEntityDB -> DetailsActivity.createKnowledgeProcedureIntent(this, state.entity)
            is KnowledgeFolderEntityDB -> DetailsActivity.createKnowledgeFolderIntent(this, state.entity)
            is KnowledgeBaseUriEntityDB, is KnowledgeTextDb -> DetailsActivity.createKnowledgeFolderIntent(this, requireNotNull(state.folder), state.entity.itemId.toInt())
            else -> {
                Timber.e("Unknown entity to handle: " + state.entity)
                null
            }
        }

        // For an unknown entity the intent is null: nothing starts and this activity stays open
        // showing its last state.
        intent?.run {
            // The main screen is placed under the details screen so that back from details lands
            // there.
            TaskStackBuilder.create(this@WorkboxAndKnowledgeLinkActivity)
                    .addNextIntent(Intent(this@WorkboxAndKnowledgeLinkActivity, AppMainScreen::class.java))
                    .addNextIntent(this).startActivities()

            finish()
        }
    }

    private fun startAppMainScreen() {
        // Started without flags; the failure branch finishes this activity right after.
        startActivity(Intent(this, AppMainScreen::class.java))
    }

    private fun startWorkboxScreen(workboxId: Int) {
        TaskStackBuilder.create(this@WorkboxAndKnowledgeLinkActivity)
                .addNextIntent(AppMainScreen.createIntent(this@WorkboxAndKnowledgeLinkActivity, MainScreenFragmentAdapter.Page.WORK_BOXES))
                .addNextIntent(ContainerActivity.createWorkboxDisplayIntent(this@WorkboxAndKnowledgeLinkActivity, workboxId)).startActivities()
    }

    /**
     * A failed refresh is ignored, so the screen stays in whatever state the view model last
     * emitted.
     */
    override fun onUserRefreshed(event: RefreshUserEvent) {
        if (event.isSuccess) {
            viewModel.connect()
        }
    }

    /**
     * The base implementation runs first, then the link is resolved again with the new user.
     */
    override fun onAuthenticationSuccess(authenticatedUser: HLAuthenticatedUser) {
        super.onAuthenticationSuccess(authenticatedUser)
        viewModel.connect()
    }

    override fun onAuthenticationFailed(throwable: Throwable?) {
        viewModel.onFailedToAuthenticate(throwable)
    }

    override fun onHLConnectionStatusChanged(state: HLConnectionStatus) {
        viewModel.onHLConnectionChanged(state)
    }

    /**
     * Only workbox links use the instant-user flow. The when covers every constant without else,
     * so a new WorkboxGetType will not compile until it is handled here.
     */
    override fun isInstantUser(): Boolean {
        return when (viewModel.operationType) {
            WorkboxGetType.WORKBOX_BY_LINK -> true
            WorkboxGetType.WORKBOX_BY_ID, WorkboxGetType.KNOWLEDGE_BY_LINK -> false
        }
    }

    override fun getLoginLink(): String {
        return viewModel.getLoginLink()
    }

    override fun onErrorOkClick() {
        finish()
    }

    /**
     * Hands back the intent that launched this activity, data URI and extras included.
     */
    override fun getLoginIntent(): Intent {
        return intent
    }

    override suspend fun getDeepLink(): String? {
        return loginLink
    }

    override fun isLinkNeedsToBeHandled() = false

    override fun onLinkHandled() {}

    companion object {

        const val ARG_WORKBOX_ID = "workbox_id"
        const val ARG_TARGET_USER_ID = "user_id"
        const val ARG_WORKBOX_LINK = "workbox_link"
        const val ARG_OPERATION_TYPE = "operation_type"

        /**
         * The operation type is stored as the enum name string, and no data URI is set.
         */
        fun createIntent(context: Context, workboxId: Int, userId: Int): Intent {
            return Intent(context, WorkboxAndKnowledgeLinkActivity::class.java)
                    .putExtra(ARG_OPERATION_TYPE, WorkboxGetType.WORKBOX_BY_ID.name)
                    .putExtra(ARG_WORKBOX_ID, workboxId)
                    .putExtra(ARG_TARGET_USER_ID, userId)
        }

        /**
         * The link becomes the intent's data URI, which the view model factory copies into its
         * handle.
         */
        fun createIntent(context: Context, workboxLink: String?): Intent {
            return Intent(context, WorkboxAndKnowledgeLinkActivity::class.java)
                    .putExtra(ARG_OPERATION_TYPE, WorkboxGetType.WORKBOX_BY_LINK.name)
                    .setData(Uri.parse(workboxLink))
        }
    }

    /**
     * Selects both the connecting message and whether the instant-user flow applies.
     */
    enum class WorkboxGetType {
        WORKBOX_BY_LINK, WORKBOX_BY_ID, KNOWLEDGE_BY_LINK
    }

}
