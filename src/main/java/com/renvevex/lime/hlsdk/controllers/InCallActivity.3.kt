package com.renvevex.lime.hlsdk.controllers

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.torvator.camera.FrozenState
import com.renvevex.libballyhooj.gss.models.state.ShareMode
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.fragments.InCallDialogListener
import com.renvevex.lime.hlsdk.misc.Util
import com.renvevex.lime.hlsdk.views.InCallViewAdapter
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import com.renvevex.lime.hlsdk.views.captions.CaptionsAdapter
import timber.log.Timber

class InCallActivity : InCallActivityBase(), TelestrationHost, InCallDialogListener,
    BackPressListener, DocumentSharingListener, PhotoSharingListener, InCallNotificationListener,
    ShareOptionClickListener, MergeDialogOwner, TelestrationMenuClickListener, OptionsMenuListener,
    HangupListener, ScreenSharingActivity, PiPControllerListener {
    private val captionsAdapter: CaptionsAdapter = CaptionsAdapter()
    private lateinit var adapter: InCallViewAdapter
    private lateinit var inCallNotificationManager: InCallNotificationManager
    private lateinit var inCallViewModel: InCallViewModel

    private var waitingAloneDialog: AlertDialog? = null
    private var timeoutWarningDialog: AlertDialog? = null

    // Watches the in-call view model and passes each new value on to the matching screen update.
    private fun observeViewModel() {
        inCallViewModel.networkBarsNumber.observe(this) {
            inCallBinding.layoutInCallScreen.cornerText.setNumberOfBars(it)
        }
        inCallViewModel.onScreenUiState.observe(this) {
            if (it != null) updateInCallOnScreenUiState(it)
        }
        inCallViewModel.shouldShowAudioPlusDialog.observe(this) {
            updateShouldShowAudioPlusDialog(it)
        }
        inCallViewModel.localRoleType.observe(this) {
            updateLocalRoleType(it)
        }
        inCallViewModel.unseenChatCount.observe(this) {
            updateUnseenChatCount(it)
        }
        inCallViewModel.unseenAiChatCount.observe(this) {
            updateUnseenAiChatCount(it)
        }
        // Called once directly, so the icon is correct before the first mic level arrives. The mic
        // level observer further down refreshes it on every value without reading the value.
        updateMuteIcon()
        inCallViewModel.callQuality.observe(this) {
            updateCallQuality(it)
        }
        inCallViewModel.audioPlusSourceSelectionUiState.observe(this) {
            updateAudioPlusSourceSelectionUiState(it)
        }
        inCallViewModel.photoMode.observe(this) {
            updatePhotoMode(it)
        }
        inCallViewModel.docSharingMode.observe(this) {
            updateDocSharingMode(it)
        }
        // Only the presence of a resource matters here. The value itself is not passed on, and
        // null is ignored.
        inCallViewModel.docSharingResource.observe(this){
            if (it != null) updateDocSharingResource()
        }
        inCallViewModel.gssResourceTransmissionState.observe(this){
            updateGssResourceTransmissionState(it)
        }
        inCallViewModel.shouldShowCancelButton.observe(this) {
            updateShouldShowCancelButton(it)
        }
        // One-shot values are reported back as handled once acted on. LiveData redelivers its
        // latest value to each new observer, so a value left in place would fire again after the
        // activity is recreated.
        inCallViewModel.notificationEventLiveData.observe(this) { notificationEvent ->
            notificationEvent?.let { event ->
                inCallNotificationManager.showInCallNotification(
                    message = event.messageString.ifEmpty { getString(event.resourceId) },
                    colorType = event.notificationColorType,
                    dismissType = event.notificationDismissType,
                    killEvent = event.notificationKillEvent
                )
                inCallViewModel.onNotificationShown()
            }
        }
        inCallViewModel.notificationKillEventLiveData.observe(this) { killEvent ->
            killEvent?.let { event ->
                inCallNotificationManager.onNotificationKillEvent(event)
                inCallViewModel.onNotificationKillEventHandled()
            }
        }

        // Only the start and top margins vary; end and bottom are always reset to 0. getDimension
        // returns pixels as a float, and toInt truncates them.
        inCallViewModel.shouldMoveRecordButton.observe(this) { shouldMove ->
            val containerParams = inCallBinding.layoutInCallScreen.inCallScreenContainer.layoutParams as ViewGroup.MarginLayoutParams
            val marginStart = resources.getDimension(R.dimen.rec_view_margin_start).toInt()
            val marginTop = if (shouldMove) {
                 resources.getDimension(R.dimen.rec_view_margin_top_moved).toInt()
            } else {
                resources.getDimension(R.dimen.rec_view_margin_top).toInt()
            }
            containerParams.setMargins(marginStart, marginTop, 0, 0)
            // The params are assigned back and a layout is requested so the new margins take
            // effect.
            inCallBinding.layoutInCallScreen.inCallScreenContainer.layoutParams = containerParams
            inCallBinding.layoutInCallScreen.inCallScreenContainer.requestLayout()
        }
        inCallViewModel.primaryActionBarUiState.observe(this) {
            updatePrimaryActionBarUiState(it)
        }
        inCallViewModel.secondaryActionBarUiState.observe(this) {
            updateSecondaryActionBarUiState(it)
        }
        inCallViewModel.screenButtonsUiState.observe(this) {
            updateScreenButtonsUiState(it)
        }
        // Runs when the requested camera state differs from the physical one, or whenever the
        // camera is frozen in any way. With no camera controller both checks compare against null,
        // so the image types are refreshed on every value.
        inCallViewModel.isCameraOnLiveData.observe(this) { isCameraOn:Boolean ->
            if(isCameraOn != getCameraController()?.isPhysicalCameraOn() || getCameraController()?.getFrozenState() != FrozenState.NOT_FROZEN){
                updateImageTypes()
            }
        }
        inCallViewModel.isSelfScreenSharing.observe(this) {
            inCallBinding.layoutInCallScreen.selfVideoViewContainer.selfScreenSharingView.visibility = if (it) View.VISIBLE else View.GONE
            // The same flag drives both the self view's visibility and the camera controller's
            // start or stop of screen sharing. Without a controller only the visibility changes.
            if(!it) getCameraController()?.onUserWantsToStopScreenShare() else getCameraController()?.onUserWantsToScreenShare()
        }
        inCallViewModel.shouldShowMergerDialogLiveData.observe(this){
            Timber.d(">>ANDRSDK-1177 shouldShowMergerDialogLiveData: %s", it)
            if(it){
                showMergeDialog()
            }else{
                dismissMergeDialog()
            }
        }
        inCallViewModel.shareKnowledgeDocument.observe(this) { uri ->
            uri?.let {
                prepareDocumentForSharing(it)
                inCallViewModel.onSharingDocumentConsumed()
            }
        }

        inCallViewModel.shareKnowledgePhoto.observe(this) { uri ->
            uri?.let {
                processSelectedImageUri(it,ShareMode.QuickKnowledge)
                inCallViewModel.onSharingPhotoConsumed()
            }
        }
        inCallViewModel.qkoAddedUid.observe(this){ uid ->
            uid?.let {
                inCallBinding.layoutInCallScreen.photoMatrixView.onQkoAdded(it)
                inCallViewModel.onQkoAddedConsumed()
            }
        }
        // Only true triggers work. A false value is ignored rather than undoing anything.
        inCallViewModel.photoMatrixUpdated.observe(this){ doUpdate ->
            if(doUpdate){
                inCallBinding.layoutInCallScreen.photoMatrixView.onPhotoTransformationMatrixUpdated()
                inCallViewModel.onPhotoTransformationMatrixUpdateConsumed()
            }
        }
        inCallViewModel.showBluetoothSwitchError.observe(this) { shouldShow ->
            if (shouldShow) {
                Util.showAlertDialog(
                    getString(R.string.bluetooth_switch_error_title),
                    getString(R.string.bluetooth_switch_error_message),
                    this
                )
                inCallViewModel.onBluetoothSwitchErrorConsumed()
            }
        }
        inCallViewModel.renderablesUpdated.observe(this){ doUpdate ->
            if(doUpdate){
                updateImageTypes()
                inCallViewModel.onRenderablesUpdateConsumed()
            }
        }
        inCallViewModel.showToastMessage.observe(this) { toastMessage ->
            toastMessage?.let {
                showToast(it)
                inCallViewModel.onToastMessageShown()
            }
        }
        inCallViewModel.showWaitingAloneDialog.observe(this) { show ->
            if (show) showWaitingAloneDialog() else waitingAloneDialog?.dismiss()
        }

        inCallViewModel.showTimeoutWarningDialog.observe(this) { timeout ->
            if (timeout != null) {
                showTimeoutWarningDialog(timeout)
            } else {
                timeoutWarningDialog?.dismiss()
                timeoutWarningDialog = null
            }
        }
        inCallViewModel.callCaptions.observe(this) { listOfTranscriptions ->
            if(listOfTranscriptions.isNotEmpty() && !isPiPOn()) {
                inCallBinding.layoutInCallScreen.captionsList.visibility = View.VISIBLE
                // The scroll to position 0 runs in the commit callback, so it happens after the
                // new list has been applied.
                captionsAdapter.submitList(listOfTranscriptions) {
                    inCallBinding.layoutInCallScreen.captionsList.scrollToPosition(0)
                }
                stopCaptionFading(fade = true)
            } else {
                inCallBinding.layoutInCallScreen.captionsList.visibility = View.GONE
                stopCaptionFading()
            }
        }
        inCallViewModel.aiChatEnabled.observe(this) { enabled ->
            updateAiChatEnabled(enabled)
        }
        // The level value is discarded; each emission just causes the mute icon to be redrawn.
        inCallViewModel.micAudioLevel.observe(this){ _ ->
            updateMuteIcon()
        }
        inCallViewModel.askMicPermission.observe(this) { askPermission ->
            if (askPermission) {
                requestMicPermission()
                inCallViewModel.onAskMicPermissionConsumed()
            }
        }
        inCallViewModel.showAudioEnabledDialog.observe(this) { show ->
            if (show) {
                showAudioEnabledDialog()
                inCallViewModel.onShowAudioEnabledDialogConsumed()
            }
        }
    }

}
