package com.renvevex.lime.hlsdk.controllers

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.state.DocSharingMode
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingController
import com.renvevex.lime.hlsdk.controllers.state.SecondaryBarStateProcessor
import com.renvevex.lime.hlsdk.events.AnalyticsEvent
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment
import com.renvevex.lime.hlsdk.models.gss.events.FirstFrameReadyEvent
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager
import com.renvevex.lime.hlsdk.views.PhotoTouchController
import com.renvevex.lime.hlsdk.views.Tool
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class InCallActivity : InCallActivityBase(), TelestrationHost, InCallDialogFragment.InCallDialogListener,
    BackPressListener, DocumentSharingListener, PhotoSharingListener, InCallNotificationListener,
    TelestrationMenuClickListener, ShareOptionClickListener, MergeDialogOwner, OptionsMenuListener,
    HangupListener, ScreenSharingActivity, PiPControllerListener {

    /**
     * Applies the secondary action bar state to the quick-knowledge buttons and the annotation
     * tool and colour icons.
     */
    private fun setUpAnnotationToolArea(state: SecondaryBarStateProcessor.SecondaryActionBarUiState) {
        // Update visibility and selected states
        inCallBinding.callControls.barButtonQuickKnowledge.visibility = if (state.qKOButtonUiState.isShown) View.VISIBLE else View.GONE
        inCallBinding.callControls.barButtonEditQuickKnowledge.visibility = if (state.editQKOButtonUiState.isShown) View.VISIBLE else View.GONE
        inCallBinding.callControls.barButtonEditQuickKnowledge.isSelected = state.editQKOButtonUiState.isOn
        inCallBinding.callControls.telestrationMenuContainer.visibility = if (state.annotationButtonUiState.isShown) View.VISIBLE else View.GONE
        inCallBinding.callControls.annotationColorIcon.isSelected = state.annotationButtonUiState.isOn
        inCallBinding.callControls.annotationToolIcon.isSelected = state.annotationButtonUiState.isOn

        // Update icons
        val annotationTool = state.annotationTool ?: Tool.PEN
        // With no tool in the state, the icon falls back to the pen.
        inCallBinding.callControls.annotationToolIcon.setImageDrawable(
            ContextCompat.getDrawable(
                this, getTelestrationIcon(annotationTool)
            )
        )
        // With no annotation colour set, the icon is tinted white. Color.parseColor throws
        // IllegalArgumentException if hexValue is not a colour string it can parse.
        val annotationColor = state.annotationColor?.hexValue ?: "#ffffff"
        inCallBinding.callControls.annotationColorIcon.imageTintList = ColorStateList.valueOf(Color.parseColor(annotationColor))
    }

    /**
     * setOnClickListener replaces any earlier listener, so a second call does not stack handlers.
     */
    private fun setupButtonClickListeners() {
        inCallBinding.callControls.exitSharingButton.setOnClickListener {
            // These are separate checks, not else-if, so both modes are exited when both are
            // active.
            if (inCallViewModel.isPhotoMode) inCallViewModel.exitPhotoMode()
            if (inCallViewModel.isDocSharing) inCallViewModel.documentExit()
        }
        inCallBinding.callControls.shareLiveViewButton.setOnClickListener {
            inCallViewModel.onShareParticipantLiveView(inCallViewModel.getLocalParticipant().participantId)
        }
        inCallBinding.callControls.mainMenuButton.setOnClickListener { onMainMenuSelected() }
        inCallBinding.callControls.muteButton.setOnClickListener { onMute(it) }
        inCallBinding.callControls.cameraToggleButton.setOnClickListener { onButtonCameraToggleSelected() }
        inCallBinding.callControls.cameraSwapButton.setOnClickListener { onButtonCameraSwapSelected() }
        inCallBinding.callControls.shareMenuButton.setOnClickListener { onShareMenuSelected() }
        inCallBinding.callControls.hangupButton.setOnClickListener { onHangupMenuSelected() }
        inCallBinding.callControls.mergeToggleButton.setOnClickListener { onButtonMergeToggleSelected() }
        inCallBinding.callControls.participantMenuButton.setOnClickListener { onParticipantMenuSelected() }
        inCallBinding.callControls.chatButton.setOnClickListener { onChatButtonSelected() }
        inCallBinding.callControls.freezeButton.setOnClickListener {
            EventBus.getDefault().post(AnalyticsEvent("Freeze"))
            // Logs the frozen flag as it was before onFreeze runs.
            HLClient.hlGaldrClient.sendUserLogEvent(
                LogLevel.INFO,
                "user touched freeze & current state: " + inCallViewModel.isFrozen
            )
            onFreeze()
        }
        inCallBinding.callControls.screenCaptureButton.setOnClickListener(View.OnClickListener { onScreenCapture() })
        inCallBinding.callControls.telestrationUndoButton.setOnClickListener { onTelestrationUndo() }
        inCallBinding.callControls.telestrationClearAllButton.setOnClickListener {
            EventBus.getDefault().post(AnalyticsEvent("ClearAll"))
            // The photo layer is cleared first, then the view model.
            gestureRouter.clearPhoto()
            inCallViewModel.onTelestrationClearAllPressed()
        }
        inCallBinding.callControls.audioPlusButton.setOnClickListener {
            // Leave AUDIO_PLUS if it is active, otherwise switch to it
            val curQuality = inCallViewModel.callQuality.value?.status
            // A null quality or status is not AUDIO_PLUS, so the tap switches to AUDIO_PLUS.
            if (curQuality == HLCallQuality.Status.AUDIO_PLUS) {
                inCallViewModel.returnToVideoMode()
            } else {
                inCallViewModel.setCallQuality(HLCallQuality.Status.AUDIO_PLUS)
            }
        }
        inCallBinding.callControls.telestrationMenuButton.setOnClickListener {
            val curState = inCallViewModel.secondaryActionBarUiState.value
            // The state is read before onTelestrationMenuSelected runs, so "disabled" is posted
            // only when edit mode is shown and on at the moment of the tap.
            if (curState?.editQKOButtonUiState?.isShown == true
                && curState.editQKOButtonUiState.isOn) {
                EventBus.getDefault().post(
                    AnalyticsEvent("knowledge_overlay_select_mode", "disabled")
                )
            }
            onTelestrationMenuSelected(it)
        }
        inCallBinding.callControls.barButtonQuickKnowledge.setOnClickListener { onTelestrationQuickKnowledgeListener() }
        inCallBinding.callControls.barButtonEditQuickKnowledge.setOnClickListener {
            val curState = inCallViewModel.secondaryActionBarUiState.value
            // A null state gives null here, not false, so nothing is posted. The event is sent
            // before the toggle below.
            if (curState?.editQKOButtonUiState?.isOn == false) {
                EventBus.getDefault().post(
                    AnalyticsEvent("knowledge_overlay_select_mode", "enabled")
                )
            }
            onTelestrationEditQuickKnowledgeListener()
        }
        inCallBinding.callControls.cancelResourceUploadButton.setOnClickListener {
            inCallViewModel.cancelResourceUploadRequest()
        }
        inCallBinding.callControls.screenSharingBar.stopScreenSharingButton.setOnClickListener {
            val screenSharingController: ScreenSharingController? = getScreenSharingController()
            // The controller may be null. onScreenSharingStopped still runs either way.
            screenSharingController?.stopScreenSharing()
            onScreenSharingStopped()
        }
        inCallBinding.callControls.callRecordingButton.setOnClickListener {
            // The name comes from the recording flag before toggleCallRecording runs, so a tap
            // while recording posts the stop event.
            EventBus.getDefault().post(
                AnalyticsEvent(
                    if (inCallViewModel.callRecordingEnabled) {
                        "stop_recoding_clicked"
                    } else {
                        "start_recording_clicked"
                    }
                )
            )
            inCallViewModel.toggleCallRecording()
        }
        inCallBinding.callControls.shareOptionsBar.moreShareOptions.setOnClickListener {
            onShareMenuSelected()
        }
        inCallBinding.callControls.shareOptionsBar.shareMyCameraButton.setOnClickListener {
            inCallViewModel.onShareParticipantLiveView(inCallViewModel.getLocalParticipant().participantId)
        }
        inCallBinding.callControls.backToLiveVideoButton.setOnClickListener {
            inCallViewModel.backToLastLiveVideo()
        }

        // Zoom controls
        inCallBinding.callControls.zoomControlButton.setOnClickListener {
            inCallViewModel.onZoomControlButtonClicked()
        }
        inCallBinding.callControls.zoomInButton.setOnClickListener {
            EventBus.getDefault().post(AnalyticsEvent("Zoom in"))
            inCallViewModel.onZoomInButtonClicked()
        }
        inCallBinding.callControls.zoomOutButton.setOnClickListener {
            EventBus.getDefault().post(AnalyticsEvent("Zoom out"))
            inCallViewModel.onZoomOutButtonClicked()
        }

        inCallBinding.callControls.liveCaptionsButton.setOnClickListener {
            EventBus.getDefault().post(
                AnalyticsEvent("Live captions")
            )
            showLiveCaptionsMenu()
        }

        inCallBinding.callControls.aiChatButton.setOnClickListener {
            onAiChatButtonSelected()
        }
    }

    /**
     * Rebuilds the in-call UI from the view model's current state.
     */
    private fun setupFromGssState() {
        // Read once, before the doc-sharing steps below, so the receiver check uses these values.
        val isFrozen = inCallViewModel.isFrozen
        val isPhotoMode = inCallViewModel.isPhotoMode

        updateImageTypes()
        if (inCallViewModel.isDocSharing) {
            inCallViewModel.onDocSharingChanged("", oldDocSharingMode)
        } else {
            restoreUIAfterDocSharing()
        }
        // A frozen receiver that is not in photo mode goes back to live video
        if (inCallViewModel.localRoleType.value == RoleType.RECEIVER && isFrozen && !isPhotoMode) {
            inCallViewModel.freezeField(false)
        }
        // && binds tighter than ||, so this runs when a first frame has arrived, or when the local
        // user is a receiver and the helper's camera is off. A new FirstFrameReadyEvent is built
        // here rather than waiting for one to be posted.
        if (inCallViewModel.isFirstFrameReceived() || !inCallViewModel.isParticipantCameraOn(inCallViewModel.helperId) && inCallViewModel.localRoleType.value == RoleType.RECEIVER) {
            onFirstFrameReady(FirstFrameReadyEvent())
        }
        // Set telestration
        TelestrationManager.getInstance().clearTelestrationModels()
        inCallViewModel.drawTelestrationFromState()

        // A bad matrix is only logged, so the feature checks and the 3D icon update below still
        // run.
        try {
            inCallViewModel.setPhotoTransformMatrixFromGSS()
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Error setting matrix from GSS")
        }

        checkForDisabledFeatures()
        update3dProcessingIcon()
    }

    /**
     * Starts as off until doc sharing changes it.
     */
    private var oldDocSharingMode: DocSharingMode = DocSharingMode.DOC_SHARING_OFF
    /**
     * lateinit: reading it before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var inCallViewModel: InCallViewModel
    private lateinit var gestureRouter: PhotoTouchController
}
