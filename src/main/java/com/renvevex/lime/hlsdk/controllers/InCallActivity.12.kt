package com.renvevex.lime.hlsdk.controllers

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.shockwave.pdfium.PdfiumCore
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.controllers.pip.PiPActivityController
import com.renvevex.lime.hlsdk.controllers.pip.PiPControllerListener
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingActivity
import com.renvevex.lime.hlsdk.di.DaggerHolder
import com.renvevex.lime.hlsdk.fragments.InCallDialogFragment
import com.renvevex.lime.hlsdk.misc.PermissionsUtil
import com.renvevex.lime.hlsdk.misc.ViewAnimations
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.hlsdk.models.gss.CallEndReason
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.events.FirstFrameReadyEvent
import com.renvevex.lime.hlsdk.models.gss.events.GssSessionJoinedEvent
import com.renvevex.lime.hlsdk.models.renderer.RenderModel
import com.renvevex.lime.hlsdk.models.renderer.events.ParticipantImageMirrorXEvent
import com.renvevex.lime.hlsdk.models.renderer.events.ParticipantImageMirrorYEvent
import com.renvevex.lime.hlsdk.services.InCallService
import com.renvevex.lime.hlsdk.views.PhotoTouchController
import com.renvevex.lime.hlsdk.views.InCallViewAdapter
import com.renvevex.lime.hlsdk.views.RenderSurfaceView
import com.renvevex.lime.hlsdk.views.actionbar.TelestrationHost
import com.renvevex.lime.hlsdk.views.captions.CaptionAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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

    override fun onDialogNegativeClick(dialog: InCallDialogFragment) {
        Timber.d(">>>ANDRSDK-734 onDialogNegativeClick")
        // Both remove-participant dialogs only dismiss on the negative button.
        if (!(TextUtils.equals(dialog.tag, "remove_participant_tag") || TextUtils.equals(dialog.tag, "remove_all_participant_tag"))) {
            if (TextUtils.equals(dialog.tag, "audio_plus_mode_tag")) {
                // Declining audio-plus mode forces 720p before turning the unstable-network dialog
                // off.
                inCallViewModel.callQuality = HLCallQuality.Status.R720P
                inCallViewModel.disabledUnstableNetworkDialog()
            } else {
                // A null tag is not "merge", so it falls through to denying the dialog's user.
                if(dialog.tag.equals("merge")){
                    inCallViewModel.onMergeCanceled()
                } else {
                    val uid = dialog.userId
                    inCallViewModel.denyReceptionUser(uid)
                }
            }
        }
        dialog.dismiss()
    }

    override fun onDialogPositiveClick(dialog: InCallDialogFragment) {
        Timber.d(">>>ANDRSDK-734 onDialogPositiveClick")
        // Ending for everyone passes true, unlike the plain hangups, which pass false.
        if (TextUtils.equals(dialog.tag, "remove_all_participant_tag")) {
            endCall(CallEndReason.LOCAL_HUNGUP, true)
        } else if (TextUtils.equals(dialog.tag, "call_quality_selection_tag")) {
            val selection = dialog.callQualitySelection
            inCallViewModel.callQuality = selection
        } else if (TextUtils.equals(dialog.tag, "audio_plus_mode_tag")) {
            inCallViewModel.disabledUnstableNetworkDialog()
        } else {
            if(dialog.tag.equals("merge")){
                inCallViewModel.onMergeConfirmed()
            } else {
                val uid = dialog.userId
                inCallViewModel.allowReceptionUser(uid)
            }
        }
        dialog.dismiss()
    }

    override fun onDismiss() {
        unselectActionBarButtons()
    }

    override fun onExitCall() {
        EventBus.getDefault().postAnalyticsEvent("EndCallYes")
        inCallViewModel.sendUserLogEvent(LogLevel.INFO,"user touched YES to confirm hangup." )
        endCall(CallEndReason.LOCAL_HUNGUP, false)
    }

    override fun onEndCallForAll() {
        EventBus.getDefault().postAnalyticsEvent("EndCallForAll")
        inCallViewModel.sendUserLogEvent(LogLevel.INFO,"user touched END_CALL_FOR_ALL to confirm hangup." )
        showEndCallForAllDialog()
    }


    /**
     * Injection runs first because viewModelFactory is read below; the night mode is set before
     * super.onCreate so the delegate applies it when the activity is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.v("onCreate")
        DaggerHolder.sdkComponent.activityComponent().create().inject(this)
        delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
        super.onCreate(savedInstanceState)
        // The view model is scoped to HLGssVideoManager rather than this activity, so it outlives
        // activity destruction and recreation.
        inCallViewModel = ViewModelProvider(HLGssVideoManager, viewModelFactory).get(
            InCallViewModel::class.java
        )
        notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        pdfiumCore = PdfiumCore(applicationContext)
        hasInitialized = false
        bindWithService(this)
        getCameraController()?.onActivityCreated(this, savedInstanceState)

        inCallNotificationManager =
            InCallNotificationManager(inCallBinding.content.notificationLayout, this)

        pipController = PiPActivityController(this, this)

        setupButtonClickListeners()

        observeViewModel()

        checkCameraMicBluetoothPhoneStatePermission()

        // Camera and mic state is configured when at least one of the two permissions is granted.
        if (PermissionsUtil.checkMicrophonePermission(this)
            || PermissionsUtil.checkCameraPermission(this)
        ) {
            configCameraAndMicStatusInApp()
        }
        HLClient.hlGaldrClient.sendUserLogEvent(LogLevel.INFO,"entered in call screen.")

        setTouchListener()

        createRenderer()

        inCallViewModel.setGestureRouter(gestureRouter)

        val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        // Debug view stays hidden unless the "debug_mode" preference is set; missing means false.
        if(sharedPref.getBoolean("debug_mode", false)) {
            inCallBinding.content.debugView.visibility = View.VISIBLE
        }
        executeUserPreferences()

        registerToEventBus()

        if(inCallViewModel.isDocSharing){
            val pageNumber = inCallViewModel.getOnScreenUiState()
                .value
                ?.docSharingControls
                ?.currentPage ?: 1
            // currentPage is 1-based and the PDF view is 0-based; with no UI state the default
            // page 1 loads index 0.
            loadPdfView(false, pageNumber -1)
        }

        inCallViewModel.setRecordingButtonStatus()
        inCallBinding.settingsFragmentContainer.hide()

        inCallBinding.content.captionsList.adapter = captionsAdapter

        // Once the back stack empties, the settings container is hidden again so no empty
        // container remains on screen.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0){
                inCallBinding.settingsFragmentContainer.hide()
            }
        }

    }

    private lateinit var inCallViewModel: InCallViewModel
    private var isGoingToMiniView = false
    private var renderSurface: RenderSurfaceView? = null
    private var service: InCallService? = null

    private lateinit var gestureRouter: PhotoTouchController
    private var hasInitialized = false

    override fun onDebugSelected(showDebug: Boolean) {
        if(showDebug) {
            showDebugStats()
        } else {
            findViewById<View>(R.id.in_call_stats_view).visibility = View.GONE
        }
    }

    private lateinit var inCallNotificationManager: InCallNotificationManager

    private var notificationManager: NotificationManager? = null
    private val captionsAdapter = CaptionAdapter()

    private lateinit var pdfiumCore: PdfiumCore
    private lateinit var pipController: PiPActivityController

    private val inCallServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A binder that is not an InCallService.LocalBinder leaves service null.
            service = (binder as? InCallService.LocalBinder)?.service
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
        }
    }

    fun onEnterMarkupMode(v: View?) {
        // The PDF view page is 0-based, so page index 2 enters markup on page 3.
        enterMarkupMode(inCallBinding.content.pdfView.currentPage + 1)
    }

    fun onEnterNavigationMode(v: View?) {
        enterNavigationMode()
    }

    /**
     * Teardown order matters: an unfinished call is minimized, and the surface is paused only when
     * not moving to the mini view.
     */
    override fun onDestroy() {
        Timber.v("onDestroy")
        super.onDestroy()
        getCameraController()?.onActivityDestroyed(this)

        bindWithService(null)

        if (!HLGssVideoManager.isCallFinished) {
            onMinimizeCall()
        }
        if (!isGoingToMiniView) {
            renderSurface?.onPause()
        }
        renderSurface = null

        // Unbinding is attempted only while a service reference is held.
        if (service != null) {
            this@InCallActivity.unbindService(inCallServiceConnection)
            service = null
        }

        // The PiP controller is disposed only when the activity is really finishing, not when it
        // is destroyed for recreation.
        if (isFinishing) {
            pipController.dispose()
        }
        unregisterFromEventBus()
    }

    fun onErrorCapturingFrozenImage() {
        showToast(R.string.error_saving_image)
        inCallViewModel.exitPhotoMode()
    }

    fun onF2FNavigationClickHandler(v: View) {
        // Arrow moves are clamped to the pager range: with 3 items, right from index 2 stays at 2
        // and left from 0 stays at 0. Unknown ids go to page 0.
        val nextPosition = when (v.id) {
            R.id.navigate_f2f_right -> {
                if (inCallBinding.content.faceToFacePager.currentItem < adapter.itemCount - 1) {
                    inCallBinding.content.faceToFacePager.currentItem + 1
                } else {
                    adapter.itemCount - 1
                }
            }
            R.id.navigate_f2f_left -> {
                if (inCallBinding.content.faceToFacePager.currentItem > 0) {
                    inCallBinding.content.faceToFacePager.currentItem - 1
                } else {
                    0
                }
            }
            R.id.page0 -> 0
            R.id.page1 -> 1
            R.id.page2 -> 2
            else -> 0
        }
        inCallBinding.content.faceToFacePager.currentItem = nextPosition
        checkButton(nextPosition)
    }


    override fun onFaceToFaceChosen() {
        inCallViewModel.startFaceToFaceMode()
    }
    private lateinit var adapter: InCallViewAdapter


    @Subscribe
    fun onFirstFrameReady(firstFrameReadyEvent: FirstFrameReadyEvent?){
        HLClient.hlGaldrClient.sendUserLogEvent(LogLevel.DEBUG,"onFirstFrameReady")
        // The waiting-for-videos view fades out over 1000 ms once the first frame is ready.
        ViewAnimations.fadeOut(mWaitingForVideos, 1000)
    }

    override fun onFlashLightSelected(enabled: Boolean) {
        EventBus.getDefault().postAnalyticsEvent("Torch")
        HLClient.hlGaldrClient.sendUserLogEvent(LogLevel.INFO,"user touched flashlight & current state: " + getCameraController()?.isFlashlightOn())
        inCallViewModel.setFlashlightOn(enabled)
    }

    /**
     * Sticky, so a join result posted before registration is still delivered. A failure other than
     * a full session leaves the screen open.
     */
    @Subscribe(sticky = true)
    fun onGssSessionJoined(event: GssSessionJoinedEvent) {
        if (event.isSuccessful) {
            setupFromGssState()
        } else if (event.isSessionUserExceeded) {
            Timber.e("rejoined session but it is full.")
            finish()
        }
        // The join result is handled once, so the sticky event is consumed here
        EventBus.getDefault().removeStickyEvent(event)
    }

    @Subscribe
    fun onImageMirrorXEvent(event: ParticipantImageMirrorXEvent){
        Timber.d("onImageMirrorXEvent: local = ${inCallViewModel.localParticipant.participantId == event.participantId} mirrored: ${event.isMirrorX}")
        // The mirror change is queued onto the render surface instead of touching RenderModel from
        // the event thread; with no surface the event is dropped.
        renderSurface?.queueEvent {
            RenderModel.setParticipantMirrorX(event.participantId, event.isMirrorX)
        }
    }
    @Subscribe
    fun onImageMirrorYEvent(event: ParticipantImageMirrorYEvent){
        renderSurface?.queueEvent {
            RenderModel.setParticipantMirrorY(event.participantId, event.isMirrorY)
        }
    }
    override fun onGHoDChosen() {
        EventBus.getDefault().postAnalyticsEvent("DocumentSharing")
        onDocumentSharing()
    }

    override fun onGHoPChosen() {
        EventBus.getDefault().postAnalyticsEvent("GiveHelpOnPhoto")
        chooseExistingImage(this)
    }

    override fun onLeaveCall() {
        EventBus.getDefault().postAnalyticsEvent("EndCallYes")
        Timber.d("onHangup")
        inCallViewModel.sendUserLogEvent(LogLevel.INFO,"user touched YES to confirm hangup.")
        endCall(CallEndReason.LOCAL_HUNGUP, false)
    }

}
