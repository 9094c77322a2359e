package com.renvevex.lime.hlsdk.controllers

import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import androidx.annotation.RequiresApi
import com.shockwave.pdfium.PdfiumCore
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.state.DocSharingMode
import com.renvevex.libballyhooj.gss.models.state.PhotoMode
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingController
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment.InCallDialogListener
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.hlsdk.misc.ViewAnimations
import com.renvevex.lime.hlsdk.services.InCallService
import com.renvevex.lime.hlsdk.views.ParticipantLayout
import com.renvevex.lime.hlsdk.views.PhotoTouchController
import com.renvevex.lime.hlsdk.views.Tool
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import com.renvevex.lime.hlsdk.views.incallnotification.NotificationType
import java.io.IOException
import kotlin.text.Charsets
import timber.log.Timber

class InCallActivity : InCallActivityBase(), TelestrationHost, InCallDialogListener, BackPressListener,
    DocumentSharingListener, PhotoSharingListener, InCallNotificationListener, ShareOptionClickListener,
    MergeDialogOwner, TelestrationMenuClickListener, OptionsMenuListener,
    HangupListener, ScreenSharingActivity, PiPControllerListener {
    private var isShowDebugStats: Boolean = false
    private lateinit var gestureRouter: PhotoTouchController
    private var service: InCallService? = null
    private lateinit var inCallViewModel: InCallViewModel
    private lateinit var inCallNotificationManager: InCallNotificationManager
    private lateinit var pdfiumCore: PdfiumCore

    /**
     * Returns null when no document is being shared, even if the PDF view still holds a page.
     */
    private fun getCurrentPdfPage(): Int? {
        return if (inCallViewModel.isDocSharing()) {
            getInCallBinding().content.pdfView.currentPage
        } else {
            null
        }
    }

    private fun enterMarkupMode(pageNumber: Int) {
        if (inCallViewModel.isDocSharing() && inCallViewModel.isCurrentUserDocSharingPresenter()) {
            getInCallBinding().content.loadingText.setText(R.string.loading_image)
            ViewAnimations.fadeIn(mWaitingForVideos, 0)
            // Rendering the page bitmap runs off the UI thread. Each exit path re-enables the
            // markup button: the callback, the errback and the IllegalStateException catch.
            Thread(Runnable {
                val pageBitmap: Bitmap
                // The activity may start finishing, or the call may end, between scheduling and
                // running. Either case drops the request before any rendering.
                if (isFinishing) {
                    return@Runnable
                }
                if (!inCallViewModel.isActive()) {
                    return@Runnable
                }
                try {
                    // The button is disabled while the markup request is pending, so the same page
                    // cannot be submitted twice.
                    getInCallBinding().content.markupModeButton.isClickable = false
                    pageBitmap = PictureManager.getInstance()
                        .getDocumentPage(pageNumber, this@InCallActivity, pdfiumCore, inCallViewModel.getPdfUri(), inCallViewModel.getPdfPassword())
                    val deferred = inCallViewModel.documentSetMarkupMode(pageNumber, pageBitmap)
                    deferred
                        .addCallback { result ->
                            run {
                                getInCallBinding().content.markupModeButton.isClickable = true
                                // The telestration tool is not switched during a pan/zoom gesture.
                                // When no tool is current it falls back to PEN.
                                if (!gestureRouter.isPanZooming()) {
                                    setTelestrationTool(getCurrentTelestrationTool() ?: Tool.PEN)
                                }
                            }
                            true
                        }
                    deferred
                        .addErrback { failure ->
                            run {
                                getInCallBinding().content.markupModeButton.isClickable = true
                                // The button is re-enabled before the failure is rethrown, so a
                                // failed request does not leave it disabled.
                                throw failure as Exception
                            }
                        }
                    if (inCallViewModel.hasCurrentDocSharingPage()) {
                        // The service call for loading the bitmap is posted to the UI thread. It
                        // is skipped when the resource value is null.
                        runOnUiThread {
                            run {
                                val resource = inCallViewModel.getDocSharingResource().value ?: return@runOnUiThread
                                service?.loadBitmap(resource)
                            }
                        }
                    }
                } catch (e: IllegalStateException) {
                    getInCallBinding().content.markupModeButton.isClickable = true
                    Timber.e(e, "error opening file")
                    inCallViewModel.documentExit()
                }
            }).start()
        }
    }

    private fun enterNavigationMode() {
        if (inCallViewModel.isDocSharing() && inCallViewModel.isCurrentUserDocSharingPresenter()) {
            inCallViewModel.documentSetNavigationMode()
        }
    }

    private fun executeUserPreferences() {
        if (isShowDebugStats) {
            showDebugStats()
        } else {
            getInCallBinding().content.inCallStatsView.statsLayout.visibility = View.GONE
        }
    }

    private fun exitDocSharingMode(previousMode: DocSharingMode) {
        updateImageTypes()
        // No notification is shown when sharing was already off.
        if (previousMode != DocSharingMode.DOC_SHARING_OFF) {
            inCallNotificationManager.showInCallNotification(resources.getString(R.string.exitDocShare), NotificationType.INFO)
        }
        restoreUIAfterDocSharing()
    }

    /**
     * The notification depends on the previous mode and the local role. Afterwards photo mode is
     * turned off, the gesture lock is reapplied and image types are refreshed, in that order.
     */
    private fun exitPhotoMode(previousMode: PhotoMode) {
        when (previousMode) {
            PhotoMode.PHOTO_MODE_FREEZE -> {
                when (inCallViewModel.localRoleType.value) {
                    RoleType.HELPER, RoleType.OBSERVER -> {
                        inCallNotificationManager.showInCallNotification(getString(R.string.imageUnfrozenHeader), NotificationType.INFO)
                    }
                    else -> {
                    }
                }
            }
            PhotoMode.PHOTO_MODE_GHOP -> {
                when (inCallViewModel.localRoleType.value) {
                    RoleType.MANAGING_EXPERT, RoleType.OBSERVER, RoleType.HELPER -> {
                        inCallNotificationManager.showInCallNotification(resources.getString(R.string.photoModeOffHeader), NotificationType.INFO)
                    }
                    RoleType.PORTIER, RoleType.TRAVELER -> {
                        Timber.d("no action")
                    }
                    null -> {
                        Timber.e("Error finding button")
                    }
                }
            }
            else -> {
            }
        }

        togglePhotoMode(false)
        gestureRouter.applyLock()
        updateImageTypes()
    }

    private fun handleReceptionRequestedDialog(dialogFragment: InCallDialogFragment) {
        // Only a fragment that still holds a dialog is dismissed through the negative action.
        if (dialogFragment.dialog != null) {
            onDialogNegativeClick(dialogFragment)
        }
    }

    /**
     * The fragment under this tag must be an InCallDialogFragment, or the cast throws.
     */
    private fun hideHlInCallDialogFragment(fragmentTagName: String) {
        val hlDialogFragment = supportFragmentManager.findFragmentByTag(fragmentTagName)
        if (hlDialogFragment != null) {
            onDialogNegativeClick(hlDialogFragment as InCallDialogFragment)
        }
    }

    private fun isChatOpened(): Boolean {
        val chatFragment = supportFragmentManager.findFragmentByTag("ChatBoxFragment")
        // Returns false when the fragment is not added.
        return chatFragment?.isVisible ?: false
    }

    private fun isAiChatOpened(): Boolean {
        val chatFragment = supportFragmentManager.findFragmentByTag("AiChatBoxFragment")
        return chatFragment?.isVisible ?: false
    }

    private fun isDebugScreenVisible(): Boolean {
        return findViewById<View>(R.id.in_call_stats_view).visibility == View.VISIBLE
    }

    /**
     * Returns without effect once the activity is destroyed or finishing. The document is reported
     * as entered only on load when toExit is true.
     */
    private fun loadPdfView(toExit: Boolean = true, pageNumber: Int = 0) {
        if (isDestroyed || isFinishing) {
            return
        }
        val pdfView = getInCallBinding().content.pdfView
        pdfView
            .fromUri(inCallViewModel.getPdfUri())
            .scrollHandle(null)
            .defaultPage(pageNumber)
            .password(inCallViewModel.getPdfPassword())
            .onLoad { totalPages ->
                if (toExit) inCallViewModel.documentEnter(
                    totalPages
                )
            }
            .onPageChange { pageNo, totalPages ->
                inCallViewModel.updateDocSharingPageNumber(
                    pageNo + 1,
                    totalPages
                )
            }
            .spacing(4)
            .load()
    }


    /**
     * Treats the content as a PDF only when its first four bytes read as the "%PDF" header. A null
     * stream, an IOException or a read that returns fewer than four bytes all count as zero bytes
     * and give false.
     */
    private fun fileIsPdf(uri: Uri): Boolean {
        // check for commonly used magic string
        val file = ByteArray(4)
        var bytes: Int
        try {
            val fis = contentResolver.openInputStream(uri)
            bytes = fis?.read(file) ?: 0
            fis?.close()
        } catch (e: IOException) {
            bytes = 0
        }
        // Only a full four-byte read is compared, so a short or empty file never matches.
        return if (bytes == 4 && TextUtils.equals(String(file, Charsets.UTF_8), "%PDF")) {
            true
        } else {
            false
        }

    }

    private fun getPipDependentViews(): Array<View> {
        val barPrimary = getInCallBinding().content.barPrimary
        val barSecondary = getInCallBinding().content.barSecondary
        val stopScreenSharingButton = getInCallBinding().content.screenSharingBar.stopScreenSharingButton

        return arrayOf(
            barPrimary,
            barSecondary,
            stopScreenSharingButton,
            getInCallBinding().content.shareOptionsView.getShareMyCameraButton(),
            getInCallBinding().content.shareOptionsView.getMoreShareOptions()
        )
    }

    private fun getLayoutState(): ParticipantLayout.LayoutMode {
        // Zero or one remote participant gives TWO_PARTY. Two or more give MULTI_PARTY.
        val numParticipants = inCallViewModel.getRemoteParticipants().size
        var layoutState = ParticipantLayout.LayoutMode.TWO_PARTY
        if (numParticipants > 1) {
            layoutState = ParticipantLayout.LayoutMode.MULTI_PARTY
        }
        return layoutState
    }

    private fun getCameraController(): CameraControllerInterface? {
        return service?.getCameraController()
    }

    private fun getScreenSharingController(): ScreenSharingController? {
        return service?.getScreenSharingController()
    }

    /**
     * Combines the camera and microphone types to match the granted permissions. With neither
     * permission it returns -1, which is not a valid type.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    private fun getForegroundServiceType(): Int {
        val hasCamera = PermissionsUtil.checkCameraPermission(this)
        val hasAudio = PermissionsUtil.checkMicrophonePermission(this)

        return if (hasCamera) {
            if (hasAudio) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            } else {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
            }
        } else {
            if (hasAudio) {
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            } else {
                -1
            }
        }
    }

    private fun getChoosePhotoIntent(): Intent = Intent(Intent.ACTION_GET_CONTENT).apply {
        setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
    }

    private fun getTelestrationIcon(mode: Tool): Int {
        return when (mode) {
            Tool.PEN ->  R.drawable.hltheme_ic_telestration_pen_blank
            Tool.ARROW -> R.drawable.hltheme_ic_telestration_arrow_blank
            Tool.PIN -> R.drawable.hltheme_ic_telestration_2d_pin_blank
            else -> R.drawable.hltheme_ic_telestration_arrow_blank
        }
    }
}
