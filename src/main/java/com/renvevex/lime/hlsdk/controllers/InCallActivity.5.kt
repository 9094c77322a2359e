package com.renvevex.lime.hlsdk.controllers

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.provider.MediaStore
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.app.ActivityCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.state.DocSharingMode
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment.InCallDialogListener
import com.renvevex.lime.hlsdk.misc.DraggableTouchListener
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.views.PhotoTouchController
import com.renvevex.lime.hlsdk.views.RenderSurfaceView
import com.renvevex.lime.hlsdk.views.Tool
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import com.renvevex.lime.hlsdk.views.captions.CaptionAdapter
import kotlin.math.max
import kotlin.math.min
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class InCallActivity : InCallActivityBase(),
    TelestrationHost,
    InCallDialogListener,
    BackPressListener,
    DocumentSharingListener,
    PhotoSharingListener,
    InCallNotificationListener,
    ShareOptionClickListener,
    MergeDialogOwner,
    TelestrationMenuClickListener,
    OptionsMenuListener,
    HangupListener,
    ScreenSharingActivity,
    PiPControllerListener {
    private var registeredToEventBus = false
    private var isTelestrationOn = false
    private var pdfPasswordDialog: AlertDialog? = null

    private var renderSurface: RenderSurfaceView? = null
    private lateinit var gestureRouter: PhotoTouchController

    private lateinit var inCallViewModel: InCallViewModel
    private val captionsAdapter: CaptionAdapter = CaptionAdapter()

    private var oldDocSharingMode = DocSharingMode.DOC_SHARING_OFF

    private var f2fViewPosition = 0

    /**
     * May be called off the main thread, so the dialog is built and shown inside runOnUiThread.
     */
    private fun promptForDocumentPassword() = runOnUiThread {
        val builder = MaterialAlertDialogBuilder(this@InCallActivity)
        builder.setTitle(
            getText(R.string.DOCUMENT_PASSWORD_PROMPT)
        )
        val input = AppCompatEditText(this)
        input.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
        input.transformationMethod = PasswordTransformationMethod.getInstance()
        input.imeOptions = 0x10000000
        builder.setView(input)
        // A null listener here is replaced after show(), so a wrong password does not auto-dismiss
        // the dialog.
        builder.setPositiveButton(android.R.string.ok, null)
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }

        pdfPasswordDialog = builder.create()
        pdfPasswordDialog?.let { dialog ->
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            // show() must come before getButton(), which returns null until the dialog is shown.
            dialog.show()
            input.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    inCallViewModel.pdfPassword = input.text.toString()
                    when {
                        // On the Done key, a null pdfUri skips the check and sharing starts with
                        // whatever was typed.
                        inCallViewModel.pdfUri != null && !passwordUnlocksPdf(
                            inCallViewModel.pdfUri, inCallViewModel.pdfPassword
                        ) -> {
                            showToast(R.string.INCORRECT_PASSWORD)
                            // A wrong password clears the field and leaves the dialog open for
                            // another try.
                            input.setText("")
                        }
                        else -> {
                            dialog.dismiss()
                            startDocumentSharing()
                        }
                    }
                    // True consumes the Done action; other IME actions return false and keep their
                    // default handling.
                    true
                } else {
                    false
                }
            }
            // Same check as the Done key, but pdfUri is passed to passwordUnlocksPdf even when
            // null.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                inCallViewModel.pdfPassword = input.text.toString()
                when {
                    !passwordUnlocksPdf(
                        inCallViewModel.pdfUri, inCallViewModel.pdfPassword
                    ) -> {
                        showToast(R.string.INCORRECT_PASSWORD)
                        input.setText("")
                    }
                    else -> {
                        dialog.dismiss()
                        startDocumentSharing()
                    }
                }
            }
        }
    }

    /**
     * Pushes the current LiveData values into the views; any value still null is skipped.
     */
    private fun rebindUi() {
        inCallViewModel.onScreenUiState.value?.let { updateInCallOnScreenUiState(it) }
        inCallViewModel.shouldShowAudioPlusDialog.value?.let { updateShouldShowAudioPlusDialog(it) }
        inCallViewModel.localRoleType.value?.let { updateLocalRoleType(it) }
        inCallViewModel.unseenChatCount.value?.let { updateUnseenChatCount(it) }
        inCallViewModel.unseenAiChatCount.value?.let { updateUnseenAiChatCount(it) }
        updateMuteIcon()
        inCallViewModel.callQuality.value?.let { updateCallQuality(it) }
        inCallViewModel.audioPlusSourceSelectionUiState.value?.let {
            updateAudioPlusSourceSelectionUiState(it)
        }
        inCallViewModel.photoMode.value?.let { updatePhotoMode(it) }
        inCallViewModel.docSharingMode.value?.let {
            // The mode is reapplied only when it differs from oldDocSharingMode.
            if (it != oldDocSharingMode) {
                updateDocSharingMode(it)
            }
        }
        if (inCallViewModel.docSharingResource.value != null) {
            updateDocSharingResource()
        }
        inCallViewModel.gssResourceTransmissionState.value?.let { updateGssResourceTransmissionState(it) }
        // A null value counts as false and hides the cancel button.
        updateShouldShowCancelButton(inCallViewModel.shouldShowCancelButton.value == true)
        inCallViewModel.primaryActionBarUiState.value?.let { updatePrimaryActionBarUiState(it) }
        inCallViewModel.secondaryActionBarUiState.value?.let { updateSecondaryActionBarUiState(it) }
        inCallViewModel.screenButtonsUiState.value?.let { updateScreenButtonsUiState(it) }

        val screenSharingView: View = getInCallBinding().content.screenSharingOverlay.selfScreenSharingView
        if (inCallViewModel.isSelfScreenSharing.value == true) {
            screenSharingView.visibility = View.VISIBLE
        } else {
            screenSharingView.visibility = View.GONE
        }
        getInCallBinding().content.captionsList.adapter = captionsAdapter
    }

    private fun registerToEventBus() {
        // The flag keeps this subscriber from being registered twice, which EventBus rejects with
        // an exception.
        if (!registeredToEventBus) {
            EventBus.getDefault().register(this)
            registeredToEventBus = true
        }
    }

    private fun requestMicPermission() {
        if (!PermissionsUtil.checkMicrophonePermission(this)) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.RECORD_AUDIO), 6
            )
        }
    }

    private fun restoreUIAfterDocSharing() {
        // isTelestrationOn holds the pan-zoom state saved in setTelestrationTool. If it no longer
        // matches, the current tool is sent to the view model again.
        if (isTelestrationOn != gestureRouter.isPanZooming) {
            inCallViewModel.setTelestrationTool(gestureRouter.tool)
        }
    }

    // Document sharing
    private fun selectDocument() {
        // From Android Q on, the picker opens without storage permission. Older versions request
        // the permission instead of opening the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            PermissionsUtil.checkStoragePermissions(this)
        ) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "application/pdf"
            )
            startActivityForResult(intent, 101)
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1
            )
        }
    }

    private fun setF2fViewPosition(f2fViewPosition: Int) {
        // Clamps to 0..2, so 5 becomes 2 and -1 becomes 0, before the view and render frame are
        // updated.
        this.f2fViewPosition = max(min(f2fViewPosition, 2), 0)
        updateF2fViewPosition()
        updateRenderFrame()
    }

    private fun setTelestrationTool(telestrationTool: Tool) {
        // Saves the pan-zoom state before the tool changes, for restoreUIAfterDocSharing.
        isTelestrationOn = gestureRouter.isPanZooming
        if (inCallViewModel.inNavigationMode()) {
            // Passes currentPage plus one, so page 0 of pdfView is sent as 1.
            enterMarkupMode(getInCallBinding().content.pdfView.currentPage + 1)
        }
        inCallViewModel.setTelestrationTool(telestrationTool)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchListener() {
        // An existing controller is reinitialized rather than replaced, and the same instance is
        // handed to the view model.
        if (::gestureRouter.isInitialized) {
            gestureRouter.reinitialize(this)
        } else {
            gestureRouter = PhotoTouchController(this)
        }
        inCallViewModel.setGestureRouter(gestureRouter)
        setTouchListener { _: View?, event: MotionEvent ->
            if (inCallViewModel.localRoleType.value == RoleType.FACE_TO_FACE) return@setTouchListener false
            if (inCallViewModel.optionSelectedMenu == MenuSelectedOption.EDIT_QKO) return@setTouchListener false
            if (inCallViewModel.isSelfScreenSharing.value == true) return@setTouchListener false
            val rect = if (renderSurface != null) renderSurface?.rendererRect else null
            // With no renderer rect the event is logged and consumed, so it never reaches
            // gestureRouter.
            if (rect == null) {
                Timber.e("On touch event while rendererRect is null")
                return@setTouchListener true
            }
            gestureRouter.handleTouch(event, rect)
            true
        }
        getInCallBinding().content.captionsList.setOnTouchListener(
            DraggableTouchListener(
                getInCallBinding().content.captionsList,
                object : DraggableTouchListener.DragListener {
                    override fun onDragStart(v: View) {
                        stopCaptionFading()
                    }

                    override fun onDrag(v: View) {
                        stopCaptionFading()
                    }

                    override fun onDragEnd(v: View) {
                        stopCaptionFading(true)
                    }
                })
        )
    }
}
