/*
 * Keeps the list of cameras usable during a call, picks which one is active, and passes that
 * camera's events on to the video manager and the call activity. At construction it probes the
 * back and front hardware cameras, starts a background handler thread for HLCamera and ARCamera,
 * and starts the ARCore availability check, which can re-post itself on the main handler until
 * ARCore is ready or ruled out. The role-based selectors choose a camera by its position in the
 * sorted availableCameras list and go through switchToCamera, which releases the old camera and
 * reopens the new one only if the old one was open. hlCameraSetup is shared state: switches, opens
 * and quality changes update its camera id and call profile, and openActiveCamera hands it to
 * openCamera. shutdown quits the handler thread, so no camera work can run after it.
 */
package com.renvevex.lime.hlsdk.controllers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import android.view.Display
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager
import com.google.ar.core.ArCoreApk
import com.google.ar.core.ArCoreApk.Availability
import com.google.ar.core.ArCoreApk.InstallStatus
import com.torvator.camera.BaseHLCamera
import com.torvator.camera.CallProfile
import com.torvator.camera.FrozenState
import com.torvator.camera.HLCameraCallback
import com.torvator.camera.HLCameraInterface
import com.torvator.camera.HLCameraSetup
import com.renvevex.libballyhooj.gss.models.CameraType
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.ZoomingCapable
import com.renvevex.libballyhooj.gss.models.state.HLCallQuality
import com.renvevex.lime.hlsdk.misc.ResourceManager
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.renderer.BufferManager
import com.renvevex.lime.hlsdk.models.renderer.camera.ARCamera
import com.renvevex.lime.hlsdk.models.renderer.camera.AndroidHardwareCamera
import com.renvevex.lime.hlsdk.models.renderer.camera.HLCamera
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager
import com.renvevex.lime.hlsdk.services.InCallService
import com.renvevex.lime.zebracamera.HLZebraCamera
import com.renvevex.lime.zebracamera.HudUtils
import timber.log.Timber

/**
 * Manages the cameras available during a call and switches between them.
 */
class CameraController(private val inCallService: InCallService) :
    Application.ActivityLifecycleCallbacks,
    HLCameraCallback,
    CameraControllerInterface, CameraControllerPersistentInterface {

    companion object {
        private const val AR_CHECK_DELAY = 200L
    }

    private val videoManager = HLGssVideoManager
    private val mainThreadHandler: Handler
    private val handlerThread: HandlerThread
    private val hlCamera: HLCamera
    /**
     * Holds the camera id and call profile that openActiveCamera passes to openCamera.
     * switchToCamera and onCameraOpened set the id, and updateCallQuality sets the profile.
     */
    private val hlCameraSetup = HLCameraSetup(
        0,
        videoManager.getDeviceCallProfileLimit()
    )
    /**
     * Re-sorts on every add by the natural ordering of BaseHLCamera, so a camera's index can shift
     * whenever another camera joins. The preferred-camera selectors and onCameraSwap depend on
     * this order. Duplicates are not rejected here, so callers check contains first.
     */
    private val availableCameras = object : ArrayList<BaseHLCamera>() {
        override fun add(element: BaseHLCamera): Boolean {
            super.add(element)
            sort()
            return true
        }
    }

    private var inCallActivity: InCallActivity? = null
    private var hiResPhotoCallback: ((image: ByteArray, rotation: Int) -> Unit)? = null
    private var zebraCamera: HLZebraCamera? = null
    private var activeCamera: BaseHLCamera? = null
    private var arCamera: ARCamera? = null
    private val display: Display
    private val orientationEventListener: OrientationEventListener
    private var displayRotation = Surface.ROTATION_0
    private var isArCoreReady = false
    private var isArCoreCapable = false
    private var arCoreInstallRequested = false
    /**
     * A single shared instance, so shutdown can remove any pending re-check with removeCallbacks.
     */
    private val arCoreCheckRunnable = Runnable { mayUseAr() }

    init {
        mainThreadHandler = Handler(Looper.getMainLooper())
        handlerThread = HandlerThread(
            "hl_camera_thread",
            Process.THREAD_PRIORITY_BACKGROUND
        ).apply { start() }

        // Camera work runs on the background looper, and callbacks can be delivered through the
        // main handler.
        hlCamera = HLCamera(this, handlerThread.looper, mainThreadHandler)

        display = (inCallService.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        // Enabled here and again in start(). shutdown disables it.
        orientationEventListener = createOrientationListener(inCallService).apply { enable() }

        // One CameraInfo is reused for both probes. Only the exception matters here, and the
        // filled-in info is never read.
        val cameraInfo = Camera.CameraInfo()
        try {
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, cameraInfo)
            // If the probe throws, this add is skipped, so a device without this camera simply has
            // fewer entries.
            availableCameras.add(AndroidHardwareCamera(hlCamera, Camera.CameraInfo.CAMERA_FACING_BACK))
        } catch (e: RuntimeException) {
            Timber.e(e, "no back facing camera")
        }

        try {
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, cameraInfo)
            availableCameras.add(AndroidHardwareCamera(hlCamera, Camera.CameraInfo.CAMERA_FACING_FRONT))
        } catch (e: RuntimeException) {
            Timber.e(e, "no front facing camera")
        }

        // May build the AR camera at once, or schedule re-checks when ARCore availability is not
        // yet known.
        mayUseAr()
    }

    private fun buildARCamera() {
        // Idempotent while an AR camera exists. An unsupported camera is torn down and set to null
        // below, so a later call can try again.
        if (arCamera != null) return
        val hlcArCamera = ARCamera(
            this,
            Handler(handlerThread.looper),
            mainThreadHandler,
            isArCoreReady
        ).apply { setup(inCallService) }

        arCamera = hlcArCamera
        if (hlcArCamera.isSupported()) {
            hlcArCamera.setCurrentRotation(display.rotation)
            TelestrationManager.getInstance().telestrationModelAR.setARCamera(hlcArCamera)
            hlcArCamera.setDelegate(videoManager)
            availableCameras.add(hlcArCamera)
            // During construction no camera is active yet, so the role-based re-selection is
            // skipped until a camera has been chosen.
            if (activeCamera != null) {
                onAvailableCamerasUpdate()
            }
        } else {
            hlcArCamera.tearDown()
            arCamera = null
            TelestrationManager.getInstance().telestrationModelAR.setARCamera(null)
        }
    }

    private fun createOrientationListener(context: Context) =
        object : OrientationEventListener(context) {
            override fun onOrientationChanged(orientation: Int) {
                // The sensor reports every small tilt, so rotation is only re-applied when the
                // display rotation actually differs from the last applied value.
                if (displayRotation != display.rotation) {
                    Timber.d("onOrientationChanged orientation: $orientation display: ${display.rotation}")
                    setRotation()
                }
            }
        }

    private fun getActiveCameraZoomingCapable(): ZoomingCapable {
        val camera = activeCamera
        // A closed camera reports default capabilities. Max zoom is the camera ratio divided by
        // 100, so a maxZoomRatio of 400 is published as 4.
        return if (camera != null && camera.isCameraOpen) {
            ZoomingCapable(
                camera.isZoomSupported,
                1.0f,
                (camera.maxZoomRatio / 100).toFloat(),
                1.0f,
            )
        } else {
            ZoomingCapable()
        }
    }

    /**
     * AUDIO_PLUS maps to itself, R480P to SD and R720P to HD. Every other status falls back to HD.
     */
    private fun getCallProfileFromCallQuality(status: HLCallQuality.Status): CallProfile {
        return when (status) {
            HLCallQuality.Status.AUDIO_PLUS -> CallProfile.AUDIO_PLUS
            HLCallQuality.Status.R480P -> CallProfile.SD
            HLCallQuality.Status.R720P -> CallProfile.HD
            else -> CallProfile.HD
        }
    }

    private fun isZebraDevice(): Boolean {
        // Lower-cases the manufacturer before matching, so the check ignores case.
        return Build.MANUFACTURER.lowercase().contains("zebra")
    }

    private fun mayUseAr() {
        // AR is only considered when on-field telestration is enabled and the device limit is at
        // least HD. A device with no call-profile limit does not use AR.
        if (videoManager.isTelestrationOnFieldEnabled() && videoManager.getDeviceCallProfileLimit()?.let { it.getOrdinal() >= CallProfile.HD.getOrdinal() } == true) {
            val availability = ArCoreApk.getInstance().checkAvailability(inCallService)
            if (availability.isTransient) {
                // Re-query at 5Hz while compatibility is checked in the background.
                rescheduleArCoreCheck()
            }
            // A transient status is none of the three SUPPORTED_ values, so it lands in the else
            // branch and leaves isArCoreCapable false until a scheduled re-check resolves it.
            when (availability) {
                Availability.SUPPORTED_INSTALLED -> {
                    isArCoreCapable = true
                    // isArCoreCapable is set before setArCoreReady, because that method reports it
                    // to the video manager.
                    setArCoreReady(true)
                    buildARCamera()
                }
                Availability.SUPPORTED_APK_TOO_OLD,
                Availability.SUPPORTED_NOT_INSTALLED -> {
                    isArCoreCapable = true
                    setArCoreReady(false)
                    requestArCore()
                }
                else -> {
                    isArCoreCapable = false
                    setArCoreReady(false)
                }
            }
        }
    }

    private fun onAvailableCamerasUpdate() {
        // SOURCE_PREVIEW prefers the back camera, FACE_TO_FACE uses the front-of-list selector,
        // and every other role uses the end-of-list selector.
        if (inCallService.localRoleType == RoleType.SOURCE_PREVIEW) {
            switchToPreferredPreviewCamera()
        } else if (inCallService.localRoleType != RoleType.FACE_TO_FACE) {
            switchToPreferredCollaborationModeCamera()
        } else {
            switchToPreferredF2FCamera()
        }
    }

    private fun requestArCore() {
        val activity = inCallActivity
        // requestInstall needs an Activity. Without one, mayUseAr runs again later and reaches
        // this method again once an activity is bound.
        if (activity == null) {
            rescheduleArCoreCheck()
            return
        }
        try {
            when (ArCoreApk.getInstance().requestInstall(
                activity,
                !arCoreInstallRequested
            )) {
                // The install flow leaves this activity. start() calls this method again when
                // ARCore is capable but not yet ready.
                InstallStatus.INSTALL_REQUESTED -> arCoreInstallRequested = true
                InstallStatus.INSTALLED -> {
                    setArCoreReady(true)
                    buildARCamera()
                    Timber.d("andr-1715 arcore installed")
                }
                else -> {}
            }
        } catch (e: Exception) {
            // Exceptions from ARCore, such as a declined install, are only logged, and AR stays
            // unavailable.
            Timber.e(e, "error requesting ARCore install")
        }
    }

    /**
     * ARCore requests may need to be re-queried without user interaction.
     * Re-queries the ARCore availability over and over at 5Hz.
     */
    private fun rescheduleArCoreCheck() {
        mainThreadHandler.postDelayed(arCoreCheckRunnable, AR_CHECK_DELAY)
    }

    /**
     * @return nearest multiple of 100
     */
    private fun roundToNearestHundred(value: Float): Int {
        // Example: setZoom(2.3f) passes 230, 230/100 = 2.3 rounds to 2, and the result is 200.
        return Math.round(value / 100) * 100
    }

    private fun setArCoreReady(isArCoreReady: Boolean) {
        // The AR camera, if present, learns the new state before the field is stored, and the
        // capability flag is then reported.
        arCamera?.setArCoreReady(isArCoreReady)
        this.isArCoreReady = isArCoreReady
        videoManager.updateIsArCapable(isArCoreCapable)
    }

    private fun setRotation() {
        displayRotation = display.rotation
        var rotation = 0
        // With no active camera the stream quality is set from rotation 0.
        activeCamera?.let { rotation = it.setCurrentRotation(displayRotation) }
        Timber.d("rotation: %s", rotation)

        videoManager.getVideoStreamService()?.setStreamQuality(rotation)
    }

    private fun shouldToggleFreeze(freeze: Boolean): Boolean {
        return if (activeCamera == null) {
            false
        } else if (freeze) {
            // Freezing is only needed from NOT_FROZEN. Unfreezing is needed from any other state,
            // including FREEZING.
            activeCamera!!.getFrozenState() == FrozenState.NOT_FROZEN
        } else {
            activeCamera!!.getFrozenState() != FrozenState.NOT_FROZEN
        }
    }

    /**
     * Initiates the switch to a new camera
     */
    private fun switchToCamera(camera: BaseHLCamera) {
        Timber.d("switchToCamera = %s", camera)
        // Read before the old camera is released, so the new camera is only opened if the previous
        // one was open.
        val isPhysicalCameraOn = activeCamera?.isCameraOpen ?: false
        // Passing the current camera skips the release and setup, but still reopens it when it was
        // open.
        if (camera != activeCamera) {
            activeCamera?.releaseCamera()
            activeCamera = camera
            setRotation()
            hlCameraSetup.setCameraId(camera.openCameraId)
        }
        if (isPhysicalCameraOn) openActiveCamera()
    }

    /**
     * @param type hlcamera cameraId of requested camera
     */
    private fun switchToPreferredCameraType(type: Int) {
        // Matches on openCameraId. If no camera matches, it falls back to the face-to-face choice.
        val targetCam = availableCameras.firstOrNull { it.openCameraId == type }
        if (targetCam != null) {
            switchToCamera(targetCam)
        } else {
            switchToPreferredF2FCamera()
        }
    }

    /** CameraController **/

    override fun bindInCallActivity(inCallActivity: InCallActivity?) {
        this.inCallActivity = inCallActivity
        // The zebra camera is only created when the HudUtils check or the manufacturer match
        // passes. A later bind reuses the existing instance and points it at the new activity.
        if (HudUtils.isSix15AppInstalled(inCallService) || isZebraDevice()) {
            this.inCallActivity?.let {
                if (zebraCamera != null) {
                    zebraCamera!!.activity = it
                } else {
                    zebraCamera = HLZebraCamera(it, this)
                }
            }
        }
    }

    override fun getActiveCameraForMerge(): Int {
        // Filter out the AR Camera
        val filteredCameras = availableCameras.filter { it.name != "AR Camera" }
        val index = filteredCameras.indexOf(activeCamera)
        return if (index == -1) 0 else index
    }

    override fun getCameraArrayForMerge(): Array<String> {
        // Filter out the AR Camera
        val filteredCameras = availableCameras.filter { it.name != "AR Camera" }
        val arrayList = filteredCameras.map { it.name }
        return arrayList.toTypedArray()
    }

    override fun getFrozenState(): FrozenState {
        return activeCamera?.getFrozenState() ?: FrozenState.NOT_FROZEN
    }

    override fun isFlashlightOn(): Boolean {
        return activeCamera?.isFlashLightOn ?: false
    }

    override fun isFrozen(): Boolean {
        // FREEZING counts as frozen, so callers treat a freeze in progress the same as a finished
        // one.
        return getFrozenState() == FrozenState.FROZEN || getFrozenState() == FrozenState.FREEZING
    }

    override fun isPhysicalCameraOn(): Boolean {
        return activeCamera?.isCameraOpen ?: false
    }

    override fun isThisCameraActive(hlCamera: HLCameraInterface?): Boolean {
        return hlCamera == activeCamera
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Timber.d("ZEBRA onActivityCreated: %s", activity.localClassName)
        zebraCamera?.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        Timber.d("ZEBRA onActivityDestroyed: %s", activity.localClassName)
        zebraCamera?.onActivityDestroyed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        Timber.d("ZEBRA onActivityPaused: %s", activity.localClassName)
        zebraCamera?.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        Timber.d("ZEBRA onActivityResumed: %s", activity.localClassName)
        zebraCamera?.onActivityResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        Timber.d("ZEBRA onActivityStarted: %s", activity.localClassName)
        zebraCamera?.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        Timber.d("ZEBRA onActivityStopped: %s", activity.localClassName)
        zebraCamera?.onActivityStopped(activity)
    }

    /** HLCameraCallback **/

    override fun onCameraFreezeStateChanged(state: FrozenState?) {
        // Nothing is done when there is no stream service.
        videoManager.getVideoStreamService() ?: return

        // If a receiver's camera reports NOT_FROZEN while the video manager still shows a freeze,
        // the local freeze is applied again and the activity is told, so both sides stay in step.
        if (inCallService.localRoleType == RoleType.RECEIVER
            && state == FrozenState.NOT_FROZEN
            && videoManager.isFrozen()
        ) {
            toggleLocalFreeze(true)
            inCallActivity?.toggleLocalFreeze()
        }
    }

    override fun onCameraOpenError(cameraId: Int) {
        Timber.e("onCameraOpenError for cameraId: $cameraId")
    }

    override fun onCameraOpened(cameraId: Int) {
        Timber.d("andrsdk-97 onCameraOpened: %s", cameraId)
        // Zoom and flashlight capabilities are published before the stream check, so they update
        // even when no stream service exists.
        videoManager.getZoomingStateManager().updateLocalZoomingCapable(getActiveCameraZoomingCapable())
        videoManager.getFlashlightStateManager()
            .updateLocalCameraFlashlightCapable(activeCamera?.isFlashlightAvailable ?: false)

        videoManager.getVideoStreamService() ?: return
        Timber.d("ANDRSDK-1177 onCameraOpened: role = %s", inCallService.localRoleType)

        setRotation()
        // The opened id is written back, so a later reopen uses the camera that actually opened.
        hlCameraSetup.setCameraId(cameraId)
        HLGssVideoManager.updateVideoBufferRing()
    }

    override fun onCameraPermissionsGranted() {
        // AR is checked again because the ARCore check can depend on camera permission.
        mayUseAr()
    }

    override fun onCameraReleased() {
        videoManager.getFlashlightStateManager()
            .updateGlobalFlashlightOn(false, false)
    }

    override fun onCameraSwap() {
        if (availableCameras.isNotEmpty()) {
            // If the active camera is missing from the list, for example after removal, indexOf
            // gives -1 and the swap lands on index 0. With three cameras and index 2 active,
            // (2+1)%3 = 0 wraps to the first camera.
            var index = activeCamera?.let {
                Timber.d("ZEBRA cameraSwap ${it.openCameraId}")
                availableCameras.indexOf(it)
            } ?: 0
            index = (index + 1) % availableCameras.size
            switchToCamera(availableCameras[index])
            setRotation()
        }
    }

    override fun onConfigurationChanged() {
        availableCameras.forEach { it.onConfigurationChanged() }
    }

    override fun onExternalCameraConnected(cameraId: Int) {
        val cachedZebraCamera = zebraCamera
        // Only id 102, which openActiveCamera maps to CameraType.ZEBRA, is handled, and only when
        // a zebra camera has been created by bindInCallActivity.
        if (cameraId == 102 && cachedZebraCamera != null) {
            // The sorting list does not reject duplicates, so a reconnect must not add the camera
            // twice.
            if (!availableCameras.contains(cachedZebraCamera)) {
                availableCameras.add(cachedZebraCamera)
            }
            switchToCamera(cachedZebraCamera)
        }
    }

    override fun onExternalCameraDisconnected(cameraId: Int) {
        if (cameraId == 102) {
            // Removing the camera alone leaves activeCamera pointing at it. The role-based
            // re-selection switches away and releases it.
            zebraCamera?.let { availableCameras.remove(it) }
            onAvailableCamerasUpdate()
        }
    }

    override fun onFrameCaptured(
        image: ByteArray,
        width: Int,
        height: Int,
        rotation: Int,
        flags: Int
    ) = BufferManager.writeNV21ToRing(image, width, height, rotation)

    override fun onFrozenImageCaptured(frozenImage: ByteArray, rotation: Int, updateArMetaData: Boolean) {
        try {
            val bitmap = ResourceManager.convertByteArrayToBitmap(inCallService, frozenImage, rotation)

            // Upload and conversion failures are both caught below, and the activity is told
            // through onErrorCapturingFrozenImage.
            val deferredUploadResource = videoManager.uploadResourceForFreeze("Frozen Image", bitmap)

            if (updateArMetaData) {
                // AR metadata is only updated after the upload resource completes, not right away.
                deferredUploadResource.addCallback<Any?> { resource ->
                    videoManager.updatePhotoArMetaData()
                    return@addCallback true
                }
            }

        } catch (e: Exception) {
            Timber.e(e, "Error freezing")
            inCallActivity?.onErrorCapturingFrozenImage()
        }
    }

    override fun onHighResPictureCaptureError() {
        hiResPhotoCallback = null
        val screenCaptureManager = videoManager.getScreenCaptureManager()
        // Cancels the pending screenshot request, so the screen capture manager does not wait for
        // an image that will never arrive.
        screenCaptureManager.cancelScreenshot(screenCaptureManager.pendingRequestId)
    }

    override fun onHighResPictureCaptured(image: ByteArray, rotation: Int) {
        hiResPhotoCallback?.invoke(image, rotation)
        // Cleared after use, so takeHighResPicture accepts the next request.
        hiResPhotoCallback = null
    }

    override fun onMergeDialogRequested() {
        // A back camera that is already active is left alone, so no needless release and reopen
        // happens.
        if (activeCamera == null || activeCamera!!.openCameraId != Camera.CameraInfo.CAMERA_FACING_BACK) {
            switchToPreferredCameraType(Camera.CameraInfo.CAMERA_FACING_BACK)
        }
    }

    override fun onUserWantsToScreenShare() {
        val camera = activeCamera
        if (camera != null && camera.openCameraId == 102) {
            zebraCamera?.onUserWantsToShareScreen()
        }
    }

    override fun onUserWantsToStopScreenShare() {
        val camera = activeCamera
        if (camera != null && camera.openCameraId == 102) {
            zebraCamera?.onUserWantsToStopScreenShare()
        }
    }

    override fun openActiveCamera() {
        activeCamera?.let {
            Timber.d("andrsdk-97 openActiveCamera for real")

            // Maps the active camera's id to the CameraType reported to the video manager before
            // the camera opens.
            val cameraType = when (it.openCameraId) {
                Camera.CameraInfo.CAMERA_FACING_BACK -> CameraType.BACK
                Camera.CameraInfo.CAMERA_FACING_FRONT -> CameraType.FRONT
                101 -> CameraType.AR_CORE
                102 -> CameraType.ZEBRA
                else -> CameraType.DEFAULT
            }
            videoManager.setCameraType(cameraType)
            it.openCamera(hlCameraSetup)
        }
    }

    override fun processScreenMirrorResponse(
        activity: Activity?,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The projection is set up only when a zebra camera exists, the request code matches and
        // the user approved.
        if (zebraCamera != null
            && requestCode == 1984
            && resultCode == Activity.RESULT_OK
        ) {
            zebraCamera!!.setupMediaProjection(activity, resultCode, data)
        }
    }

    override fun releaseActiveCamera() = activeCamera?.releaseCamera() ?: Unit

    override fun setFlashlightOn(enabled: Boolean) {
        // The camera is only called when the requested state differs from its current one.
        if (activeCamera == null || activeCamera!!.isFlashLightOn != enabled) {
            activeCamera?.setFlashlightOn(enabled)
        }
    }

    override fun setZoom(zoom: Float) {
        if (activeCamera != null && activeCamera!!.isCameraOpen) {
            //Get current zoom ratio from camera to be set
            val currentRatio = activeCamera!!.zoomRatio

            //Round the zoom to the nearest hundred
            val roundedZoom = roundToNearestHundred(zoom * 100)

            // Avoids calling the camera when the rounded ratio already matches.
            if (currentRatio != roundedZoom) {
                activeCamera?.setZoomRatio(roundedZoom)
            }
        }
    }

    /**
     * @param on Whether the camera should be declared on or off
     */
    override fun shouldToggleCameraOnOff(on: Boolean): Boolean {
        // Returns true when the requested state differs from the open state, or when the camera is
        // frozen or freezing, even if the state already matches.
        return on != isPhysicalCameraOn() || getFrozenState() != FrozenState.NOT_FROZEN
    }

    override fun shutdown() {
        // The camera is released and the pending AR re-check is removed before the handler thread
        // quits. quitSafely still lets already-due messages run.
        releaseActiveCamera()
        orientationEventListener.disable()
        mainThreadHandler.removeCallbacks(arCoreCheckRunnable)
        arCamera?.tearDown()
        arCamera = null
        handlerThread.quitSafely()
        zebraCamera?.shutdown()
    }

    override fun start() {
        orientationEventListener.enable()
        // Covers returning from the ARCore install prompt: requestArCore calls requestInstall
        // again, with the prompt flag false after the first request.
        if (!isArCoreReady && isArCoreCapable) requestArCore()
        openActiveCamera()
    }

    override fun swapToCameraForMerge(cameraIndex: Int) {
        // Filter out the AR Camera
        val filteredCameras = availableCameras.filter { it.name != "AR Camera" }
        // An out-of-range index falls back to the collaboration-mode choice instead of failing.
        if (cameraIndex < 0 || cameraIndex >= filteredCameras.size) {
            switchToPreferredCollaborationModeCamera()
        } else {
            switchToCamera(filteredCameras[cameraIndex])
        }
    }

    override fun switchToPreferredCollaborationModeCamera() {
        var targetCam: BaseHLCamera? = null
        // Scans from the end down to index 1 and takes the first appropriate camera. With only one
        // camera the loop is empty and index 0 is chosen below. With none, nothing changes.
        for (i in availableCameras.size - 1 downTo 1) { //the first camera is not checked
            if (availableCameras[i].isCameraAppropriate) {
                targetCam = availableCameras[i]
                break
            }
        }
        if (targetCam != null) {
            switchToCamera(targetCam)
        } else if (availableCameras.size > 0) {
            switchToCamera(availableCameras[(availableCameras.size - 1)])
        }
    }

    override fun switchToPreferredF2FCamera() {
        // The scan stops before the last index. With one camera it is empty and falls back to
        // index 0. With none, size-1 is -1 and no switch happens.
        val cameraSize = availableCameras.size - 1

        var targetCam: BaseHLCamera? = null
        for (i in 0 until cameraSize) { //the last camera is not checked
            if (availableCameras[i].isCameraAppropriate) {
                targetCam = availableCameras[i]
                break
            }
        }
        if (targetCam != null) {
            switchToCamera(targetCam)
        } else if (availableCameras.size > 0) {
            switchToCamera(availableCameras[0])
        }
    }

    override fun switchToPreferredPreviewCamera() {
        if (activeCamera == null || activeCamera!!.openCameraId != Camera.CameraInfo.CAMERA_FACING_BACK) {
            switchToPreferredCameraType(Camera.CameraInfo.CAMERA_FACING_BACK)
        }
    }

    override fun takeHighResPicture(callback: (image: ByteArray, rotation: Int) -> Unit) {
        // Only one high-res capture may be in flight. A second request while one is pending is
        // logged and its callback is never called.
        if (hiResPhotoCallback == null) {
            if (activeCamera != null && activeCamera!!.isCameraOpen) {
                hiResPhotoCallback = callback
                activeCamera?.takeHighResPicture()
            } else {
                Timber.d("camera not open")
                // A closed camera goes through the error path, which cancels the pending
                // screenshot.
                onHighResPictureCaptureError()
            }
        } else {
            Timber.d("camera already taking high res photo")
        }
    }

    override fun toggleLocalFreeze(freeze: Boolean) {
        // A closed or missing camera ignores freeze requests.
        if (activeCamera == null || !activeCamera!!.isCameraOpen) return

        if (shouldToggleFreeze(freeze)) {
            if (freeze) activeCamera?.freeze()
            else {
                activeCamera?.startPreview()
                // The activity is told about the unfreeze after the preview restarts.
                inCallActivity?.onLocalFieldUnfrozen()
            }
        }
    }

    override fun updateCallQuality(hlCallQualityStatus: HLCallQuality.Status) {
        // AUDIO_PLUS and UNKNOWN never change the camera profile.
        if (hlCallQualityStatus != HLCallQuality.Status.AUDIO_PLUS && hlCallQualityStatus != HLCallQuality.Status.UNKNOWN) {
            val quality = getCallProfileFromCallQuality(hlCallQualityStatus)
            // Skip audio-plus and the profile that is already in use
            if (quality != CallProfile.AUDIO_PLUS && quality != hlCameraSetup.callProfile) {
                // With no device limit the profile stays unchanged. Otherwise it must not exceed
                // the limit by ordinal, and the camera is reopened so the new profile takes
                // effect.
                videoManager.getDeviceCallProfileLimit()?.let { deviceLimit ->
                    if (quality.ordinal <= deviceLimit.ordinal) {
                        hlCameraSetup.setCallProfile(getCallProfileFromCallQuality(hlCallQualityStatus))
                        openActiveCamera()
                    }
                }

            }
        }
    }
}
