/*
 * Public calls only post messages, so calls made before an open has been handled find no camera
 * and do nothing; a freeze in that case is rolled back instead. State such as camera, parameters,
 * cameraId, frameRotation and frozenState is written by work on the camera looper and is volatile
 * so the getters can read it from other threads. A freeze moves frozenState to FREEZING at once
 * and to FROZEN when the picture arrives. Starting the preview or releasing the camera sets it
 * back to NOT_FROZEN.
 */
package com.renvevex.lime.hlsdk.models.renderer.camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Surface
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.misc.theme.ThemeManager
import com.torvator.camera.FrozenState
import com.torvator.camera.HLCameraCallback
import com.torvator.camera.HLCameraSetup
import timber.log.Timber

/**
 * The device's own cameras through android.hardware.Camera. Every camera action runs on the
 * camera looper as a CameraMessage; results go to the callback on the callback handler. Preview
 * frames (NV21, at the call profile's size) go to the callback on the camera looper, with the
 * rotation that turns them upright for the current display rotation.
 */
class HLCamera(
    private val callback: HLCameraCallback,
    looper: Looper,
    private val callbackHandler: Handler
) {
    /**
     * msg.what holds the CameraMessage ordinal set by send and setZoomRatio and is looked up in
     * getAllMessages(). Runnables posted with post, as in setFlashlightOn, run on the same looper
     * without going through this dispatch.
     */
    private val cameraHandler = object : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (CameraMessage.getAllMessages()[msg.what]) {
                CameraMessage.OPEN_CAMERA -> doOpenCamera(msg.obj as HLCameraSetup)
                CameraMessage.RELEASE_CAMERA -> doReleaseCamera()
                CameraMessage.FREEZE -> doTakePicture(true)
                CameraMessage.START_PREVIEW, CameraMessage.RETRY_PREVIEW -> doStartPreview()
                // This only stops the frames; the camera, texture and frozenState stay as they
                // are.
                CameraMessage.STOP_PREVIEW -> camera?.stopPreview()
                CameraMessage.TAKE_PICTURE -> doTakePicture(false)
                CameraMessage.SET_ZOOM_RATIO -> doSetZoomRatio(msg.arg1)
            }
        }
    }

    /**
     * This is null until an open succeeds and again after a release, and every do-method checks it
     * first.
     */
    @Volatile
    private var camera: Camera? = null
    /**
     * Zoom and flash edit this wrapper and then push params.parameters back to the camera.
     */
    @Volatile
    private var parameters: HLCameraParameters? = null
    /**
     * This changes only on a successful open. It picks the icons and, together with
     * displayRotation, the frame rotation.
     */
    @Volatile
    private var cameraId = Camera.CameraInfo.CAMERA_FACING_BACK
    /**
     * This is a clockwise value of 0, 90, 180 or 270, sent with each preview frame and picture.
     */
    @Volatile
    private var frameRotation = 0
    /**
     * This is kept so that a camera opened later gets the rotation for the display's current
     * orientation.
     */
    private var displayRotation = Surface.ROTATION_0
    /**
     * The preview needs a target before it starts, and this texture serves only as that target;
     * frames are read from the callback buffers.
     */
    private var previewTexture: SurfaceTexture? = null

    @Volatile
    var frozenState: FrozenState = FrozenState.NOT_FROZEN
        private set

    val isCameraOpen: Boolean
        get() = camera != null

    val isFlashLightOn: Boolean
        get() = parameters?.isFlashlightOn ?: false

    val isFlashlightAvailable: Boolean
        get() = parameters?.isFlashlightAvailable ?: false

    val isZoomSupported: Boolean
        get() = parameters?.isZoomSupported ?: false

    val maxZoomRatio: Int
        get() = parameters?.maxZoomRatio ?: HLCameraParameters.MINIMUM_ZOOM_RATIO

    val zoomRatio: Int
        get() = parameters?.zoomRatio ?: HLCameraParameters.MINIMUM_ZOOM_RATIO

    val numberOfCameras: Int
        get() = Camera.getNumberOfCameras()

    /**
     * The front icon is used only when cameraId equals CAMERA_FACING_FRONT; any other value,
     * including the default, gets the back icon.
     */
    val offIcon: Int
        get() = ThemeManager.getInstance().getDrawableResourceId(
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) R.drawable.hltheme_ic_camera_front_off
            else R.drawable.hltheme_ic_camera_back_off
        )

    val onIcon: Int
        get() = ThemeManager.getInstance().getDrawableResourceId(
            if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) R.drawable.hltheme_ic_camera_front_on
            else R.drawable.hltheme_ic_camera_back_on
        )

    fun openCamera(hlCameraSetup: HLCameraSetup) {
        send(CameraMessage.OPEN_CAMERA, hlCameraSetup)
    }

    fun releaseCamera() {
        send(CameraMessage.RELEASE_CAMERA)
    }

    fun startPreview() {
        send(CameraMessage.START_PREVIEW)
    }

    fun freeze() {
        // FREEZING is set and announced on the caller's thread before the looper takes the
        // picture, so a second call made in between is dropped here.
        if (frozenState != FrozenState.NOT_FROZEN) return
        frozenState = FrozenState.FREEZING
        callbackHandler.post { callback.onCameraFreezeStateChanged(FrozenState.FREEZING) }
        send(CameraMessage.FREEZE)
    }

    fun takeHighResPicture() {
        send(CameraMessage.TAKE_PICTURE)
    }

    fun setZoomRatio(zoomRatio: Int) {
        // The ratio travels in arg1, which handleMessage passes to doSetZoomRatio.
        cameraHandler.obtainMessage(CameraMessage.SET_ZOOM_RATIO.ordinal, zoomRatio, 0).sendToTarget()
    }

    fun setFlashlightOn(on: Boolean) {
        cameraHandler.post {
            val cam = camera ?: return@post
            val params = parameters ?: return@post
            try {
                // Turning the light off restores the parameters' defaultFlashMode rather than a
                // fixed off mode.
                params.changeFlashMode(if (on) Camera.Parameters.FLASH_MODE_TORCH else params.defaultFlashMode)
                cam.parameters = params.parameters
            } catch (e: RuntimeException) {
                Timber.e(e, "setFlashlightOn failed")
            }
        }
    }

    /**
     * Records the display rotation (a Surface.ROTATION_ value) and returns the clockwise rotation
     * in degrees that makes the open camera's frames upright.
     */
    fun setCurrentRotation(rotation: Int): Int {
        displayRotation = rotation
        // This uses the id of the camera now open; doOpenCamera repeats the computation for a new
        // id.
        frameRotation = computeFrameRotation(cameraId, rotation)
        return frameRotation
    }

    private fun send(message: CameraMessage, obj: Any? = null) {
        cameraHandler.obtainMessage(message.ordinal, obj).sendToTarget()
    }

    /**
     * The camera's mounting orientation is combined with the display angle. For a back camera at
     * 90: ROTATION_0 gives 90 and ROTATION_270 gives (90-270+360)%360 = 180. For a front camera at
     * 270 with ROTATION_90, the result is (270+90)%360 = 0.
     */
    private fun computeFrameRotation(id: Int, rotation: Int): Int {
        val degrees = when (rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val info = Camera.CameraInfo()
        return try {
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (info.orientation + degrees) % 360
            } else {
                (info.orientation - degrees + 360) % 360
            }
        } catch (e: RuntimeException) {
            // An id without camera info yields 0, so its frames pass unrotated.
            Timber.e(e, "no camera info for %s", id)
            0
        }
    }

    private fun doOpenCamera(setup: HLCameraSetup) {
        // Releasing first means a second open switches cameras rather than holding two.
        doReleaseCamera()
        val id = setup.getCameraId()
        try {
            val cam = Camera.open(id)
            // The camera is stored before the parameters are applied, so that if applying them
            // throws, doReleaseCamera in the catch still releases it.
            camera = cam
            val params = HLCameraParameters(cam.parameters, setup.getCallProfile())
            cam.parameters = params.parameters
            parameters = params
            cameraId = id
            frameRotation = computeFrameRotation(id, displayRotation)
            frozenState = FrozenState.NOT_FROZEN
            // This needs camera and parameters already set, because doStartPreview returns early
            // without them.
            doStartPreview()
            callbackHandler.post { callback.onCameraOpened(id) }
        } catch (e: RuntimeException) {
            Timber.e(e, "could not open camera %s", id)
            doReleaseCamera()
            callbackHandler.post { callback.onCameraOpenError(id) }
        }
    }

    /**
     * Also ends a freeze, so frames flow again.
     */
    private fun doStartPreview() {
        val cam = camera ?: return
        val params = parameters ?: return
        // A freeze ends here without an onCameraFreezeStateChanged callback.
        frozenState = FrozenState.NOT_FROZEN
        try {
            if (previewTexture == null) {
                previewTexture = SurfaceTexture(0)
            }
            cam.setPreviewTexture(previewTexture)
            val width = params.captureWidth
            val height = params.captureHeight
            // An NV21 frame has a full-size luma plane plus half as much chroma; at 640x480 that
            // is 307200 + 153600 = 460800 bytes.
            val frameSize = width * height * 3 / 2
            // With two buffers, one can be filled while the other is being handled. The camera
            // delivers frames only into buffers it has been given back.
            cam.addCallbackBuffer(ByteArray(frameSize))
            cam.addCallbackBuffer(ByteArray(frameSize))
            cam.setPreviewCallbackWithBuffer { data, c ->
                if (data != null && frozenState == FrozenState.NOT_FROZEN) {
                    callback.onFrameCaptured(data, width, height, frameRotation, 0)
                }
                // The buffer goes back even when the frame was dropped because of a freeze;
                // otherwise frames would stop once both buffers were used.
                c?.addCallbackBuffer(data)
            }
            cam.startPreview()
        } catch (e: Exception) {
            Timber.e(e, "could not start the preview")
        }
    }

    private fun doReleaseCamera() {
        // camera and parameters are cleared before stopping, so getters and later messages already
        // see no camera if stopping throws.
        val cam = camera ?: return
        camera = null
        parameters = null
        try {
            cam.setPreviewCallbackWithBuffer(null)
            cam.stopPreview()
        } catch (e: RuntimeException) {
            Timber.w(e, "stopPreview failed")
        }
        cam.release()
        previewTexture?.release()
        previewTexture = null
        frozenState = FrozenState.NOT_FROZEN
        // This is posted only when a camera was open, because of the early return above.
        callbackHandler.post { callback.onCameraReleased() }
    }

    private fun doSetZoomRatio(zoomRatio: Int) {
        val cam = camera ?: return
        val params = parameters ?: return
        try {
            params.setZoomRatio(zoomRatio)
            cam.parameters = params.parameters
        } catch (e: RuntimeException) {
            Timber.e(e, "setZoomRatio failed")
        }
    }

    /**
     * Takes a full-size picture. For a freeze the camera stays frozen on it (the preview stops)
     * and the picture goes to onFrozenImageCaptured; otherwise to onHighResPictureCaptured and the
     * preview carries on.
     */
    private fun doTakePicture(freeze: Boolean) {
        val cam = camera
        if (cam == null) {
            if (freeze) revertFreeze() else callbackHandler.post { callback.onHighResPictureCaptureError() }
            return
        }
        // The rotation is captured at request time, so a rotation change before the picture
        // arrives does not affect it.
        val rotation = frameRotation
        try {
            cam.takePicture(null, null) { data, c ->
                if (freeze) {
                    // The new state and the image are posted together, so the listener sees FROZEN
                    // before it gets the image.
                    frozenState = FrozenState.FROZEN
                    callbackHandler.post {
                        callback.onCameraFreezeStateChanged(FrozenState.FROZEN)
                        callback.onFrozenImageCaptured(data, rotation, false)
                    }
                } else {
                    try {
                        // takePicture leaves the preview stopped, so a plain high-res picture
                        // restarts it here. A freeze does not restart it until START_PREVIEW.
                        c.startPreview()
                    } catch (e: RuntimeException) {
                        Timber.e(e, "could not restart the preview")
                    }
                    callbackHandler.post { callback.onHighResPictureCaptured(data, rotation) }
                }
            }
        } catch (e: RuntimeException) {
            Timber.e(e, "takePicture failed")
            if (freeze) revertFreeze() else callbackHandler.post { callback.onHighResPictureCaptureError() }
        }
    }

    private fun revertFreeze() {
        // Only a pending freeze is undone; a camera already FROZEN or reset keeps its state.
        if (frozenState == FrozenState.FREEZING) {
            frozenState = FrozenState.NOT_FROZEN
            callbackHandler.post { callback.onCameraFreezeStateChanged(FrozenState.NOT_FROZEN) }
        }
    }
}
