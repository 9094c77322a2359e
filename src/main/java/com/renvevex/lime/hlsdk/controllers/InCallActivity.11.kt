package com.renvevex.lime.hlsdk.controllers

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.libballyhooj.gss.models.state.ShareMode
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.databinding.InCallBinding
import com.renvevex.lime.hlsdk.events.AnalyticsEvent
import com.renvevex.lime.hlsdk.events.TelestrationClearedEvent
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.hlsdk.misc.extensions.show
import com.renvevex.lime.hlsdk.models.gss.CallEndReason
import com.renvevex.lime.hlsdk.models.gss.events.CallDidFreezeTaskFieldEvent
import com.renvevex.lime.hlsdk.models.gss.events.CallFinishedEvent
import com.renvevex.lime.hlsdk.models.gss.events.CallWantsToFreezeLocalFieldEvent
import com.renvevex.lime.hlsdk.models.renderer.events.CameraOnOffEvent
import com.renvevex.lime.hlsdk.views.PhotoTouchController
import com.renvevex.lime.hlsdk.views.RenderSurfaceView
import com.renvevex.lime.hlsdk.views.TelestrationColor
import com.renvevex.lime.hlsdk.views.Tool
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import com.renvevex.lime.hlsdk.views.incallnotification.NotificationType
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class InCallActivity : InCallActivityBase(),
    TelestrationHost,
    InCallDialogFragment.InCallDialogListener,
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
    private lateinit var gestureRouter: PhotoTouchController

    private lateinit var inCallNotificationManager: InCallNotificationManager

    private lateinit var inCallViewModel: InCallViewModel

    private var renderSurface: RenderSurfaceView? = null

    private var inCallActionTelestrationMenu: InCallActionsForTelestrationMenu? = null

    /**
     * Main thread handler to post runnables that should run on the UI thread
     * to the main loop and allow them to have UI access.
     */
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // Request 300 always ends the photo-taking state, before the active-call check and
        // whatever the result code, so that state is cleared even if the call has already ended.
        if (requestCode == 300) {
            inCallViewModel.onEndTakingGhopPhoto()
        }

        // Once the call has ended, every other result is logged and dropped, including a
        // successful pick or capture.
        if (!inCallViewModel.isActive()) {
            Timber.d("cannot process activity result for request $requestCode, result $resultCode, data $intent - call has ended")
            return
        }

        // The screen-mirror response goes to the camera controller whatever the result code,
        // including a cancelled one.
        if (requestCode == 1984) {
            val cameraController = cameraController
            cameraController?.processScreenMirrorResponse(this, requestCode, resultCode, intent)
        }

        if (resultCode == Activity.RESULT_OK) {
            // the request was a success; this case is only
            // handled for:
            // - choosing an existing image (100)
            // - choosing an existing document (101)
            // - the result returned after the camera app just took a picture (300)
            when (requestCode) {
                100 -> processSelectedImageUri(
                    intent?.data,
                    ShareMode.LibraryPhoto
                )

                // A document result with no data URI throws, and the catch only logs it, so
                // nothing is shared and the activity stays up.
                101 -> try {
                    prepareDocumentForSharing(
                        intent?.data ?: throw NullPointerException("Data is null, but shouldn't be")
                    )
                } catch (e: Exception) {
                    Timber.e(e)
                }

                300 -> processSelectedImageUri(
                    intent?.data,
                    ShareMode.CapturePhoto
                )
            }
        }
    }

    @Subscribe
    fun onAllTelestrationCleared(event: TelestrationClearedEvent?) {
        // Default subscribers are called on the posting thread, so the lock release is posted to
        // the main looper.
        mainThreadHandler.post { gestureRouter.releaseGssLock() }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onApChooseDocument(view: View?) {
        selectDocument()
    }

    @Suppress("UNUSED_PARAMETER")
    fun onApChoosePhoto(view: View?) {
        chooseExistingImage(this)
    }

    @Suppress("UNUSED_PARAMETER")
    fun onApStartVideo(view: View?) {
        if (PermissionsUtil.checkCameraPermission(this)) {
            inCallViewModel.userToggledCamera()
        } else {
            // The camera is toggled only when permission is already held. Otherwise only the
            // permission request is made, with request code 9.
            ActivityCompat.requestPermissions(this, arrayOf("android.permission.CAMERA"), 9)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun onApTakePhoto(view: View?) {
        takePhoto()
    }

    override fun onArrowSelected() {
        EventBus.getDefault().post(AnalyticsEvent("ArrowOnOff"))
        setTelestrationTool(Tool.ARROW)
    }

    override fun onBackPressed() {
        Timber.v("onBackPressed")
        // An open settings fragment gets the back press first and can consume it.
        val backPressListener = supportFragmentManager.findFragmentById(R.id.settings_fragment_container)
        if (backPressListener is IOnBackPressedListener) {
            val eventHandled = backPressListener.onBackPressed()
            if (eventHandled) {
                return
            }
        }

        if (supportFragmentManager.backStackEntryCount > 0) {
            // Every back stack entry is popped at once, not just the top one.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            // Back hangs up only when there is no settings handler that consumed it and the back
            // stack is empty.
            HLClient.getHlGaldrClient().sendUserLogEvent(LogLevel.DEBUG, "InCallActivity.onBackPressed()")
            onHangupMenuSelected()
        }
    }

    @Subscribe
    fun onCallDidFreezeTaskField(event: CallDidFreezeTaskFieldEvent) {
        // Host, Codemaster and Expert get the same notification. With no role yet, only a log line
        // is written, and any other role gets nothing.
        if (event.isFrozen()) {
            when (inCallViewModel.getLocalRoleType().value) {
                RoleType.Host, RoleType.Codemaster -> {
                    val message = getString(R.string.imageFrozenHeader)
                    inCallNotificationManager.showInCallNotification(
                        message,
                        NotificationType.INFO
                    )
                }

                RoleType.Expert -> {
                    val message = getString(R.string.imageFrozenHeader)
                    inCallNotificationManager.showInCallNotification(
                        message,
                        NotificationType.INFO
                    )
                }

                null -> Timber.d("No action")

                else -> {}
            }
        } else {
            when (inCallViewModel.getLocalRoleType().value) {
                RoleType.Host, RoleType.Codemaster -> {
                    val message = getString(R.string.imageUnfrozenHeader)
                    inCallNotificationManager.showInCallNotification(
                        message,
                        NotificationType.INFO
                    )
                }

                RoleType.Expert -> {
                    val message = getString(R.string.imageUnfrozenHeader)
                    inCallNotificationManager.showInCallNotification(
                        message,
                        NotificationType.INFO
                    )
                }

                null -> Timber.d("No action")

                else -> {}
            }
        }
    }

    /**
     * Delivered on the main thread because it shows toasts and finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallFinished(event: CallFinishedEvent) {
        Timber.d(">>>> onCallDidEnd: %s", event.callEndReason)
        when (event.callEndReason) {
            CallEndReason.OT_ERROR -> showToast(R.string.OPENTOK_ERROR)
            CallEndReason.SESSION_ENDED -> showToast(R.string.CALL_ENDED, appNameRepository.getAppName())
            CallEndReason.REMOVED_BY_HOST -> showToast(R.string.REMOVED_BY_HOST, appNameRepository.getAppName())
            CallEndReason.NO_EXPERTS_AVAILABLE -> showToast(R.string.NO_EXPERTS_AVAILABLE)
            else -> showToast(R.string.CONTACT_HUNG_UP)
        }
        // Pause the render surface and drop the reference before finishing, so it is not used
        // after the call.
        renderSurface?.onPause()
        renderSurface = null

        finish()
    }

    override fun onCallQualitySelected(callQuality: HLCallQuality.Status) {
        EventBus.getDefault().post(AnalyticsEvent("CallQuality"))
        inCallViewModel.setCallQuality(callQuality)
    }

    @Subscribe
    fun onCallWantsToFreezeLocalField(event: CallWantsToFreezeLocalFieldEvent) {
        toggleLocalFreeze()
    }

    @Subscribe
    fun onCameraOnOffToggled(event: CameraOnOffEvent) {
        updateImageTypes()
    }

    override fun onCancelEndCall() {
        EventBus.getDefault().post(AnalyticsEvent("EndCallNo"))
        inCallViewModel.sendUserLogEvent(LogLevel.INFO, "user touched NO to cancel hangup.")
    }

    override fun onColorSelected(color: TelestrationColor) {
        EventBus.getDefault().post(AnalyticsEvent(color.colorName))
        inCallViewModel.setTelestrationColor(color)
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        cameraController?.onConfigurationChanged()

        // Capture page, object and caption state from the old binding first, because the binding
        // is inflated again below and the old views are dropped.
        val currentPage = this.currentPdfPage
        val currentQkoUid = inCallBinding.mainBinding.qkoView.qkoController.currentQkoUid
        val pdfVisibility = inCallBinding.mainBinding.captionsList.visibility
        // Captions are restored only if they were visible and the activity was not in
        // picture-in-picture mode.
        val pdfVisible: Boolean = pdfVisibility == View.VISIBLE && !isInPictureInPictureMode

        inCallBinding = InCallBinding.inflate(layoutInflater, null, false)
        // The notification manager holds the notification layout, so it must be rebuilt against
        // the new binding.
        inCallNotificationManager =
            InCallNotificationManager(inCallBinding.mainBinding.notificationLayout, this)
        setContentView(inCallBinding.rootLayout)
        if (currentPage != null) {
            loadPdfView(false, currentPage)
        }
        if (currentQkoUid != null) {
            inCallViewModel.obtainQkoPosition(currentQkoUid)
        }

        inCallBinding.mainBinding.captionsList.visibility = if (pdfVisible) View.VISIBLE else View.GONE
        // The new touch target has no listener until it is attached again here.
        setTouchListener()
        inCallBinding.mainBinding.touchTarget.setOnTouchListener(touchListener)

        updateRendererOnConfigurationChanged()

        rebindUi()
        setupButtonClickListeners()

        // The telestration menu is shown again only if one existed before the layout was rebuilt.
        inCallActionTelestrationMenu?.let { menu -> inCallViewModel.showTelestrationMenu() }

        // Replay the last audio-plus source state onto the new views; if there is none yet, they
        // keep their inflated defaults.
        val state = inCallViewModel.getAudioPlusSourceSelectionUiState().value
        if (state != null) {
            updateAudioPlusSourceSelectionUiState(state)
        }

        val fragment = supportFragmentManager.findFragmentById(R.id.settings_fragment_container)
        if (fragment == null) {
            // With no settings fragment, the new container is hidden.
            inCallBinding.settingsFragmentContainer.hide()
        } else {
            // The settings fragment is removed and added again so its view lands in the new
            // container. State loss is allowed because this can run after state has been saved.
            supportFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            supportFragmentManager.beginTransaction().add(R.id.settings_fragment_container, fragment)
                .commitAllowingStateLoss()
            inCallBinding.settingsFragmentContainer.show()
        }

        // The picture-in-picture UI update runs only on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updateUiForPip(isInPictureInPictureMode)
        }
    }

}
