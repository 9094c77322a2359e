package com.renvevex.lime.hlsdk.controllers

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.state.PhotoMode
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.pip.PiPActivityController
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.controllers.state.PrimaryBarStateProcessor
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment
import com.renvevex.lime.hlsdk.models.gss.ResourceTransmissionState
import com.renvevex.lime.hlsdk.models.gss.ResourceTransmissionState.ShareContentType
import com.renvevex.lime.hlsdk.models.gss.ResourceTransmissionState.TransferStage
import com.renvevex.lime.hlsdk.models.gss.events.FirstFrameReadyEvent
import com.renvevex.lime.hlsdk.services.InCallService
import com.renvevex.lime.hlsdk.views.PhotoTouchController
import com.renvevex.lime.hlsdk.views.InCallViewAdapter
import com.renvevex.lime.hlsdk.views.ParticipantLayout
import com.renvevex.lime.hlsdk.views.RenderSurfaceView
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import com.renvevex.lime.hlsdk.views.incallnotification.InCallNotificationDuration
import com.renvevex.lime.hlsdk.views.incallnotification.InCallNotificationKind
import com.renvevex.lime.hlsdk.views.incallnotification.InCallNotificationType
import kotlin.math.ceil

import timber.log.Timber

class InCallActivity : InCallActivityBase(), TelestrationHost, InCallDialogFragment.InCallDialogListener,
                       BackPressListener, DocumentSharingListener, PhotoSharingListener,
                       InCallNotificationListener, ShareOptionClickListener, MergeDialogOwner,
                       TelestrationMenuClickListener, OptionsMenuListener, HangupListener,
                       ScreenSharingActivity, PiPControllerListener {
    private lateinit var adapter: InCallViewAdapter

    private var f2fViewPosition = 0
    private lateinit var gestureRouter: PhotoTouchController
    private lateinit var inCallNotificationManager: InCallNotificationManager
    private lateinit var inCallViewModel: InCallViewModel
    private lateinit var pipController: PiPActivityController
    private lateinit var renderFrame: ParticipantLayout
    private var renderSurface: RenderSurfaceView? = null
    private var service: InCallService? = null

    /**
     * GSS RESOURCE TRANSMISSION STATE
     */

    private fun updateGssResourceTransmissionState(state : ResourceTransmissionState) {
        when (state.contentType) {
            ShareContentType.VIDEO -> getString(R.string.SENDING_VIDEO)
            ShareContentType.DOCUMENT -> getString(R.string.SENDING_DOCUMENT)
            else -> getString(R.string.SENDING_PHOTO)
        }.run {
            Timber.d("ANDRSDK-761 on GssResourceTransmissionState updated:\n%s", state)
            // Stays empty if no participant matches the target id; if several match, the last one
            // wins.
            var targetUsername = ""
            inCallViewModel.participants.forEach {
                if (TextUtils.equals(it.userId.toString(), state.targetUserId)) {
                    targetUsername = it.name
                }
            }

            // A download replaces the sending text with the receiving string, whatever the content
            // type; this result becomes the receiver of the next run.
            if (state.uploadStage == TransferStage.DOWNLOADING) {
                getString(R.string.RECEIVING_PHOTO, targetUsername)
            } else this

        }.run {
            // The notification is raised once, at the start of an active transfer; later updates
            // only move the progress bar.
            if (state.isActive && state.progress == 0) {
                inCallNotificationManager.showInCallNotification(
                    this,
                    InCallNotificationType.INFO,
                    InCallNotificationDuration.PERMANENT,
                    InCallNotificationKind.TRANSMITTING_PHOTO_OR_DOCUMENT
                )
            }
            // The second argument becomes true once the transfer is no longer active.
            inCallNotificationManager.changeProgressBar(state.progress, state.isActive.not())
        }
    }

    private fun updateImageTypes() {
        renderSurface?.let { surface ->
            service?.updateImageTypesForRenderSurface(surface)
        }
    }

    /**
     * ON SCREEN UI STATE
     */

    private fun updateInCallOnScreenUiState(state: InCallOnScreenUiState) {
        with (state) {
            // In picture-in-picture these controls are hidden whatever the state says.
            inCallBinding.bottomContainer.buttonShareCamera.visibility = if (isPiPOn().not() && isShareMyCameraShown) View.VISIBLE else View.GONE
            inCallBinding.bottomContainer.docSharingControls.visibility = if (isPiPOn().not() && docSharingControls.isShown) View.VISIBLE else View.GONE
            inCallBinding.bottomContainer.recordView.visibility = if (isPiPOn().not() && recButtonState.isShown) View.VISIBLE else View.GONE
            inCallBinding.bottomContainer.clearSharedContentButtonHolder.visibility = if (isPiPOn().not() && isClearSharedContentButtonShown) View.VISIBLE else View.GONE

            inCallBinding.bottomContainer.callQualityButtonContainer.visibility =
                if (isPiPOn().not() && isOnScreenCallQualityButtonShown) View.VISIBLE else View.GONE

            // INVISIBLE keeps the PDF view's layout space, unlike the GONE used for the other
            // controls.
            inCallBinding.bottomContainer.pdfView.visibility = if (docSharingControls.isPdfViewShown) View.VISIBLE else View.INVISIBLE

            inCallBinding.bottomContainer.navigationModeBtn.visibility = if (docSharingControls.isNavigationModeButtonShown) View.VISIBLE else View.GONE
            inCallBinding.bottomContainer.markupModeButton.visibility = if (docSharingControls.isMarkupModeButtonShown) View.VISIBLE else View.GONE

            inCallBinding.bottomContainer.lblPageNumber.text = docSharingControls.docSharingPageNumberText

            if (isTelestrationMenuShown) { showTelestrationMenu() }

            inCallBinding.bottomContainer.recordView.isEnabled = recButtonState.isEnabled
            inCallBinding.bottomContainer.recordView.isSelected = recButtonState.isOn

            inCallBinding.bottomContainer.backToLiveVideoButton.visibility = if (isPiPOn().not() && isBackToLiveVideoShown) View.VISIBLE else View.GONE

            // A null AI chat value counts as disabled.
            updateAiChatEnabled(inCallViewModel.aiChatEnabled.value == true)
        }
    }

    private fun updateLocalRoleType(type: RoleType) {
        changeToRole(type)
        update3dProcessingIcon()
    }

    private fun updateMuteIcon() {
        val currentPrimaryActionBarUiState = inCallViewModel.primaryActionBarUiState.value
        // Checks run in priority order: an inactive microphone, then a muted one, then the input
        // level.
        val iconResourceId = if (currentPrimaryActionBarUiState?.microphoneButtonUiState?.active == false) {
            R.drawable.hltheme_ic_mic_off_disabled
        } else if (inCallViewModel.primaryActionBarUiState.value?.microphoneButtonUiState?.isOn == false) {
            R.drawable.hltheme_ic_mic_off
        } else {
            // A missing level counts as 0.0, which shows the plain mic-on icon.
            val currentAvgGain = inCallViewModel.micAudioLevel.value ?: 0.0F
            // Null coalesces out current avg gain if the inCallViewModel has no value of micAudioLevel set yet

            if (currentAvgGain in 0.0F..0.1F) {
                R.drawable.hltheme_ic_mic_on
            } else if (currentAvgGain in 0.1F..0.25F) {
                R.drawable.hltheme_ic_mic_on_level_25
            } else if (currentAvgGain in 0.25F..0.5F) {
                R.drawable.hltheme_ic_mic_on_level_50
            } else if (currentAvgGain in 0.5F..0.75F) {
                R.drawable.hltheme_ic_mic_on_level_75
            } else {
                R.drawable.hltheme_ic_mic_on_level_100
            }
        }
        inCallBinding.bottomContainer.btnMute.setImageDrawable(ContextCompat.getDrawable(this, iconResourceId))
    }

    private fun updateParticipantStreams() {
        renderSurface?.let {
            // The surface is paused and resumed in any role; only face-to-face also rebuilds the
            // frame.
            it.onPause()
            it.onResume()
        }
        if (inCallViewModel.localRoleType.value == RoleType.FACE_TO_FACE) {
            updateRenderFrame()
        }
    }

    private fun updatePermissions(cam: Boolean, mic: Boolean) {
        // The view model takes the microphone flag first, then the camera.
        inCallViewModel.micOrCamPermissionsChanged(mic, cam)
    }

    private fun updatePhotoMode(mode: PhotoMode) {
        when (mode) {
            PhotoMode.PHOTO_MODE_OFF -> {
                // exitPhotoMode needs the previous mode, so lastPhotoMode must only be overwritten
                // after this when.
                exitPhotoMode(inCallViewModel.lastPhotoMode)
            }

            PhotoMode.PHOTO_MODE_FREEZE, PhotoMode.PHOTO_MODE_GHOP -> {
                // Image types are refreshed before the first-frame event so the surface uses the
                // new photo-mode types.
                updateImageTypes()
                onFirstFrameReady(FirstFrameReadyEvent())
            }

            else -> Unit
        }
        inCallViewModel.lastPhotoMode = mode
    }

    private fun updatePrimaryActionBarUiState(primaryActionBarUiState: PrimaryBarStateProcessor.PrimaryActionBarUiState) {
        with (primaryActionBarUiState) {
            inCallBinding.bottomContainer.btnHangup.visibility = if (mainButtonUiState.isShown) View.VISIBLE else View.GONE
            inCallBinding.bottomContainer.shareContainer.visibility = if (shareButtonUiState.isShown) View.VISIBLE else View.GONE
            inCallBinding.bottomContainer.mergeContainer.visibility = if (mergeButtonUiState.isShown) View.VISIBLE else View.GONE
            inCallBinding.bottomContainer.participantsContainer.visibility = if (participantButtonUiState.isShown) View.VISIBLE else View.GONE
            inCallBinding.bottomContainer.btnCamera.visibility = if (cameraButtonUiState.isShown) View.VISIBLE else View.GONE
            inCallBinding.bottomContainer.btnMute.visibility = if (microphoneButtonUiState.isShown) View.VISIBLE else View.GONE
            // When on, the share button's tint and icon colours swap relative to the off state.
            inCallBinding.bottomContainer.btnShare.backgroundTintList =
                ColorStateList.valueOf(if (shareButtonUiState.isOn) ContextCompat.getColor(this@InCallActivity, R.color.colorOnSurface) else ContextCompat.getColor(this@InCallActivity, R.color.inCallAccentColor))
            inCallBinding.bottomContainer.btnMerge.backgroundTintList =
                ColorStateList.valueOf(if (mergeButtonUiState.isOn) Color.WHITE else Color.DKGRAY)
            inCallBinding.bottomContainer.btnShare.setColorFilter(if (shareButtonUiState.isOn) Color.DKGRAY else ContextCompat.getColor(this@InCallActivity, R.color.colorOnSurface))
            inCallBinding.bottomContainer.btnMerge.setColorFilter(if (mergeButtonUiState.isOn) Color.DKGRAY else ContextCompat.getColor(this@InCallActivity, R.color.colorOnSurface))

            updateMuteIcon()
            updateCameraIcon(cameraButtonUiState.isOn)

            // PiP camera availability follows whether the camera button is shown, not whether it
            // is on.
            pipController.setCameraAvailable(cameraButtonUiState.isShown)

            inCallBinding.bottomContainer.barButtonLiveCaptionsMenu.visibility = if (isPiPOn().not() && liveCaptionsButtonUiState.isShown) View.VISIBLE else View.GONE
            inCallBinding.bottomContainer.barButtonLiveCaptionsMenu.isActivated = liveCaptionsButtonUiState.isOn
        }
    }

    private fun updateRenderFrame() {
        val currentRoleType = inCallViewModel.localRoleType.value

        if (currentRoleType == RoleType.FACE_TO_FACE) {
            // Face-to-face pauses the custom surface and ends any video stream session before the
            // paged layout takes over.
            renderSurface?.onPause()
            if (inCallViewModel.videoStreamService != null) {
                Timber.d("andrsdk-398 switching to basic")
                inCallViewModel.videoStreamService!!.endSession()
            }
            if (inCallViewModel.participants.size > 4) {
                inCallBinding.bottomContainer.F2fViewPagerLayout.visibility = View.VISIBLE

                // Pages hold four participants each, rounded up; e.g. 9 participants give
                // ceil(2.25) = 3 pages.
                val n = ceil((inCallViewModel.participants.size / 4.0).toFloat()).toInt()

                // One page indicator per four participants
                for (i in 0..2) {
                    val resID = "page$i"
                    val id = resources.getIdentifier(resID, "id", packageName)
                    if (i + 1 > n) {
                        findViewById<View>(id).visibility = View.GONE
                    } else {
                        findViewById<View>(id).visibility = View.VISIBLE
                    }
                    // Every indicator is unchecked first so that only the current pager item ends
                    // up checked.
                    uncheckButton(i)
                }
                checkButton(inCallBinding.bottomContainer.renderFrameViewPager.currentItem)

            } else {
                inCallBinding.bottomContainer.F2fViewPagerLayout.visibility = View.GONE
            }
            updateF2fViewPosition()
            updateRendererParticipantStreams()
            adapter.setParticipantCount(inCallViewModel.participants.size)
        } else {
            inCallBinding.bottomContainer.F2fViewPagerLayout.visibility = View.GONE
            // The surface is created once, then reused on later role switches.
            if (renderSurface == null) {
                renderSurface = RenderSurfaceView(this, gestureRouter)
            }
            renderSurface?.onResume()
            renderFrame.setRenderSurface(renderSurface, ParticipantLayout.LayoutMode.COOP)
            adapter.setParticipantCount(inCallViewModel.participants.size)
            inCallViewModel.switchToCustomRenderer()
        }

        // The pager is hidden only for source preview, in both branches above.
        inCallBinding.bottomContainer.renderFrameViewPager.visibility = if (currentRoleType == RoleType.SOURCE_PREVIEW) View.GONE else View.VISIBLE
    }

    private fun updateRendererOnConfigurationChanged() {
        // The renderer is recreated before the frame is laid out again for the new configuration.
        createRenderer()
        updateRenderFrame()
    }

    private fun updateRendererParticipantStreams() {
        // The page index picks a window of four participants; e.g. position 2 passes 8 and 11.
        val mStart = f2fViewPosition * 4
        val mEnd = mStart + 3
        renderFrame.updateParticipantStreams(inCallViewModel.getParticipantStreams(mStart, mEnd), getLayoutState())
    }

}
