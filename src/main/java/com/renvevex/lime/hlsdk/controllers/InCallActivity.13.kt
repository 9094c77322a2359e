package com.renvevex.lime.hlsdk.controllers

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.annotation.RequiresApi
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import com.renvevex.libballyhooj.gss.models.RejectedReason
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.events.MinimizeCallEvent
import com.renvevex.lime.hlsdk.events.NewSubscriberEvent
import com.renvevex.lime.hlsdk.events.ReturnToCallEvent
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment
import com.renvevex.lime.hlsdk.message.gss.ChatBoxFragment
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.models.gss.CallEndReason
import com.renvevex.lime.hlsdk.models.gss.events.CallFinishedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantAddedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantDeletedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantRejectedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantStreamChangedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantStreamReceivedEvent
import com.renvevex.lime.hlsdk.models.gss.events.SessionArTrackingStatusChangedEvent
import com.renvevex.lime.hlsdk.models.gss.events.SessionTelestrationModeChangedEvent
import com.renvevex.lime.hlsdk.views.RenderSurfaceView
import com.renvevex.lime.hlsdk.views.Tool
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import com.renvevex.lime.hlsdk.views.incallnotification.NotificationType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class InCallActivity : InCallActivityBase(),

        /**
         * [TelestrationHost] interface implementation
         */
        TelestrationHost,

        /**
         * [InCallDialogFragment.InCallDialogListener] interface implementation
         */
        InCallDialogFragment.InCallDialogListener,

        /**
         * [BackPressListener] interface implementation
         */
        BackPressListener,

        /**
         * [DocumentSharingListener] interface implementation
         */
        DocumentSharingListener,

        /**
         * [PhotoSharingListener] interface implementation
         */
        PhotoSharingListener,

        /**
         * [InCallNotificationListener] interface implementation
         */
        InCallNotificationListener,

        /**
         * [ShareOptionClickListener] interface implementation
         */
        ShareOptionClickListener,

        /**
         * [MergeDialogOwner] interface implementation
         */
        MergeDialogOwner,

        /**
         * [TelestrationMenuClickListener] interface implementation
         */
        TelestrationMenuClickListener,

        /**
         * [OptionsMenuListener] interface implementation
         */
        OptionsMenuListener,

        /**
         * [HangupListener] interface implementation
         */
        HangupListener,

        /**
         * [ScreenSharingActivity] interface implementation
         */
        ScreenSharingActivity,

        PiPControllerListener {

    companion object {

        /**
         * Request codes passed to the permission requests; each value must stay distinct, since
         * onRequestPermissionsResult picks its branch by matching the code alone.
         */
        private const val REQ_ACCESS_DOCUMENTS = 0
        private const val REQ_STORAGE_PERMS_FOR_DOC_SHARE = 1
        private const val REQ_SCREEN_CAPTURE = 2
        private const val REQ_ATTACH_PHOTO_SHARE = 3
        private const val REQ_DISMISS_PERMISSIONS_DIALOG = 6
        private const val REQ_MIC_CAM_PERMS = 8
        private const val REQ_CAMERA_PERMS_START_VIDEO = 9
    }

    /**
     * Set to `true` once the mic/camera permission result has been handled.
     */
    private var hasInitialized = false

    /**
     * The instance of [InCallViewModel] used by [InCallActivity]
     */
    private lateinit var inCallViewModel: InCallViewModel

    /**
     * Surface that renders the call video; paused and resumed together with
     * this activity.
     */
    private var renderSurface: RenderSurfaceView? = null

    /**
     * Local role type cached in [onPause] while the call is active.
     */
    private var oldRoleType: RoleType? = null

    /**
     * Manages the in-call notifications shown by this activity.
     *
     * @see InCallNotificationManager
     */
    private lateinit var inCallNotificationManager: InCallNotificationManager

    /**
     * Flag that is set to `true` when going to Minimize view/ mini view
     */
    private var isGoingToMiniView = false

    /**
     * Invoked when the local image is unfrozen. Updates the image types and
     * notifies the user.
     */
    fun onLocalFieldUnfrozen() {
        updateImageTypes()
        inCallNotificationManager.showInCallNotification(getString(R.string.imageUnfrozenHeader), NotificationType.INFO)
    }

    /**
     * Pauses rendering, notifies [InCallViewModel] and finishes this activity
     * when going to the mini view.
     */
    override fun onMinimizeCall() {
        // Runs at most once per instance: the flag is never cleared here and finish() follows, so
        // a repeated minimize request, such as the event arriving after a direct call, is ignored.
        if (!isGoingToMiniView) {
            Timber.d("onMinimizeCall")
            isGoingToMiniView = true
            // The surface is paused here, so onPause skips pausing it a second time while this
            // flag is set.
            renderSurface?.onPause()
            inCallViewModel.onMinimizeCall()

            finish()
        }
    }

    /**
     * Delivered on the main thread because the handler pauses the render surface and finishes the
     * activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMinimizeCallEvent(event: MinimizeCallEvent) {
        Timber.d("onMinimizeCallEvent: $event")
        onMinimizeCall()
    }

    /**
     * Triggered when a new subscriber has
     * been created in the current session.
     */
    @Subscribe
    fun onNewSubscriberEvent(event: NewSubscriberEvent?) {
        Timber.d("andrsdk-355 onNewSubscriberEvent")
        updateRenderFrame()
    }

    /**
     * Invoked when an options menu item is selected. Routes the action bar's
     * [android.R.id.home] button to [onBackPressed].
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Other items return false so the framework keeps routing them to other handlers.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            false
        }
    }

    /**
     * Triggered when a participant
     * is added to the session. It shows a notification
     * to the user.
     */
    @Subscribe
    fun onParticipantAdded(event: ParticipantAddedEvent) {
        Timber.d(">>andrsdk-410 onParticipantAdded")
        val otherParticipantName = event.stateParticipant.name
        // Only face-to-face calls refresh the render frame; other roles just show a notice, and
        // the notice mentions missing AR support when AR telestration is on and the new
        // participant lists no AR channels.
        if (inCallViewModel.localRoleType.value == RoleType.FACE_TO_FACE) {
            val participantAddedStr = getString(
                    R.string.new_participant, otherParticipantName)
            inCallNotificationManager.showInCallNotification(participantAddedStr, NotificationType.INFO)
            updateRenderFrame()
        } else {
            if (inCallViewModel.isArTelestrationEnabled &&
                    event.stateParticipant.supportedArChannels.isEmpty()) {
                // The new participant supports no AR channel
                val participantAddedStr = getString(
                        R.string.new_participant_no_tof,
                        otherParticipantName, otherParticipantName)
                inCallNotificationManager.showInCallNotification(participantAddedStr, NotificationType.INFO)
            } else {
                val participantAddedStr = getString(
                        R.string.new_participant, otherParticipantName)
                inCallNotificationManager.showInCallNotification(participantAddedStr, NotificationType.INFO)
            }
        }
    }

    /**
     * [ShareOptionClickListener.onParticipantChosen]'s implementation. Dismisses
     * the share dialog and notifies [InCallViewModel] of the chosen participant.
     *
     * @see InCallViewModel.onShareParticipantLiveView
     */
    override fun onParticipantChosen(participant: StateParticipant) {
        // Expects the share dialog, tagged "share", to be attached; the cast to DialogFragment
        // fails otherwise.
        val sharePeopleFragment = supportFragmentManager.findFragmentByTag("share")
        (sharePeopleFragment as DialogFragment).dismiss()
        inCallViewModel.onShareParticipantLiveView(participant.participantId)
    }

    @Subscribe
    fun onParticipantDeleted(event: ParticipantDeletedEvent) {
        Timber.d(">>andrsdk-410 onParticipantDeleted")
        event.stateParticipant.participantId
        val msg = getString(R.string.participant_left_description, event.stateParticipant.name)
        inCallNotificationManager.showInCallNotification(msg, NotificationType.INFO)
        // As in onParticipantAdded, the render frame is refreshed only for the face-to-face role.
        if (inCallViewModel.localRoleType.value == RoleType.FACE_TO_FACE) {
            updateRenderFrame()
        }
    }

    @Subscribe
    fun onParticipantRejected(event: ParticipantRejectedEvent) {
        val reason = event.reason
        // Only schema-invalid rejections reach the user, as a toast; every other reason is
        // ignored.
        when (reason) {
            RejectedReason.REJECTED_BY_GSS_SCHEMA_INVALID -> showToast(R.string.participant_rejected_outdated_version, event.calleeName)
            else -> Unit
        }
    }

    /**
     * Invoked on [ParticipantStreamChangedEvent]; updates the participant
     * streams.
     *
     * @see ParticipantStreamChangedEvent
     *
     */
    @Subscribe
    fun onParticipantStreamChanged(event: ParticipantStreamChangedEvent?) {
        Timber.d(">>andrsdk-410 onParticipantStreamChanged")
        updateParticipantStreams()
    }

    /**
     * Invoked on [ParticipantStreamReceivedEvent]; updates the participant
     * streams.
     *
     * @see ParticipantStreamReceivedEvent
     *
     */
    @Subscribe
    fun onParticipantStreamReceived(event: ParticipantStreamReceivedEvent?) {
        Timber.d(">>andrsdk-410 onParticipantStreamReceived")
        updateParticipantStreams()
    }

    /**
     * Invoked when this instance of [InCallActivity] goes to the PAUSED state
     * during its lifecycle. Pauses the camera controller and caches the local
     * role type.
     *
     * @see onResume
     */
    override fun onPause() {
        Timber.v("onPause")
        super.onPause()
        // The role is cached only while a camera controller exists; it is null when the call is
        // not active.
        getCameraController()?.let { controller ->
            controller.onActivityPaused(this)

            this.oldRoleType = if (this.inCallViewModel.isActive) {
                this.inCallViewModel.localRoleType.value
            } else {
                null
            }
        }

        // Disable touch listener
        inCallBinding.callContent.touchOverlay.setOnTouchListener(null)
        // When minimizing, onMinimizeCall has already paused the surface.
        if (!isGoingToMiniView) {
            renderSurface?.onPause()
        }
    }

    /**
     * [TelestrationMenuClickListener.onPenSelected]'s implementation
     */
    override fun onPenSelected() {
        AnalyticsEventPoster.postAnalyticsEvent(
                "PencilOnOff", eventBus = EventBus.getDefault())
        setTelestrationTool(Tool.PEN)
    }

    /**
     * Invoked when the user dismisses the permanent notification; resets the
     * position of the recording button.
     */
    override fun onPermanentNotificationDismissed() {
        inCallViewModel.resetRecordingButtonPosition()
    }

    /**
     * Invoked when the permanent notification is shown; moves the recording
     * button.
     */
    override fun onPermanentNotificationShowed() {
        inCallViewModel.moveRecordingButtonPosition()
    }

    /**
     * This override signature exists from API 26 on.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        Timber.d("onPictureInPictureModeChanged: $isInPictureInPictureMode")
        // CREATED means the activity is stopped, so the normal layout is restored only when the
        // PiP change arrives while the activity is not visible.
        if (lifecycle.currentState == Lifecycle.State.CREATED) {
            updateUiForPip(false)
        }
    }

    /**
     * [TelestrationMenuClickListener.onPinSelected]'s implementation
     */
    override fun onPinSelected() {
        AnalyticsEventPoster.postAnalyticsEvent("2DPinOnOff", eventBus = EventBus.getDefault())
        setTelestrationTool(Tool.PIN)
    }

    /**
     * Handles the results of the permission requests made by this activity.
     *
     * @param requestCode - the code the permissions were requested with
     * @param permissions - the requested permissions
     * @param grantResults - the grant results for [permissions]
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        // The super call lets attached fragments receive their own results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the permissions actually granted in this result; anything denied or absent is left
        // out.
        val grantedPermissions = PermissionsUtil.getGrantedPermissions(permissions, grantResults)

        // A camera denial for starting video only shows an explanation; nothing else runs for this
        // code.
        if (requestCode == REQ_CAMERA_PERMS_START_VIDEO) {
            if (!grantedPermissions.contains(Manifest.permission.CAMERA)) {
                // Notify user on camera denial
                alertDialog(getString(R.string.permsExplanationAlertTitle), getString(R.string.permsExplanationStartVideoSubheader, getString(applicationInfo.labelRes)))
            }
        }
        // Continue only if storage permissions are granted
        if (requestCode == REQ_ACCESS_DOCUMENTS || requestCode == REQ_STORAGE_PERMS_FOR_DOC_SHARE || requestCode == REQ_ATTACH_PHOTO_SHARE) {
            // Taking a photo needs the camera permission as well
            if (grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // For the photo request, storage alone is not enough: when the camera is denied,
                // no photo is taken and no alert is shown.
                if (requestCode == REQ_ACCESS_DOCUMENTS) {
                    chooseExistingImage(this)
                } else if (requestCode == REQ_STORAGE_PERMS_FOR_DOC_SHARE) {
                    selectDocument()
                } else {
                    if (grantedPermissions.contains(Manifest.permission.CAMERA)) {
                        takePhoto()
                    }
                }
            } else {
                // Notify user on storage denial
                val messageRes: Int = if (requestCode == REQ_STORAGE_PERMS_FOR_DOC_SHARE) {
                    R.string.permsExplanationDocSharingSubheader
                } else {
                    R.string.permsExplanationGiveHelpOnPhotoSubheader
                }

                alertDialog(getString(R.string.permsExplanationAlertTitle), getString(messageRes, getString(applicationInfo.labelRes)), "storage_perms_alert")

                // Photo mode is left on every storage denial, whichever of the three requests it
                // was.
                inCallViewModel.exitPhotoMode()
            }
        }
        if (requestCode == REQ_SCREEN_CAPTURE) {
            // Screen capture proceeds whatever the grant result is.
            performScreenCapture()
        }
        if (requestCode == REQ_MIC_CAM_PERMS) {
            // Marked as handled even when the mic or camera was denied.
            this.hasInitialized = true
            val permissionsSettingsFragmentTag = "in_call_permissions"
            // Set up in app tips for turning on mic/camera
            val tipStatus = this.configCameraAndMicStatusInApp()
            // If tipStatus == 0, then we don't show a pop-up for denying permissions--we exit the pop-up
            if (tipStatus == 0) {
                // Status 0 means nothing to explain, so any permissions dialog still open is
                // closed.
                dismissDialogByTag(permissionsSettingsFragmentTag)
            } else {
                // Skip the dialog while the activity is finishing
                if (!this.isFinishing) {
                    showHlInCallDialogFragment(PermissionsInCallDialogFragment.newInstance(tipStatus), permissionsSettingsFragmentTag, true)
                }
            }
            // Reads the current permission state rather than this result, so permissions granted
            // earlier are also reflected.
            inCallViewModel.micOrCamPermissionsChanged(PermissionsUtil.checkMicrophonePermission(this), PermissionsUtil.checkCameraPermission(this))

            // Notify CC of permissions change.
            if (grantedPermissions.contains(Manifest.permission.CAMERA)) {
                getCameraController()?.onCameraPermissionsGranted()
            }

            // Start the foreground service once notifications are allowed
            if (grantedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS)) {
                // The foreground service starts only when this same request granted notification
                // permission.
                startInCallServiceForeground()
            }
        }
        if (requestCode == REQ_DISMISS_PERMISSIONS_DIALOG) {
            if (grantedPermissions.contains(Manifest.permission.RECORD_AUDIO)) {
                // Granting the microphone refreshes the permission state before onMute runs, then
                // closes the permissions dialog.
                inCallViewModel.micOrCamPermissionsChanged(PermissionsUtil.checkMicrophonePermission(this), PermissionsUtil.checkCameraPermission(this))
                onMute(null)
                // Dismiss Permissions in-call dialog after changing in-app settings
                dismissDialogByTag("in_call_permissions")
            } else {
                // Change permissions pop-up to new tip status
                val tipStatus = this.configCameraAndMicStatusInApp()
                // Otherwise the dialog is shown again with a recomputed tip status.
                showHlInCallDialogFragment(PermissionsInCallDialogFragment.newInstance(tipStatus), "in_call_permissions", true)
            }
        }
    }

    override fun onResume() {
        Timber.v("onResume")
        super.onResume()
        // The touch listener lives only between onResume and onPause.
        inCallBinding.callContent.touchOverlay.setOnTouchListener(touchListener)

        renderSurface?.onResume()

        // resolving minimize IC case
        inCallViewModel.onMinimizeCallExit()
        if (inCallViewModel.isInCall) {
            getCameraController()?.onActivityResumed(this)
            inCallViewModel.checkReceptionList()
            configCameraAndMicStatusInApp()
        } else {
            // The call may have ended while this activity was not resumed; the sticky event keeps
            // that result until it is handled here.
            val callFinishedEvent: CallFinishedEvent? = EventBus.getDefault().getStickyEvent(CallFinishedEvent::class.java)
            if (callFinishedEvent != null) {
                onCallFinished(callFinishedEvent)
                // Removed after handling so a later resume does not finish the call twice.
                EventBus.getDefault().removeStickyEvent(callFinishedEvent)
            } else {
                // With no recorded finish event, the call is ended with an unknown reason.
                endCall(CallEndReason.UNKNOWN, false)
            }
        }
    }

    /**
     * Brings [InCallActivity] to the front when returning to the call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReturnToCallEvent(event: ReturnToCallEvent) {
        Timber.d("onReturnToCallEvent: $event")
        val inCallActivityIntent = Intent(this, InCallActivity::class.java)
        // REORDER_TO_FRONT brings an existing instance forward instead of starting a new one on
        // top of it.
        inCallActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivity(inCallActivityIntent)
    }

    /**
     * Saves the state of the [InCallActivity] and lets the camera
     * controller save its state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera controller adds its state to the bundle after the activity has saved its own.
        getCameraController()?.onActivitySaveInstanceState(this, outState)
    }

    override fun onScreenSharingStarted() {
        inCallViewModel.onScreenSharingStarted()
    }

    override fun onScreenSharingStopped() {
        inCallViewModel.onScreenSharingStopped()
    }

    /**
     * Opens the [ChatBoxFragment] for the local user with the given message.
     *
     */
    fun onSendChatMessageRequested(message: String) {
        // Assumes the local participant's userId is a String; the cast throws otherwise.
        val myAlias = inCallViewModel.localParticipant.userId as String
        showSecondaryFragment(ChatBoxFragment.newInstance(myAlias, message),
                              "ChatBoxFragment")
    }

    @Subscribe
    fun onSessionArTrackingStatusChanged(event: SessionArTrackingStatusChangedEvent) {
        Timber.d("ANDRSDK-374 onSessionArTrackingStatusChanged: %s", event.sessionArTrackingStatus)
        update3dProcessingIcon()
    }

    @Subscribe
    fun onSessionTelestrationModeChanged(event: SessionTelestrationModeChangedEvent) {
        Timber.d("andrsdk-305 onSessionTelestrationModeChanged %s", event.sessionTelestrationMode)
        update3dProcessingIcon()
    }

}
