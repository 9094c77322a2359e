/*
 * Keeps the camera, screen sharing, audio and minimized call view in step with an ongoing call, as
 * a bound Android service. onCreate builds the camera controller, screen-sharing controller and
 * capture delegate, then observes HLGssVideoManager's LiveData forever and registers on the
 * default EventBus; onDestroy undoes all of these. LiveData changes go to private handlers that
 * drive the camera controller or push a bitmap to the ring buffer through loadBitmap, which then
 * refreshes the mini view render surface. Bus events and notification intents (hang up, start
 * minimized) reach the same controller and HLClient.miniViewHolder.
 */
package com.renvevex.lime.hlsdk.services

import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.os.IBinder
import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
import com.opentok.android.AudioDeviceManager
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.libballyhooj.gss.models.state.PhotoMode
import com.renvevex.libballyhooj.gss.models.state.ScreenSharing
import com.renvevex.libballyhooj.gss.models.state.TaskFieldType
import com.renvevex.lime.hlsdk.client.HLCall
import com.renvevex.lime.hlsdk.client.HLClient
import com.renvevex.lime.hlsdk.client.HLClientDelegate
import com.renvevex.lime.hlsdk.client.model.LogLevel
import com.renvevex.lime.hlsdk.controllers.CameraController
import com.renvevex.lime.hlsdk.controllers.CameraControllerInterface
import com.renvevex.lime.hlsdk.controllers.CameraControllerPersistentInterface
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingController
import com.renvevex.lime.hlsdk.controllers.screenSharing.ScreenSharingControllerImpl
import com.renvevex.lime.hlsdk.core.android_util.miniview.OngoingCallInfo
import com.renvevex.lime.hlsdk.di.DaggerHolder
import com.renvevex.lime.hlsdk.events.SetCameraZoomEvent
import com.renvevex.lime.hlsdk.events.SetFlashlightEvent
import com.renvevex.lime.hlsdk.misc.theme.AppNameRepository
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.av.PhoneStateMonitor
import com.renvevex.lime.hlsdk.models.gss.events.CallWantsToFreezeLocalFieldEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantAddedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ParticipantDeletedEvent
import com.renvevex.lime.hlsdk.models.gss.events.PhotoTransformationMatrixChangedEvent
import com.renvevex.lime.hlsdk.models.gss.events.ShouldTakeFrozenImageEvent
import com.renvevex.lime.hlsdk.models.renderer.Buffer
import com.renvevex.lime.hlsdk.models.renderer.BufferManager
import com.renvevex.lime.hlsdk.models.renderer.RenderModel
import com.renvevex.lime.hlsdk.models.renderer.StateRenderData
import com.renvevex.lime.hlsdk.models.renderer.events.CameraOnOffEvent
import com.renvevex.lime.hlsdk.views.RenderSurfaceView
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

/**
 * Subclasses must supply onScreenCaptured. The lateinit controller fields are only set in
 * onCreate, so touching them earlier throws UninitializedPropertyAccessException.
 */
abstract class InCallService : Service(), HLClientDelegate {

    /**
     * Built with this at construction; onCreate sets the service again and onDestroy sets it to
     * null, so bound clients cannot reach a destroyed service.
     */
    private val binder = LocalBinder(this)

    /**
     * The binder activities get from onBind.
     */
    class LocalBinder(service: InCallService) : InCallServiceBinder(service)

    /**
     * Its listener is registered in onCreate and unregistered in onDestroy.
     */
    private lateinit var openTokAudioManger: PhoneStateMonitor
    /**
     * Kept as the persistent interface for shutdown and freeze; getCameraController hands out only
     * the narrower CameraControllerInterface.
     */
    private lateinit var cameraController: CameraControllerPersistentInterface
    lateinit var screenSharingController: ScreenSharingController
        private set
    /**
     * Role from the previous onLocalRoleTypeChanged call; it is null until the first emission, so
     * a first HELPER role does not switch cameras.
     */
    private var lastRoleType: RoleType? = null
    private lateinit var captureImageDelegate: CaptureImageDelegate

    @Inject
    lateinit var appNameRepository: AppNameRepository

    /**
     * Previous photo mode, read in onPhotoModeChanged before it is overwritten at the end of that
     * method.
     */
    private var photoMode: PhotoMode = PhotoMode.PHOTO_MODE_OFF

    /**
     * Null while HLGssVideoManager holds no role value yet.
     */
    val localRoleType: RoleType?
        get() = HLGssVideoManager.localRoleType.value

    /**
     * Each observer is held in a field so the same instance goes to observeForever and
     * removeObserver; a lambda built at each call could never be removed.
     */
    private val callQualityObserver = Observer { callQuality: HLCallQuality ->
        InCallService@ updateCallQuality(callQuality)
    }

    private val cameraOnOffObserver = Observer { isCameraOn: Boolean ->
        InCallService@ onCameraOnOffChanged(isCameraOn)
    }

    private val localRoleTypeObserver = Observer { localRoleType: RoleType ->
        InCallService@ onLocalRoleTypeChanged(localRoleType)
    }

    private val photoModeObserver = Observer { photoMode: PhotoMode ->
        InCallService@ onPhotoModeChanged(photoMode)
    }

    private val docSharingBitmapObserver = Observer { bitmap: Bitmap? ->
        InCallService@ onDocSharingBitmapChanged(bitmap)
    }

    private val screenSharingObserver = Observer { screenSharing: ScreenSharing ->
        InCallService@ onScreenSharingChanged(screenSharing)
    }

    private val taskFieldTypeObserver = Observer { taskFieldType: TaskFieldType? ->
        InCallService@ updateMiniViewTaskField(taskFieldType)
    }

    fun getCameraController(): CameraControllerInterface = cameraController

    private fun updateCallQuality(callQuality: HLCallQuality) {
        cameraController.updateCallQuality(callQuality.status)
    }

    private fun onCameraOnOffChanged(isCameraOn: Boolean) {
        // The controller decides whether a toggle is due; only then is the camera opened for true
        // or released for false.
        if (cameraController.shouldToggleCameraOnOff(isCameraOn)) {
            if (isCameraOn) {
                cameraController.openActiveCamera()
            } else {
                cameraController.releaseActiveCamera()
            }
        }
    }

    private fun onLocalRoleTypeChanged(localRoleType: RoleType) {
        // A repeated emission of the same role skips the camera switch but still refreshes the
        // mini view and task field below.
        if (localRoleType != lastRoleType) {
            when (localRoleType) {
                // HELPER switches camera only when coming from FACE_TO_FACE; going from RECEIVER
                // to HELPER leaves the current camera as it is.
                RoleType.HELPER -> if (lastRoleType == RoleType.FACE_TO_FACE) {
                    cameraController.switchToPreferredCollaborationModeCamera()
                }
                RoleType.RECEIVER -> cameraController.switchToPreferredCollaborationModeCamera()
                RoleType.FACE_TO_FACE -> cameraController.switchToPreferredF2FCamera()
                RoleType.SOURCE_PREVIEW -> cameraController.switchToPreferredPreviewCamera()
                else -> {
                }
            }
        }
        updateMiniViewRenderSurface()
        lastRoleType = localRoleType
        // For every role except RECEIVER, the current task field is pushed again to the mini view
        // while the call is minimized.
        if (localRoleType != RoleType.RECEIVER) {
            val taskFieldType = HLGssVideoManager.taskFieldTypeLiveData.value
            if (HLClient.isCallMinimized() && taskFieldType != null) {
                HLClient.miniViewHolder?.updateMiniView(taskFieldType)
            }
        }
    }

    private fun onPhotoModeChanged(photoMode: PhotoMode) {
        when (photoMode) {
            // Unfreezes only if the previous mode was FREEZE or the controller reports a frozen
            // image, and only for the RECEIVER role.
            PhotoMode.PHOTO_MODE_OFF -> if (this.photoMode == PhotoMode.PHOTO_MODE_FREEZE || cameraController.isFrozen) {
                if (HLGssVideoManager.localRoleType.value == RoleType.RECEIVER) {
                    // Photo mode is off again, so the local camera stops passing the frozen image.
                    cameraController.toggleLocalFreeze(false)
                }
            }
            // FREEZE and GHOP load the give-help bitmap if one exists; when it is null, nothing is
            // loaded.
            PhotoMode.PHOTO_MODE_FREEZE, PhotoMode.PHOTO_MODE_GHOP -> HLGssVideoManager.giveHelpBitmap?.let {
                loadBitmap(it)
            }
            else -> {
            }
        }
        updateMiniViewRenderSurface()
        // Stored after handling so that the check on PHOTO_MODE_OFF compares against the previous
        // mode.
        this.photoMode = photoMode
    }

    private fun onDocSharingBitmapChanged(bitmap: Bitmap?) {
        bitmap?.let {
            // A new bitmap is ignored unless document sharing is active.
            if (HLGssVideoManager.isDocSharing()) {
                loadBitmap(it)
            }
        }
    }

    private fun onScreenSharingChanged(screenSharing: ScreenSharing) {
        // Stops local sharing only when the local participant is the presenter and the state
        // reports sharing has ended.
        if (HLGssVideoManager.localParticipant.participantId == screenSharing.presenter &&
                !screenSharing.isScreenSharing
        ) {
            screenSharingController.stopScreenSharing()
        }
    }

    private fun registerEventBus() {
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun updateRenderables(stateRenderData: StateRenderData) {
        RenderModel.updateRenderables(stateRenderData)
    }

    private fun updateMiniViewTaskField(taskFieldType: TaskFieldType?) {
        if (HLClient.isCallMinimized() && taskFieldType != null) {
            HLClient.miniViewHolder?.updateMiniView(taskFieldType)
        }
    }

    private fun stopForegroundService() {
        // STOP_FOREGROUND_REMOVE also removes the foreground notification.
        stopForeground(STOP_FOREGROUND_REMOVE)
    }

    private fun unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The bitmap goes into the ring buffer as ARGB; the posted event then signals the transform
     * change, and the mini view is refreshed.
     */
    fun loadBitmap(bitmap: Bitmap) {
        // Save the image into the ring buffer used for the camera pixels
        BufferManager.writeARGBToRing(bitmap, Buffer.ImageEnum.ARGB)
        EventBus.getDefault().post(PhotoTransformationMatrixChangedEvent())
        updateMiniViewRenderSurface()
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Overrides must call super, or camera, audio, foreground and mini view teardown is skipped.
     */
    @CallSuper
    override fun onCallEnded(call: HLCall, reason: String) {
        Timber.d("onCallEnded")

        // The camera and audio stop first; stopSelf then leads to onDestroy for the remaining
        // cleanup once no client is bound.
        cameraController.shutdown()
        AudioDeviceManager.getAudioDevice()?.onPause()

        stopForegroundService()

        HLClient.miniViewHolder?.onCallMinimizeExit()

        stopSelf()
    }

    @Subscribe
    fun onCallWantsToFreezeLocalField(event: CallWantsToFreezeLocalFieldEvent) {
        // Freezes or unfreezes the local camera image as the event asks.
        cameraController.toggleLocalFreeze(event.isFrozen)
    }

    @Subscribe
    fun onCameraOnOffEvent(event: CameraOnOffEvent) {
        updateMiniViewRenderSurface()
    }

    override fun onCreate() {
        // Injection runs before super.onCreate so appNameRepository is set before anything else
        // uses it.
        DaggerHolder.sdkComponent.serviceComponent().create().inject(this)
        super.onCreate()

        // Setup the Service Binder
        binder.setService(this)

        // Register subscribers
        openTokAudioManger = PhoneStateMonitor(this)
        openTokAudioManger.registerListener()

        // Setup the camera controller
        val controller = CameraController(this)
        controller.start()
        cameraController = controller

        // ScreenSharing controller
        screenSharingController = ScreenSharingControllerImpl(this)

        // Image capture delegate
        captureImageDelegate = CaptureImageDelegate(cameraController, this)

        // Resume audio device
        AudioDeviceManager.getAudioDevice()?.onResume()

        val gssVideoManager = HLGssVideoManager
        // LiveData delivers a current value to a new observer at once, so handlers may run here;
        // the controllers must exist first. observeForever has no lifecycle owner, which is why
        // onDestroy removes each observer.
        gssVideoManager.callQuality.observeForever(callQualityObserver)
        gssVideoManager.getIsCameraOn().observeForever(cameraOnOffObserver)
        gssVideoManager.localRoleType.observeForever(localRoleTypeObserver)
        gssVideoManager.photoMode.observeForever(photoModeObserver)
        gssVideoManager.docSharingResource.observeForever(docSharingBitmapObserver)
        gssVideoManager.screenSharingState.observeForever(screenSharingObserver)
        registerEventBus()

        // Attach for the minimize mode access and update the corresponding data
        gssVideoManager.taskFieldTypeLiveData.observeForever(taskFieldTypeObserver)
    }

    override fun onDestroy() {
        // Releases in reverse of onCreate: binder, phone listener, capture delegate, foreground
        // state, bus, then every LiveData observer.
        super.onDestroy()

        binder.setService(null)
        openTokAudioManger.unregisterListener()
        captureImageDelegate.onClear()
        stopForegroundService()
        unregisterEventBus()

        val gssVideoManager = HLGssVideoManager
        gssVideoManager.callQuality.removeObserver(callQualityObserver)
        gssVideoManager.getIsCameraOn().removeObserver(cameraOnOffObserver)
        gssVideoManager.localRoleType.removeObserver(localRoleTypeObserver)
        gssVideoManager.photoMode.removeObserver(photoModeObserver)
        gssVideoManager.docSharingResource.removeObserver(docSharingBitmapObserver)
        gssVideoManager.screenSharingState.removeObserver(screenSharingObserver)
        gssVideoManager.taskFieldTypeLiveData.removeObserver(taskFieldTypeObserver)
    }

    @Subscribe
    fun onParticipantAdded(event: ParticipantAddedEvent?) {
        Timber.d("onParticipantAdded:  " + event?.stateParticipant)
        // Exactly one remote participant returns the user to the full call screen; with two or
        // more, or zero, only the mini view's call state is updated.
        if (HLGssVideoManager.remoteParticipants.size == 1) {
            Timber.d("Single participant joined call while in minimized state -> return to call screen")
            HLClient.miniViewHolder?.returnToActiveCall()
        } else {
            HLClient.miniViewHolder?.updateCallState()
        }
    }

    @Subscribe
    fun onParticipantDeleted(event: ParticipantDeletedEvent?) {
        Timber.d("onParticipantDeleted: " + event?.stateParticipant)
        HLClient.miniViewHolder?.updateCallState()
    }

    @Subscribe
    fun onSetCameraZoomEvent(event: SetCameraZoomEvent) {
        Timber.d("onSetCameraZoomEvent: $event")
        cameraController.setZoom(event.zoom)
    }

    @Subscribe
    fun onSetFlashlightEvent(event: SetFlashlightEvent) {
        Timber.d("onSetFlashlightEvent: $event")
        cameraController.setFlashlightOn(event.flashlightOn)
    }

    @Subscribe
    fun onShouldTakeFrozenImage(event: ShouldTakeFrozenImageEvent) {
        // A frozen image is taken by freezing the local field; no unfreeze happens here.
        cameraController.toggleLocalFreeze(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand")

        // The extra defaults to false, so an intent without it does not refresh the mini view.
        if (intent != null && intent.getBooleanExtra("com.renvevex.lime.start_mini_view", false)) {
            Timber.d("Start call in minimized state")
            HLClient.miniViewHolder?.refreshMiniView()
        }

        // Handle hangup intent, e.g. when the user touches hangup on the notification.
        if (intent?.action == "com.renvevex.lime.HANGUP") {

            HLClient.hlGaldrClient.sendUserLogEvent(
                LogLevel.INFO,
                "user touched hang up in call from notification."
            )

            // The end_for_all extra is passed through to hangUp and is false when absent.
            binder.hangUp(
                intent.getBooleanExtra("com.renvevex.lime.HANGUP.end_for_all", false)
            )
        }

        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY
    }

    fun updateImageTypesForRenderSurface(view: RenderSurfaceView) {
        // Returns without queueing when there is no render data or no local render participant.
        val stateRenderData = HLGssVideoManager.stateRenderData ?: return
        stateRenderData.localRenderParticipant ?: return
        // The update runs through the view's queueEvent rather than on the calling thread.
        view.queueEvent { updateRenderables(stateRenderData) }
    }

    abstract override fun onScreenCaptured(call: HLCall, bitmap: Bitmap)

    fun updateMiniViewRenderSurface() {
        (HLClient.miniViewHolder?.ongoingCallLiveData?.value as? OngoingCallInfo)?.let {
            val miniView = it.miniView
            if (miniView is RenderSurfaceView) {
                updateImageTypesForRenderSurface(miniView)
            }
        }
    }

}
