package com.renvevex.lime.hlsdk.controllers

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torvator.camera.FrozenState
import com.shockwave.pdfium.PdfiumCore
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.state.ShareMode
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.core.android_util.ExtensionUtils
import com.renvevex.lime.hlsdk.events.AnalyticsEvent
import com.renvevex.lime.hlsdk.fragments.InCallDialogListener
import com.renvevex.lime.hlsdk.message.ai.AiChatBoxFragment
import com.renvevex.lime.hlsdk.message.gss.ChatBoxFragment
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.misc.ViewAnimations
import com.renvevex.lime.hlsdk.views.PhotoTouchController
import com.renvevex.lime.hlsdk.views.RenderSurfaceView
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import java.io.IOException
import java.util.Objects
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class InCallActivity : InCallActivityBase(), TelestrationHost, InCallDialogListener, BackPressListener,
    DocumentSharingListener, PhotoSharingListener, InCallNotificationListener,
    ShareOptionClickListener, MergeDialogOwner, TelestrationMenuClickListener,
    OptionsMenuListener, HangupListener, ScreenSharingActivity, PiPControllerListener {
    private lateinit var pdfiumCore: PdfiumCore

    private var renderSurface: RenderSurfaceView? = null
    private lateinit var inCallViewModel: InCallViewModel
    private lateinit var photoUri: Uri
    /**
     * Holds the SystemClock.elapsedRealtime value of the latest undo, or 0 before the first one.
     */
    private var lastUndoTime: Long = 0
    private lateinit var gestureRouter: PhotoTouchController

    private fun onButtonCameraToggleSelected() {
        inCallViewModel.userToggledCamera()
    }

    private fun onButtonCameraSwapSelected() {
        AnalyticsEventPoster.postAnalyticsEvent("SwitchCamera", null, EventBus.getDefault())
        onCameraSwap()
    }

    private fun onButtonMergeToggleSelected() {
        val controller: CameraControllerInterface? = getCameraController()
        if (controller != null) {
            controller.onMergeDialogRequested()
        }
        // The view model toggle runs whether or not a camera controller exists.
        inCallViewModel.userToggledMerge()
    }

    private fun onAiChatButtonSelected() {
        showSecondaryFragment(
            AiChatBoxFragment.newInstance(inCallViewModel.localParticipant.userId as String), "AiChatBoxFragment"
        )
    }

    private fun onChatButtonSelected() {
        showSecondaryFragment(
            ChatBoxFragment.newInstance(inCallViewModel.localParticipant.userId as String), "ChatBoxFragment"
        )
    }

    private fun onCameraSwap() {
        val controller: CameraControllerInterface? = getCameraController()
        if (controller != null) {
            controller.onCameraSwap()
        }
        // The zoom is reset even when no camera controller is available.
        inCallViewModel.resetCameraZoom()
    }

    private fun onParticipantMenuSelected() {
        Timber.d("onParticipantMenu Selected")
        showSecondaryFragment(ParticipantsFragment(), "Participants")
    }

    private fun onShareMenuSelected() {
        Timber.d("onShareMenuSelected")
        ShareDialogFragment().show(supportFragmentManager, "share")
        inCallBinding.callControls.shareButton.setSelected(true)
    }

    private fun onMainMenuSelected() {
        Timber.d("onMainMenuSelected")
        OptionsDialogFragment(this, isDebugScreenVisible).show(supportFragmentManager, "option_menu")
        inCallBinding.callControls.mainMenuButton.setSelected(true)
        AnalyticsEventPoster.postAnalyticsEvent("HamburgerMenu", null, EventBus.getDefault())
    }

    private fun onTelestrationUndo() {
        // Pending photo touch input is cleared before the undo, so a half-drawn stroke is not kept
        // after it.
        gestureRouter.clearPhotoTouch()
        inCallViewModel.onUndoTelestrationPressed()
        EventBus.getDefault().post(AnalyticsEvent("UndoTelestration"))
        // elapsedRealtime is monotonic, so the recorded time is not affected by wall-clock
        // changes. A value of 0 means no undo has happened yet.
        lastUndoTime = SystemClock.elapsedRealtime()
    }

    private fun onTelestrationQuickKnowledgeListener() {
        AnalyticsEventPoster.postAnalyticsEvent("quick_knowledge", null, EventBus.getDefault())
        inCallViewModel.selectQuickKnowledgeOverlay()
    }

    private fun onTelestrationEditQuickKnowledgeListener() {
        inCallViewModel.configureSelectQKO()
        inCallViewModel.updateTelestrationMenu()
    }

    private fun onDocumentSharing() {
        Timber.d("onDocumentSharing")
        selectDocument()
    }

    private fun onHangupMenuSelected() {
        HLClient.hlGaldrClient.sendUserLogEvent(LogLevel.INFO, "user touched hang up in call")
        HangupDialogFragment(this).show(supportFragmentManager, "endcall_tag")
        inCallBinding.callControls.hangupButton.setSelected(true)
    }

    private fun onTelestrationMenuSelected(anchor: View) {
        Timber.d("onTelestrationMenuSelected")
        inCallViewModel.annotationOptionSelectedMenu = MenuSelectedOption.TELESTRATION_TOOL
        inCallViewModel.showTelestrationMenu()
        inCallBinding.callControls.telestrationButton.setSelected(true)
    }

    private fun onMute(view: View) {
        AnalyticsEventPoster.postAnalyticsEvent("MicOnOff", null, EventBus.getDefault())
        // The checks run in order: audio enabled, then mic permission, then other active calls.
        // Each one that fails stops here, so toggleMic runs only when all three pass.
        if (!inCallViewModel.isMicMenuActive) {
            val ac: Activity = this
            val alertDialog: AlertDialog =
                MaterialAlertDialogBuilder(this).setTitle(R.string.warning_enable_audio_message_title)
                    .setMessage(R.string.warning_enable_audio_message)
                    .setPositiveButton(
                        R.string.warning_enable_audio_enable_button
                    ) { x: DialogInterface?, _: Int ->
                        inCallViewModel.enableAudio()
                        // The dialog only enables audio. The mic is not toggled until the user
                        // taps again.
                        x!!.dismiss()
                    }.setNegativeButton(
                        R.string.share_button_cancel
                    ) { x: DialogInterface?, _: Int -> x!!.dismiss() }.create()
            // The button is recolored in the show listener because AlertDialog creates its buttons
            // only when the dialog is shown.
            alertDialog.setOnShowListener { dialogInterface: DialogInterface? ->
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(ac, R.color.in_call_notification_alert))
            }
            alertDialog.show()
            return
        }
        val checkMicPermission: Boolean = PermissionsUtil.checkMicrophonePermission(this)
        if (!checkMicPermission) {
            requestMicPermission()
            return
        }
        if (inCallViewModel.shouldShowActiveCallNotification()) {
            showToast(R.string.disconnect_other_calls, appNameRepository.appName)
            return
        }
        inCallViewModel.toggleMic()
    }

    private fun onFreeze() {
        val isFrozen: Boolean = inCallViewModel.isFrozen
        // A receiver toggles the freeze unless the camera is in the middle of freezing
        if (inCallViewModel.localRoleType.value === RoleType.RECEIVER &&
            getCameraController()?.frozenState !== FrozenState.FREEZING
        ) {
            inCallViewModel.freezeField(!isFrozen)
            return
        }
        if (inCallViewModel.localRoleType.value === RoleType.HELPER) {
            inCallViewModel.freezeField(!isFrozen)
            return
        }
        if (inCallViewModel.localRoleType.value === RoleType.FACE_TO_FACE) {
            // A face-to-face user locks the photo touch instead of freezing the field.
            gestureRouter.applyLock()
            return
        }
        //All else, default behavior
        inCallViewModel.freezeField(!isFrozen)
    }

    private fun onScreenCapture() {
        AnalyticsEventPoster.postAnalyticsEvent("screen_capture", null, EventBus.getDefault())
        performScreenCapture()
    }

    private fun performScreenCapture() {
        val renderSurface = this.renderSurface
        if (renderSurface != null) {
            // Block repeated captures until the flash animation is over
            inCallBinding.callControls.screenCaptureButton.setClickable(false)
            val listener = object : ViewAnimations.ViewAnimatorListenerAdapter() {
                override fun onAnimationCancel(view: View) {
                    inCallBinding.callControls.screenCaptureButton.setClickable(true)
                }

                override fun onAnimationEnd(view: View) {
                    inCallBinding.callControls.screenCaptureButton.setClickable(true)
                }
            }
            ViewAnimations.animate(inCallBinding.callControls.screenCaptureFlash, 100, 0) { it.setListener(listener) }
            val player = MediaPlayer.create(this, R.raw.screen_capture_shutter)
            // The player releases itself once the shutter sound finishes, so nothing else has to
            // keep a reference.
            player.setOnCompletionListener { player.release() }
            player.start()
            renderSurface.requestScreenshot()
        }
    }

    private fun processSelectedImageUri(data: Uri?, mode: ShareMode) {
        // The current share mode is left before loading, so it ends even if loading fails.
        inCallViewModel.exitFromCurrentShareMode()
        var fullBitmap: Bitmap? = null
        try {
            val photoData: Uri
            //Handle nullable input data
            if (mode === ShareMode.LibraryPhoto || mode === ShareMode.QuickKnowledge) {
                if (data != null) {
                    photoData = data
                    photoUri = data
                } else {
                    throw IllegalArgumentException("Data is null, but shouldn't be")
                }
            } else {
                photoData = photoUri
            }

            // Load the bitmap from the photo uri
            val mimeType: String = ExtensionUtils.getImageMimeType(this, photoData)!!
            fullBitmap = createBitmapFromUri(photoData, mimeType)
            // If this step throws, fullBitmap keeps the bitmap loaded above, without the white
            // background.
            fullBitmap = applyWhiteBackgroundIfNeeded(fullBitmap, mimeType)
        } catch (e: Exception) {
            Timber.e(e, "Error loading image resource: %s", e.message)
            showToast(R.string.ERROR_LOADING_RESOURCE)
            inCallViewModel.exitPhotoMode()
        }

        // This runs after a failure too, with null or whatever bitmap was loaded before the
        // failure.
        startGHoP(fullBitmap, mode)
    }

    /**
     * Returns false only on IOException. A null uri or a null descriptor throws
     * NullPointerException, which is not caught here.
     */
    private fun passwordUnlocksPdf(pdfUri: Uri?, pdfPassword: String?): Boolean {
        try {
            val inputFileDescriptor: ParcelFileDescriptor? =
                contentResolver.openFileDescriptor(pdfUri!!, "r")
            Objects.requireNonNull(inputFileDescriptor)
            pdfiumCore.newDocument(inputFileDescriptor, pdfPassword)
        } catch (e: IOException) {
            return false
        }

        return true
    }
}
