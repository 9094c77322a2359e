package com.renvevex.lime.hlsdk.controllers

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.AnimatedStateListDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.state.DocSharingMode
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.controllers.state.OnScreenStateProcessor
import com.renvevex.lime.hlsdk.controllers.state.SecondaryBarStateProcessor
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment
import com.renvevex.lime.hlsdk.misc.ViewAnimations
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.hlsdk.misc.extensions.setMargins
import com.renvevex.lime.hlsdk.misc.extensions.setTextSizeDimen
import com.renvevex.lime.hlsdk.misc.extensions.show
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository
import com.renvevex.lime.hlsdk.models.gss.CallEndReason
import com.renvevex.lime.hlsdk.models.gss.events.DisabledFeaturesUpdatedEvent
import com.renvevex.lime.hlsdk.models.gss.events.FeaturesUpdatedEvent
import com.renvevex.lime.hlsdk.models.gss.events.GssSessionAlertEvent
import com.renvevex.lime.hlsdk.models.gss.events.GssStateRefreshedEvent
import com.renvevex.lime.hlsdk.models.gss.events.PhotoLockAcquiredEvent
import com.renvevex.lime.hlsdk.models.gss.events.PhotoLockDeniedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ReceptionRequestCanceledEvent
import com.renvevex.lime.hlsdk.models.gss.events.ReceptionRequestedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ReceptionRoomClearedEvent
import com.renvevex.lime.hlsdk.services.InCallService
import com.renvevex.lime.hlsdk.views.PhotoTouchController
import com.renvevex.lime.hlsdk.views.ParticipantLayout
import com.renvevex.lime.hlsdk.views.RenderSurfaceView
import com.renvevex.lime.hlsdk.views.Tool
import com.renvevex.lime.hlsdk.views.TelestrationColor
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import com.renvevex.lime.hlsdk.views.incallnotification.NotificationType
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class InCallActivity : InCallActivityBase(),
    InCallDialogFragment.InCallDialogListener,
    TelestrationHost, BackPressListener, DocumentSharingListener, PhotoSharingListener, InCallNotificationListener, ShareOptionClickListener, MergeDialogOwner, TelestrationMenuClickListener, OptionsMenuListener, HangupListener, ScreenSharingActivity, PiPControllerListener {

    @Inject
    lateinit var appNameRepository: AppNameRepository

    private var oldDocSharingMode: DocSharingMode = DocSharingMode.DOC_SHARING_OFF
    private var disabledFeaturesMessageShown: Boolean = false
    private var isShowDebugStats: Boolean = false
    /**
     * Bound to the main looper, so delayed UI work posted from event handlers runs on the UI
     * thread.
     */
    private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())
    private lateinit var renderFrame: ParticipantLayout
    private var renderSurface: RenderSurfaceView? = null
    private var service: InCallService? = null
    private lateinit var inCallViewModel: InCallViewModel
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var inCallNotificationManager: InCallNotificationManager
    private lateinit var gestureRouter: PhotoTouchController
    private fun updateSecondaryActionBarUiState(state: SecondaryBarStateProcessor.SecondaryActionBarUiState) {
        inCallBinding.mainBinding.barButtonChat.visibility = if (state.chatButtonUiState.isShown) View.VISIBLE else View.GONE

        inCallBinding.mainBinding.barButtonAnnotationErase.visibility = if (state.eraseButtonUiState.isShown) View.VISIBLE else View.GONE

        inCallBinding.mainBinding.barButtonAnnotationUndo.visibility = if (state.undoButtonUiState.isShown) View.VISIBLE else View.GONE

        setUpAnnotationToolArea(state)
        inCallBinding.mainBinding.editQKOButton.setQkoPointerSelected(state.editQKOButtonUiState.isOn)
    }

    private fun updateScreenButtonsUiState(state: OnScreenStateProcessor.OnScreenUiState) {
        // While PiP is on, the on-screen buttons stay hidden whatever the state asks.
        inCallBinding.mainBinding.onScreenButtonFreeze.visibility = if (!isPiPOn() && state.freezeButtonUiState.isShown) View.VISIBLE else View.GONE

        inCallBinding.mainBinding.onScreenButtonCameraSwap.visibility = if (!isPiPOn() && state.swapCameraButtonUiState.isShown) View.VISIBLE else View.GONE

        updateShouldShowScreenCapture(state.screenCaptureButtonUiState.isShown)

        inCallBinding.mainBinding.onScreenButtonFreeze.backgroundTintList = ColorStateList.valueOf(if (state.freezeButtonUiState.isOn) Color.WHITE else Color.DKGRAY)

        inCallBinding.mainBinding.onScreenButtonFreeze.setColorFilter(if (state.freezeButtonUiState.isOn) Color.DKGRAY else Color.WHITE)

        val zoomIsShown: Boolean = !isPiPOn() && state.zoomButtonUiState.isShown
        inCallBinding.mainBinding.onScreenButtonZoomControl.visibility = if (zoomIsShown) View.VISIBLE else View.GONE

        // Zoom in and out appear only when the zoom control itself is visible and its menu is
        // expanded, so PiP also hides them.
        inCallBinding.mainBinding.onScreenButtonZoomControlIn.visibility =
            if (zoomIsShown && state.zoomButtonUiState.isExpandedMenuOpen) View.VISIBLE else View.GONE

        inCallBinding.mainBinding.onScreenButtonZoomControlOut.visibility =
            if (zoomIsShown && state.zoomButtonUiState.isExpandedMenuOpen) View.VISIBLE else View.GONE

        inCallBinding.mainBinding.onScreenButtonZoomControl.text = state.zoomButtonUiState.buttonText
    }

    private fun updateUiForPip(isShown: Boolean) {
        // Picture-in-picture needs API 26 (O). On older devices the PiP layout changes below are
        // never applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        for (view in getPipDependentViews()) {
            if (isShown) {
                view.hide()
            } else {
                view.show()
            }
        }
        renderFrame.setShowPiPView(!isShown)
        inCallBinding.mainBinding.screenSharingLabelBinding.nowScreenSharingLabel.setTextSizeDimen(
            if (isShown) R.dimen.screen_sharing_label_pip_text_size else R.dimen.screen_sharing_label_text_size,
        )
        inCallBinding.mainBinding.screenSharingLabelBinding.nowScreenSharingLabel.setMargins(
            top = resources.getDimensionPixelSize(
                if (isShown) {
                    R.dimen.screen_sharing_label_pip_top_offset
                } else {
                    R.dimen.screen_sharing_label_top_offset
                },
            ),
        )

        // Face-to-face streams are recomputed after every PiP toggle, because the PiP view was
        // just shown or hidden on the render frame.
        if (getLocalRoleType() == RoleType.FACE_TO_FACE) {
            updateRendererParticipantStreams()
        }
    }

    private fun updateShouldShowScreenCapture(isShown: Boolean) {
        if (isShown) {
            // A fresh drawable is set each time the button is shown. If creation returns null, the
            // previous background is kept.
            val screenRecordButtonDrawable: AnimatedStateListDrawable? = ViewAnimations.createCaptureButtonDrawable(this)
            screenRecordButtonDrawable?.let {
                inCallBinding.mainBinding.onScreenButtonScreenCapture.background = it
            }
        }

        // The PiP check is applied here as well, because this is also called directly with only
        // the state flag.
        inCallBinding.mainBinding.onScreenButtonScreenCapture.visibility = if (!isPiPOn() && isShown) View.VISIBLE else View.GONE
    }

    private fun updateShouldShowCancelButton(isShown: Boolean) {
        inCallBinding.mainBinding.cancelButton.visibility = if (isShown) View.VISIBLE else View.GONE
    }

    private fun updateShouldShowAudioPlusDialog(shouldShow: Boolean) {
        val tag = "audio_plus_mode_tag"
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag(tag)

        // The tag lookup keeps repeated updates from stacking duplicate dialogs, and dismiss
        // happens only if one is present.
        if (shouldShow && fragment == null) {
            val dialog: InCallDialogFragment = InCallDialogFragment.newAudioPlusInstance(getString(R.string.unstable_network_dialog_title), getString(R.string.unstable_network_dialog_message))
            showHlInCallDialogFragment(dialog, tag)
        } else if (!shouldShow && fragment != null) {
            (fragment as DialogFragment).dismiss()
        }
    }

    private fun updateUnseenChatCount(unseenMessagesCount: Int) {
        // Zero or negative counts hide the badge instead of showing a number.
        if (unseenMessagesCount > 0) {
            inCallBinding.mainBinding.unseenChatCountView.visibility = View.VISIBLE
            inCallBinding.mainBinding.unseenChatCountView.text = "$unseenMessagesCount"
        } else {
            inCallBinding.mainBinding.unseenChatCountView.visibility = View.GONE
        }
    }

    private fun updateUnseenAiChatCount(unseenAiMessagesCount: Int) {
        if (unseenAiMessagesCount > 0) {
            inCallBinding.mainBinding.unseenAiChatCountView.visibility = View.VISIBLE
            inCallBinding.mainBinding.unseenAiChatCountView.text = "$unseenAiMessagesCount"
        } else {
            inCallBinding.mainBinding.unseenAiChatCountView.visibility = View.GONE
        }
    }

    override fun chooseCamera(selectedCameraIndex: Int) {
        getCameraController()?.swapToCameraForMerge(selectedCameraIndex)
    }

    override fun getCameraArray(): Array<String> {
        // With no camera controller, an empty array is returned, never null.
        val cameraArrayForMerge = getCameraController()?.getCameraArrayForMerge()
        if (cameraArrayForMerge != null) {
            return cameraArrayForMerge
        } else {
            return emptyArray()
        }
    }

    override fun getActiveCamera(): Int {
        // Falls back to index 0 when there is no camera controller.
        return getCameraController()?.getActiveCameraForMerge() ?: 0
    }

    fun getService(): InCallService? {
        return service
    }

    override fun isShowingDebugStats(): Boolean {
        return isShowDebugStats
    }

    override fun isTelestrationEnabled(): Boolean {
        return gestureRouter.isPanZooming
    }

    override fun getCurrentTelestrationTool(): Tool? {
        return gestureRouter.getPhotoView()
    }

    override fun getCurrentTelestrationColor(): TelestrationColor? {
        return gestureRouter.getPhotoModel()
    }

    fun endCall(videoSessionReason: CallEndReason?, endOtherParticipant: Boolean) {
        Timber.d("endCall")
        // The surface is paused before the reference is dropped, so later calls here see null and
        // skip it.
        if (this.renderSurface != null) {
            this.renderSurface!!.onPause()
        }
        this.renderSurface = null
        inCallViewModel.leaveVideoSessionFromInCallActivity(CallEndReason.LOCAL_HUNGUP, endOtherParticipant)
        finish()
    }

    fun getLocalRoleType(): RoleType {
        // FACE_TO_FACE is the default while the role value is still unset.
        return inCallViewModel.getLocalRoleType().value ?: RoleType.FACE_TO_FACE
    }

    /**
     * The event is sticky, so it is removed once handled; otherwise every later register() on the
     * default bus would deliver this same refresh again and re-run setupFromGssState().
     */
    @Subscribe(sticky = true)
    fun handleGssStateRefreshedEvent(event: GssStateRefreshedEvent) {
        oldDocSharingMode = event.oldDocSharingMode
        setupFromGssState()
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe
    fun handleFeaturesUpdatedEvent(event: FeaturesUpdatedEvent) {
        Timber.d("received updated features list: %s", event.features)
        updateImageTypes()
    }

    @Subscribe
    fun handlePhotoLockAcquiredEvent(event: PhotoLockAcquiredEvent) {
        val lockingUser: StateParticipant = event.participant
        // Locks acquired by the local participant are ignored. A lock taken by anyone else
        // releases the local gesture lock of the same type.
        if (lockingUser != inCallViewModel.getLocalParticipant()) {
            gestureRouter.releaseLockOfType(event.lockType)
        }
    }

    @Subscribe
    fun handlePhotoLockDeniedEvent(event: PhotoLockDeniedEvent?) {
        val locks = inCallViewModel.getGssSessionState().getPhotoLocks()
        // The message names only the first key the lock map's iterator returns, even when several
        // locks are held.
        if (locks != null && !locks.isEmpty()) {
            val lockedByUserId = locks.keys.iterator().next()
            val lockedByParticipant: StateParticipant? = inCallViewModel.getParticipantFromId(lockedByUserId as String)
            // Falls back to "Anonymous" when the id matches no known participant.
            val message: String = getString(R.string.userLockDescription, lockedByParticipant?.name ?: "Anonymous")
            inCallNotificationManager.showInCallNotification(message, NotificationType.ALERT)
        }
    }

    @Subscribe
    fun handleGssSessionAlertEvent(event: GssSessionAlertEvent) {
        alertDialog(getResources().getString(android.R.string.dialog_alert_title), event.message)
    }

    @Subscribe
    fun handleReceptionRequested(event: ReceptionRequestedEvent) {
        val dialog: InCallDialogFragment = InCallDialogFragment.newAlertReceptionVideoRequest(event.user.displayName, event.user.avatarUrl, event.user.userId)
        showHlInCallDialogFragment(dialog, "reception_request")

        // The timeout fires 40 seconds (40000 ms) later on the main looper. The runnable holds
        // both the dialog and this activity until then.
        mainThreadHandler.postDelayed(Runnable { this.handleReceptionRequestedTimeout(dialog, this) }, 40000L)
    }

    @Subscribe
    fun handleReceptionRoomClearedEvent(event: ReceptionRoomClearedEvent?) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("reception_request")
        if (fragment != null) {
            (fragment as DialogFragment).dismiss()
        }
    }

    /**
     * Sticky, so a cancel posted before this activity registers is still seen. It is removed
     * whether or not a matching dialog was found, so it cannot dismiss a later request.
     */
    @Subscribe(sticky = true)
    fun handleReceptionRequestCanceled(event: ReceptionRequestCanceledEvent) {
        val fragment: Fragment? = supportFragmentManager.findFragmentByTag("reception_request")
        // Only the request dialog for the cancelling user is dismissed; a pending request from
        // another user stays on screen.
        if (fragment != null && (fragment as InCallDialogFragment).getUserId() == event.userId) {
            (fragment as DialogFragment).dismiss()
        }
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe
    fun handleDisabledFeaturesUpdatedEvent(event: DisabledFeaturesUpdatedEvent) {
        Timber.d("received updated disabled features list: %s", event.disabledFeatures)
        // Empty lists and repeat events show nothing. The flag is set only when a message is
        // actually shown, so at most one upgrade message appears per activity instance. The
        // current-user check wins when both apply.
        if (!event.disabledFeatures.isEmpty() && !disabledFeaturesMessageShown) {
            if (inCallViewModel.shouldShowCurrentUserNeedsUpgradeMessage()) {
                Timber.d("current user needs to upgrade")
                disabledFeaturesMessageShown = true
                val title: String = getResources().getString(android.R.string.dialog_alert_title)
                val message: String = getResources().getString(R.string.this_client_out_of_date)
                alertDialog(title, message)
            } else if (inCallViewModel.shouldShowOtherUserNeedsUpgradeMessage()) {
                Timber.d("other user needs to upgrade")
                disabledFeaturesMessageShown = true
                val message: String = getString(R.string.other_client_out_of_date)
                inCallNotificationManager.showInCallNotification(message, NotificationType.ALERT)
            }
        }
    }
}
