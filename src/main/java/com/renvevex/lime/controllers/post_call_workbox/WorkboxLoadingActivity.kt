/*
 * Shows a loading step before the post-call workbox: on each start it either sends the user back
 * to a still-active call or asks the view model to obtain the workbox. It then reacts to one-shot
 * events in the view model's UI state, opening the workbox container screen or the post-call
 * screen and finishing itself. The intent extras reach the view model as default values of its
 * SavedStateHandle. If no event-bus subscriber handles the return-to-call event, the activity
 * opens the in-call screen itself, or loads the workbox when there is no network.
 */
package com.renvevex.lime.controllers.post_call_workbox

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.renvevex.lime.LimeApp
import com.renvevex.lime.controllers.EventBusActivity
import com.renvevex.lime.controllers.PostCallActivity
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.hlsdk.controllers.InCallActivity
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager
import com.renvevex.lime.hlsdk.events.ReturnToCallEvent
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import javax.inject.Inject
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class WorkboxLoadingActivity : EventBusActivity() {

    @Inject
    lateinit var viewModelFactory: WorkboxLoadingViewModel.Factory

    /**
     * Lazy, so the injected factory is read only on first use, after onCreate has injected it.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, object : AbstractSavedStateViewModelFactory(this, intent.extras) {
            override fun <T : ViewModel> create(
                key: String,
                modelClass: Class<T>,
                handle: SavedStateHandle
            ): T {
                return viewModelFactory.create(handle) as T
            }
        })[WorkboxLoadingViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before anything reads viewModel, or the lateinit factory would throw when it is
        // not yet initialized.
        LimeApp.appComponent.limeActivityComponent().create().inject(this)
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // Collection stops when the activity stops and starts again on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collect {
                    if (it.workboxObtainFailedEvent) {
                        startActivity(PostCallActivity.createIntent(this@WorkboxLoadingActivity, viewModel.callId))
                        // Each event is marked consumed before finishing, so a later collection of
                        // the same state does not act on it twice.
                        viewModel.onWorkboxObtainFailedEventConsumed()
                        finish()
                    }

                    // A null value means no navigation is pending; otherwise the Boolean is passed
                    // on as isThisCallsWorkbox.
                    it.navigateToWorkboxEvent?.let { isThisCallsWorkbox ->
                        handleNavigateToWorkboxEvent(isThisCallsWorkbox)
                        viewModel.onNavigateToWorkboxEventConsumed()
                        this@WorkboxLoadingActivity.finish()
                    }
                }
            }
        }
    }

    private fun handleNavigateToWorkboxEvent(isThisCallsWorkbox: Boolean) {
        // With a null callId no screen is started, but the caller still finishes this activity.
        viewModel.callId?.let { callId ->
            startActivity(
                ContainerActivity.createPostCallWorkboxDisplayIntent(
                    this, viewModel.workboxId, isThisCallsWorkbox, callId
                )
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, so obtainWorkbox may be called more than
        // once.
        if (!HLGssVideoManager.isCallFinished()) {
            Timber.d("Post call workbox screen opened while call is active -> return to call")
            EventBus.getDefault().post(ReturnToCallEvent())
            return
        } else {
            viewModel.obtainWorkbox()
        }
    }

    override fun onEventNotConsumed(event: Any) {
        super.onEventNotConsumed(event)
        if (event is ReturnToCallEvent) {
            // Runs only when no subscriber consumed the posted event.
            if (NetworkAndInternetStateManager.networkAvailable) {
                Timber.d("Return to call event not handled -> return to call manually")
                val intent = Intent(this, InCallActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                startActivity(intent)
            } else {
                viewModel.obtainWorkbox()
            }
        }
    }

    companion object {
        const val ARG_CALL_ID = "call_id"
        const val ARG_WORKBOX_ID = "workbox_id"
        /**
         * Default for createIntent when the caller has no workbox id.
         */
        const val NO_WORKBOX_ID = -1

        fun createIntent(context: Context, callId: String?, workboxId: Int = NO_WORKBOX_ID): Intent {
            val intent = Intent(context, WorkboxLoadingActivity::class.java)
            intent.putExtra(ARG_CALL_ID, callId)
            intent.putExtra(ARG_WORKBOX_ID, workboxId)
            return intent
        }
    }

}
