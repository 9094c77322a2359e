package com.renvevex.lime.hlsdk.controllers

import android.text.Html
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.shockwave.pdfium.PdfiumCore
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus
import com.renvevex.libballyhooj.gss.models.state.DocSharingMode
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.libballyhooj.gss.models.state.PhotoMode
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.controllers.state.AudioPlusSourceSelectionStateProcessor
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.hlsdk.misc.ViewAnimations
import com.renvevex.lime.hlsdk.models.gss.events.FirstFrameReadyEvent
import com.renvevex.lime.hlsdk.views.PhotoTouchController
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import com.renvevex.lime.hlsdk.views.incallnotification.NotificationType
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class InCallActivity : InCallActivityBase(), TelestrationHost, InCallDialogFragment.InCallDialogListener, BackPressListener, DocumentSharingListener, PhotoSharingListener, InCallNotificationListener, ShareOptionClickListener, MergeDialogOwner, TelestrationMenuClickListener, OptionsMenuListener, HangupListener, ScreenSharingActivity, PiPControllerListener {
    private lateinit var inCallViewModel: InCallViewModel

    /**
     * Index of the face-to-face view position; updateF2fViewPosition keeps it in range for the
     * participant count.
     */
    private var f2fViewPosition = 0

    /**
     * The last mode applied by updateDocSharingMode, used to spot transitions out of
     * DOC_SHARING_OFF.
     */
    private var oldDocSharingMode = DocSharingMode.DOC_SHARING_OFF

    private lateinit var gestureRouter: PhotoTouchController
    private lateinit var pdfiumCore: PdfiumCore
    private lateinit var inCallNotificationManager: InCallNotificationManager

    private var isTelestrationOn = false

    /**
     * Tracks registration so unregisterFromEventBus can be called any number of times and
     * unregisters at most once.
     */
    private var registeredToEventBus = false

    private fun togglePhotoMode(toggle: Boolean) {
        // In freeze mode the waiting overlay is left as it is, in both directions.
        if (inCallViewModel.gssSessionState.photoMode != PhotoMode.PHOTO_MODE_FREEZE) {
            if (toggle) {
                inCallBinding.callContent.waitingForVideosText.setText(R.string.loading_photo)
                ViewAnimations.fadeIn(mWaitingForVideos, 195)
            } else {
                ViewAnimations.fadeOut(mWaitingForVideos, 0L, 195)
            }
        }
    }

    /**
     * Needs a view id named "page<page>" in the layout, found by name at run time.
     */
    private fun uncheckButton(page: Int) {
        (findViewById<View>(resources.getIdentifier("page" + page, "id", packageName)) as AppCompatImageView).setImageResource(R.drawable.ic_baseline_color_donut)
    }

    private fun unregisterFromEventBus() {
        if (registeredToEventBus) {
            EventBus.getDefault().unregister(this)
            registeredToEventBus = false
        }
    }

    private fun unselectActionBarButtons() {
        inCallBinding.callContent.barButtonShare.isSelected = false
        inCallBinding.callContent.barButtonVideo.isSelected = false
        inCallBinding.callContent.barButtonDocument.isSelected = false
        inCallBinding.callContent.optionsButton.isSelected = false
        inCallBinding.callContent.barButtonTelestration.isSelected = false
        inCallBinding.callContent.barButtonPhoto.isSelected = false
    }

    private fun update3dProcessingIcon() {
        // The menu is refreshed even when the AR button ends up hidden.
        inCallViewModel.updateTelestrationMenu()
        // The AR button is hidden in picture-in-picture as well as when AR telestration is
        // disabled.
        if (inCallViewModel.isArTelestrationEnabled() && !isPiPOn) {
            inCallBinding.callContent.arTrackingButton.visibility = View.VISIBLE
            when (inCallViewModel.gssSessionState.getSessionArTrackingStatus()) {
                SessionArTrackingStatus.TRACKING -> {
                    inCallBinding.callContent.arTrackingLabel.setText(R.string.three_d_processing)
                    inCallBinding.callContent.arProcessingIndicator.visibility = View.VISIBLE
                }
                SessionArTrackingStatus.NOT_STARTED -> {
                    inCallBinding.callContent.arTrackingLabel.setText(R.string.three_d)
                    inCallBinding.callContent.arProcessingIndicator.visibility = View.GONE
                }
                // A null status only logs, and the label keeps its last text.
                null -> Timber.e("Error finding button")
                else -> {}
            }
        } else {
            inCallBinding.callContent.arTrackingButton.visibility = View.GONE
        }
    }

    private fun updateAiChatEnabled(enabled: Boolean) {
        inCallBinding.callContent.barButtonAiChat.visibility = if (enabled) View.VISIBLE else View.GONE
        inCallBinding.callContent.barButtonAiHelperSeparator.visibility = if (enabled) View.VISIBLE else View.GONE
        // Popping with a null name and INCLUSIVE clears the whole back stack, so an open AI chat
        // closes when the feature is turned off.
        if (!enabled && isAiChatOpened()) {
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    private fun updateAudioPlusSourceSelectionUiState(state: AudioPlusSourceSelectionStateProcessor.AudioPlusSourceSelectionUiState) {
        Timber.d(">>>>showAudioPlusSourceSelectionDialog changed: %s", state)

        inCallBinding.callContent.apChooseDocument.visibility = if ((!isPiPOn && (inCallViewModel.localRoleType.value != RoleType.RECEIVER))) View.VISIBLE else View.GONE
        // Each photo action shows exactly one style. The primary one gets the solid button and the
        // other the stroke button, and in picture-in-picture both are hidden.
        if (state.isTakePhotoPrimaryButton()) {
            inCallBinding.callContent.apChoosePhotoSolid.visibility = View.GONE

            inCallBinding.callContent.apChoosePhotoStroke.visibility = if ((!isPiPOn)) View.VISIBLE else View.GONE

            inCallBinding.callContent.apTakePhotoSolid.visibility = if ((!isPiPOn)) View.VISIBLE else View.GONE

            inCallBinding.callContent.apTakePhotoStroke.visibility = View.GONE
        } else {
            inCallBinding.callContent.apChoosePhotoSolid.visibility = if (!isPiPOn) View.VISIBLE else View.GONE

            inCallBinding.callContent.apChoosePhotoStroke.visibility = View.GONE

            inCallBinding.callContent.apTakePhotoSolid.visibility = View.GONE

            inCallBinding.callContent.apTakePhotoStroke.visibility = if (!isPiPOn) View.VISIBLE else View.GONE
        }

        if ((state.isShown())) {
            inCallBinding.callContent.apSourceSelectionContainer.visibility = View.VISIBLE
            inCallBinding.callContent.noSharedContentFrame.visibility = View.VISIBLE
            if (state.isBackgroundTransparent()) {
                // A see-through background closes the selection on tap. An opaque one has no click
                // action.
                inCallBinding.callContent.noSharedContentFrame.alpha = 0.5f
                inCallBinding.callContent.noSharedContentFrame.setOnClickListener(View.OnClickListener { view: View? -> inCallViewModel.closeAudioPlusResourceSelectionUi() })
            } else {
                inCallBinding.callContent.noSharedContentFrame.alpha = 1F
                inCallBinding.callContent.noSharedContentFrame.setOnClickListener(null)
            }

            // Returns true, so every touch on the frame is consumed and never reaches the views
            // below, even when the background is opaque.
            inCallBinding.callContent.noSharedContentFrame.setOnTouchListener(View.OnTouchListener { v, _ ->
                if (state.isBackgroundTransparent()) {
                    v.performClick()
                    inCallViewModel.showReturnBtn()
                }
                true
            })
        } else {
            inCallBinding.callContent.apSourceSelectionContainer.visibility = View.INVISIBLE
            // The frame can stay visible, opaque and without a click action even while the
            // selection panel is hidden.
            if (state.isShowNoSharedContentFrame()) {
                inCallBinding.callContent.noSharedContentFrame.alpha = 1.0f
                inCallBinding.callContent.noSharedContentFrame.setOnClickListener(null)
                inCallBinding.callContent.noSharedContentFrame.visibility = View.VISIBLE
            } else {
                inCallBinding.callContent.noSharedContentFrame.visibility = View.INVISIBLE
            }
        }

        inCallBinding.callContent.apStartVideo.visibility = if ((isPiPOn || !state.isShowStartVideoButtonShown())) View.GONE else View.VISIBLE

        val receiverName = inCallViewModel.receiverName
        when (state.sourceSelectionTextMode) {
            AudioPlusSourceSelectionStateProcessor.SourceSelectionTextMode.AUDIO_PLUS_OFF_RECEIVER -> inCallBinding.callContent.apSourceSelectionText.setText((if (state.isCameraDisabled()) R.string.ap_mode_off_receiver_camera_disabled else R.string.ap_mode_off_receiver))

            AudioPlusSourceSelectionStateProcessor.SourceSelectionTextMode.AUDIO_PLUS_ON_RECEIVER -> inCallBinding.callContent.apSourceSelectionText.setText(R.string.ap_mode_on_receiver)

            // When there is no receiver name, the camera-disabled text is used instead.
            AudioPlusSourceSelectionStateProcessor.SourceSelectionTextMode.AUDIO_PLUS_OFF_HELPER -> if (receiverName != null) inCallBinding.callContent.apSourceSelectionText.text = getString(R.string.ap_mode_off_helper, receiverName) else inCallBinding.callContent.apSourceSelectionText.text = getString(R.string.ap_mode_off_receiver_camera_disabled)
            AudioPlusSourceSelectionStateProcessor.SourceSelectionTextMode.AUDIO_PLUS_ON_HELPER -> if (inCallViewModel.receiverName != null) inCallBinding.callContent.apSourceSelectionText.text = Html.fromHtml(getString(R.string.ap_mode_on_helper)) else inCallBinding.callContent.apSourceSelectionText.text = getString(R.string.ap_mode_off_receiver_camera_disabled)
            else -> {}
        }
    }

    private fun updateCallQuality(hlCallQuality: HLCallQuality) {
        Timber.d("ANDRSDK-1111 callQuality changed: %s", hlCallQuality.status)
        if (hlCallQuality.status == HLCallQuality.Status.AUDIO_PLUS) {
            // Audio-plus brings no video frame, so first-frame handling is run directly, and the
            // merge dialog is closed.
            onFirstFrameReady(FirstFrameReadyEvent())
            hideHlInCallDialogFragment("merge")
            // The button always offers the opposite transition to the current quality state.
            inCallBinding.callContent.audioPlusSwitchButton.setText(R.string.retry_video_connection)
        } else {
            inCallViewModel.disabledUnstableNetworkDialog()
            inCallBinding.callContent.audioPlusSwitchButton.setText(R.string.return_to_audio_plus)
        }
    }

    private fun updateCameraIcon(isCameraFrontFacing: Boolean) {
        val drawable = ContextCompat.getDrawable(this, if (isCameraFrontFacing) R.drawable.hltheme_ic_camera_front_on else R.drawable.hltheme_ic_camera_front_off)
        inCallBinding.callContent.cameraFrontButton.setImageDrawable(drawable)
    }

    private fun updateDocSharingMode(docSharingMode: DocSharingMode) {
        // has not started doc share
        if (docSharingMode == DocSharingMode.DOC_SHARING_OFF) {
            // Passes the mode being left, since oldDocSharingMode still holds it here.
            exitDocSharingMode(oldDocSharingMode)
        } else {
            // The start notice is only for non-presenters, and only on the switch from OFF, not on
            // later NAVIGATION/MARKUP changes.
            if (oldDocSharingMode == DocSharingMode.DOC_SHARING_OFF && !inCallViewModel.isCurrentUserDocSharingPresenter) {
                inCallNotificationManager.showInCallNotification(getString(R.string.startDocShare), NotificationType.INFO)
            }
            inCallViewModel.setPhotoTransformMatrixFromGSS()
            if (docSharingMode == DocSharingMode.NAVIGATION_MODE) {
                gestureRouter.stopPanZoom()
                // Only the presenter, entering from OFF with no page yet (page 0), uploads page 1
                // to start the share.
                if (oldDocSharingMode == DocSharingMode.DOC_SHARING_OFF && inCallViewModel.isCurrentUserDocSharingPresenter && inCallViewModel.gssSessionState.docSharingCurrentPage == 0) {
                    try {
                        inCallViewModel.documentUploadPage(1, PictureManager.getInstance().getDocumentPage(1, this, pdfiumCore, inCallViewModel.pdfUri, inCallViewModel.pdfPassword))
                    } catch (e: IllegalStateException) {
                        Timber.e(e, "couldn't open file")
                        inCallViewModel.documentExit()
                    }
                }
            } else if (docSharingMode == DocSharingMode.MARKUP_MODE) {
                // Telestration is turned back on only if it was already on before this mode
                // change.
                if (isTelestrationOn) {
                    gestureRouter.enableTelestration()
                }
                if (inCallViewModel.hasCurrentDocSharingPage()) {
                    showMarkupModeMessage()
                }
            }
            update3dProcessingIcon()
        }
        // Must stay last: every check above compares against the previous mode, so saving it
        // earlier would make the from-OFF checks never match.
        oldDocSharingMode = docSharingMode
    }

    private fun updateDocSharingResource() {
        // Outside doc sharing, resource changes are ignored.
        if (inCallViewModel.isDocSharing()) {
            updateImageTypes()
            onFirstFrameReady(FirstFrameReadyEvent())
        }
    }

    /**
     * Pulls f2fViewPosition back until 4 * position + 1 <= participant count. With 5 participants
     * and position 2, 9 > 5 drops it to 1, and 5 > 5 is false, so it stays at 1. With 0
     * participants the loop runs to -1, which the clamp below turns into 0.
     */
    private fun updateF2fViewPosition() {
        val numParticipants = inCallViewModel.participants.size
        do {
            if (4 * f2fViewPosition + 1 > numParticipants) {
                f2fViewPosition--
            } else {
                break
            }
        } while (f2fViewPosition >= 0)
        if (f2fViewPosition < 0) f2fViewPosition = 0
    }

    companion object {

        private fun toggleDebugDisplayLambda(thisActivity: InCallActivity) {
            thisActivity.executeUserPreferences()
        }
    }
}
