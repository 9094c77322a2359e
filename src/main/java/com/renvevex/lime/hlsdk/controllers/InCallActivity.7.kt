package com.renvevex.lime.hlsdk.controllers

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION_CODES
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.state.DocSharingMode
import com.renvevex.libballyhooj.gss.models.state.ShareMode
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.dialogs.LiveCaptionsDialogFragment
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment
import com.renvevex.lime.hlsdk.misc.ForegroundNotificationHelper
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.hlsdk.misc.extensions.show
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallStatsReport
import com.renvevex.lime.hlsdk.services.InCallService
import com.renvevex.lime.hlsdk.views.PhotoTouchController
import com.renvevex.lime.hlsdk.views.InCallViewAdapter
import com.renvevex.lime.hlsdk.views.Tool
import com.renvevex.lime.hlsdk.views.TelestrationColor
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import com.renvevex.lime.hlsdk.views.incallnotification.NotificationType

import timber.log.Timber

class InCallActivity : InCallActivityBase(),
    TelestrationHost,
    InCallDialogFragment.InCallDialogListener,
    BackPressListener,
    DocumentSharingListener,
    PhotoSharingListener,
    InCallNotificationListener,
    ShareOptionClickListener,
    MergeDialogOwner, TelestrationMenuClickListener, OptionsMenuListener,
    HangupListener, ScreenSharingActivity, PiPControllerListener {

    private lateinit var adapter: InCallViewAdapter
    private lateinit var gestureRouter: PhotoTouchController
    private var inCallActionTelestrationMenu: InCallActionsForTelestrationMenu? = null
    private lateinit var inCallNotificationManager: InCallNotificationManager
    private lateinit var inCallViewModel: InCallViewModel
    private lateinit var photoUri: Uri
    private var service: InCallService? = null
    private var timeoutWarningDialog: AlertDialog? = null
    private var toast: Toast? = null
    private var waitingAloneDialog: AlertDialog? = null

    private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())

    private lateinit var captionFadeAwayRunnable: Runnable

    private fun showAudioEnabledDialog() {
        MaterialAlertDialogBuilder(this).setMessage(R.string.warning_audio_enabled_event_message)
            .setPositiveButton(android.R.string.ok) { di: DialogInterface, _: Int ->
                if (inCallViewModel.isMicMuted) {
                    onMute(null)
                }
                di.dismiss()
            }
            .create()
            .show()
    }

    private fun showDebugStats() {
        Timber.d("andrsdk-161 display on")
        getInCallBinding().c.U.a.visibility = View.VISIBLE
        inCallViewModel.getDebugStatsLiveData().observe(this) { list ->
            if (list == null) return@observe
            val call0: CallStatsReport? = list[0]
            val stats = mutableListOf<String>()
            // Null reports are skipped, and the lines of all other reports are joined into one
            // list. The list adapter is replaced on every emission.
            for (callStat in list) {
                callStat?.let {
                    stats.addAll(it.toLines())
                }
            }
            val adapter = ArrayAdapter(
                applicationContext, android.R.layout.simple_list_item_1, stats
            )
            getInCallBinding().c.U.b.adapter = adapter
            Timber.d("ANDRSDK-1212 DebugStats resolution: %s", call0?.resolution ?: "null")
        }
    }

    private fun showEndCallForAllDialog() {
        val dialog = InCallDialogFragment.newAlertWithCancelInstance(
            null, getString(R.string.end_call_for_all_message)
        )!!
        showHlInCallDialogFragment(dialog, "remove_all_participant_tag")
    }

    private fun showHlInCallDialogFragment(
        dialog: InCallDialogFragment,
        tag: String,
        dismissExisting: Boolean = false
    ) {
        // With dismissExisting, a dialog under the same tag is removed first so repeated calls
        // don't stack copies.
        if (dismissExisting) {
            dismissDialogByTag(tag)
        }
        dialog.show(supportFragmentManager, tag)
    }

    private fun showLiveCaptionsMenu() {
        val dialog = LiveCaptionsDialogFragment()
        val tag = "LiveCaptions"
        dialog.show(supportFragmentManager, tag)
        getInCallBinding().c.y.isSelected = true
    }

    private fun showMarkupModeMessage() {
        // The drawing prompt appears only while sharing a document in markup mode.
        if (inCallViewModel.isDocSharing) {
            if (inCallViewModel.getDocSharingMode().value == DocSharingMode.MARKUP_MODE) {
                inCallNotificationManager.showInCallNotification(
                    getString(R.string.YOU_CAN_DRAW_DOCUMENT_MODE),
                    NotificationType.PROMPT
                )
            }
        }
    }

    private fun showMergeDialog() {
        Timber.d(">>ANDRSDK-1177 showGiverCameraControlHint")
        // The "merge" tag check keeps repeated taps from opening a second dialog.
        if (supportFragmentManager.findFragmentByTag("merge") == null) {
            getInCallBinding().c.A.isSelected = true
            MergeDialogFragment().show(supportFragmentManager, "merge")
        }
    }

    private fun showSecondaryFragment(fragment: Fragment, tag: String) {
        val fragmentManager = supportFragmentManager
        val settingsFragmentContainerId = R.id.settings_fragment_container

        val fragmentInContainer = fragmentManager.findFragmentById(settingsFragmentContainerId)

        // Asking again for the fragment already in the container toggles it off by popping the
        // whole back stack. Otherwise it replaces the container content and goes on the back
        // stack, so Back removes it.
        if (fragmentInContainer?.tag == tag) {
            fragmentManager.popBackStackImmediate(
                null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            val settingsFragmentContainer = this.getInCallBinding().e
            settingsFragmentContainer.show()

            val transaction = fragmentManager.beginTransaction()
                .replace(settingsFragmentContainerId, fragment, tag)

            transaction.addToBackStack(null)

            transaction.commit()
        }
    }

    private fun showTelestrationMenu() {
        // Any open telestration menu is closed before a new one is built.
        inCallActionTelestrationMenu?.closeCurrent()
        val popUpView = getInCallBinding().c.a
        val color = gestureRouter.photoModel
        val parsedColor = Color.parseColor(color?.hexValue)
        // Falls back to PEN when no tool is set.
        val currentTool = gestureRouter.photoView ?: Tool.PEN
        val secondaryUiState =
            inCallViewModel.getSecondaryActionBarUiState().value
        // The QKO option is offered only when its secondary action bar button is shown; a missing
        // UI state counts as off.
        val isQkoEnabled = secondaryUiState?.qkoButtonUiState?.isShown ?: false
        val menu = TelestrationMenuPopUp(
            popUpView,
            startColor = parsedColor,
            startTool = currentTool,
            isQkoEnabled)
        menu.setListener(this)
        // Posted so the wrapper view is laid out before the popup anchors to it. The menu field is
        // assigned only once it is shown.
        getInCallBinding().c.w0.post {
            val telestrationMenuWrapper = getInCallBinding().c.w0
            menu.showPopupWindow(telestrationMenuWrapper)
            inCallActionTelestrationMenu = menu
        }
    }

    private fun showTimeoutWarningDialog(timeoutInSeconds: Int) {
        // Only one timeout dialog is built; later calls just refresh the seconds in its message.
        // Any visible waiting-alone dialog is dismissed first so the two don't stack.
        if (timeoutWarningDialog == null) {
            if (waitingAloneDialog?.isShowing == true) {
                waitingAloneDialog?.dismiss()
            }
            timeoutWarningDialog = MaterialAlertDialogBuilder(this)
                .setTitle(R.string.waiting_alone_time_out_title)
                .setMessage(getString(R.string.waiting_alone_time_out_message, timeoutInSeconds))
                .setCancelable(false)
                .setPositiveButton(R.string.waiting_alone_time_out_extend) { _, _ ->
                    inCallViewModel.extendSession()
                }
                .setNegativeButton(R.string.hangup_menu_leave_call) { _, _ ->
                    onLeaveCall()
                }
                .create()
            timeoutWarningDialog?.show()
        } else {
            timeoutWarningDialog?.setMessage(getString(R.string.waiting_alone_time_out_message, timeoutInSeconds))
        }
    }

    private fun showToast(@StringRes messageId: Int, args: String? = null) {
        // Cancelling the previous toast makes a new message replace it instead of queueing behind
        // it. Nothing is shown while the activity is finishing.
        toast?.cancel()
        if (!isFinishing) {
            val formattedMessage =
                if (args != null) getString(messageId, args) else getString(messageId)
            toast = Toast.makeText(this, formattedMessage, Toast.LENGTH_LONG)
            toast?.show()
        }
    }


    private fun showWaitingAloneDialog() {
        // Built once and reused; each call shows the same instance again.
        if (waitingAloneDialog == null) {
            waitingAloneDialog = MaterialAlertDialogBuilder(this)
                .setMessage("Waiting for someone to join the call")
                .setPositiveButton(R.string.hangup_menu_leave_call) { _, _ ->
                    onLeaveCall()
                }
                .setNegativeButton(R.string.minimize_call) { _, _ ->
                    onMinimizeCall()
                }
                .setNeutralButton(R.string.waiting_alone_dialog_dismiss) { _, _ ->
                    inCallViewModel.onWaitingAloneDialogDismissed()
                }
                .create()
        }
        waitingAloneDialog?.show()
    }

    private fun startDocumentSharing() {
        // The PDF view loads only when documentExit's callback runs, not at once.
        inCallViewModel.documentExit().addCallback {
            Timber.d("andrsdk-136 start doc sharing")
            loadPdfView()
            true
        }
    }

    private fun startGHoP(bitmap: Bitmap?, sharingType: ShareMode) {
        // Without a bitmap, photo mode is exited and an error alert is shown instead of uploading.
        if (bitmap != null) {
            inCallViewModel.uploadResourceForGHoP(
                title = "Give Help on Photo",
                frameData = bitmap,
                targetShareMode = sharingType)
        } else {
            inCallViewModel.exitPhotoMode()
            alertDialog(
                R.string.ALERT_ERROR_HEADING,
                R.string.image_not_found,
                "image_not_found")
        }
    }


    private fun startInCallServiceForeground() {
        // From Android R the foreground service type is passed explicitly, and a type of 0 or less
        // means the service is not moved to the foreground at all. Older versions use the overload
        // without a type. startForeground needs a non-zero notification id, hence 4.
        if (Build.VERSION.SDK_INT >= VERSION_CODES.R) {
            val serviceType = getForegroundServiceType()
            if (serviceType > 0) {
                service?.startForeground(
                    4,
                    ForegroundNotificationHelper.buildNotification(this, appNameRepository.getAppName()),
                    serviceType)
            }
        } else {
            service?.startForeground(
                4,
                ForegroundNotificationHelper.buildNotification(this, appNameRepository.getAppName()))
        }
    }


    private fun stopCaptionFading(scheduleFade: Boolean = false) {
        // Any pending fade is always removed first, so at most one is queued. With scheduleFade
        // the fade runs 5000 ms after this call, which restarts the countdown.
        mainThreadHandler.removeCallbacks(captionFadeAwayRunnable)
        if (scheduleFade) {
            mainThreadHandler.postDelayed(captionFadeAwayRunnable, 5000)
        }
    }

    private var hasSetDefaultColor = false
    private fun switchDefaultColor(roleType: RoleType) {
        // The default tool and colour are applied at most once. FACE_TO_FACE and SOURCE_PREVIEW
        // return before the flag is set, so a later call with another role can still apply them.
        // Other unlisted roles set the flag without attaching anything.
        if (!hasSetDefaultColor) {
            when(roleType) {
                RoleType.HELPER -> gestureRouter.attachPhotoViewAndModel(Tool.PEN, TelestrationColor.YELLOW)
                RoleType.RECEIVER -> gestureRouter.attachPhotoViewAndModel(Tool.PEN, TelestrationColor.RED)
                RoleType.OBSERVER -> gestureRouter.attachPhotoViewAndModel(Tool.PEN, TelestrationColor.BLUE)
                RoleType.FACE_TO_FACE -> {
                    return
                }
                RoleType.SOURCE_PREVIEW -> {
                    return
                }
                else -> Unit
            }
            hasSetDefaultColor = true
        }
    }

    private fun takePhoto() {
        if (PermissionsUtil.checkCameraPermission(this)) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val file = PictureManager.getInstance().createTmpImageFile(this)
            setPhotoUri(file)
            val photoURI = photoUri
            // Stops before launching the camera when photoUri is the Uri.EMPTY instance. The check
            // is by identity, so only that shared constant stops it, not any other empty Uri.
            if (photoURI === Uri.EMPTY) {
                return
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            val resInfoList = packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // Read and write access to the output Uri is granted to every activity that can handle
            // the capture intent, because the camera app writes the photo into it.
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                grantUriPermission(
                    packageName,
                    photoURI,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
            try {
                // The photo flag is set before launching. If no camera app exists, the catch calls
                // onEndTakingGhopPhoto so the start and end calls stay paired.
                inCallViewModel.onStartTakingGhopPhoto()
                // 300 is the request code the activity result callback receives for this capture.
                startActivityForResult(intent, 300)
            } catch (ignored: ActivityNotFoundException) {
                Timber.e(ignored, "No camera app installed")
                inCallViewModel.onEndTakingGhopPhoto()
            }
        } else {
            // Without camera permission this call only asks for it, with request code 3; no photo
            // is taken here.
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.CAMERA),
                3
            )
        }
    }

}
