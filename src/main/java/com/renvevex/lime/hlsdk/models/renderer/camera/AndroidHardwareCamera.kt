/*
 * Adapts a HLCamera to the BaseHLCamera contract for one fixed camera id. Almost every property
 * and action forwards straight to the wrapped hlCamera. Only name, openCameraId and
 * isCameraAppropriate are answered locally, and the first two come from the constructor's cameraId
 * rather than from hlCamera's state. Calling openCamera on an already open hlCamera reopens it
 * only when the setup asks for a different id.
 */
package com.renvevex.lime.hlsdk.models.renderer.camera

import android.hardware.Camera
import com.torvator.camera.BaseHLCamera
import com.torvator.camera.FrozenState
import com.torvator.camera.HLCameraSetup

class AndroidHardwareCamera(
    private val hlCamera: HLCamera,
    private val cameraId: Int
) : BaseHLCamera() {
    override val isCameraOpen: Boolean
        get() = hlCamera.isCameraOpen

    override val isCameraAppropriate = true

    override val isFlashLightOn: Boolean
        get() = hlCamera.isFlashLightOn

    override val isFlashlightAvailable: Boolean
        get() = hlCamera.isFlashlightAvailable

    override val isZoomSupported: Boolean
        get() = hlCamera.isZoomSupported

    override val maxZoomRatio: Int
        get() = hlCamera.maxZoomRatio

    /**
     * The id is compared with the facing constant CAMERA_FACING_FRONT (1), so cameraId 1 yields
     * "Front" and every other value, including 0, yields "Back".
     */
    override val name: String
        get() = if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) "Front" else "Back"

    override val numberOfCameras: Int
        get() = hlCamera.numberOfCameras

    override val offIcon: Int
        get() = hlCamera.offIcon

    override val onIcon: Int
        get() = hlCamera.onIcon

    /**
     * Always the constructor argument, whatever id hlCamera was last opened with.
     */
    override val openCameraId: Int
        get() = cameraId

    override val zoomRatio: Int
        get() = hlCamera.zoomRatio

    override fun freeze() {
        hlCamera.freeze()
    }

    override fun getFrozenState(): FrozenState = hlCamera.frozenState

    override fun onConfigurationChanged() {

    }

    override fun openCamera(hlCameraSetup: HLCameraSetup) {
        // Skips reopening only when hlCamera is already open and the setup requests this wrapper's
        // own cameraId. A closed camera or a different requested id both lead to
        // hlCamera.openCamera.
        if (!hlCamera.isCameraOpen || hlCameraSetup.getCameraId() != cameraId) {
            hlCamera.openCamera(hlCameraSetup)
        }
    }

    override fun releaseCamera() {
        hlCamera.releaseCamera()
    }

    override fun setCurrentRotation(rotation: Int): Int {
        return hlCamera.setCurrentRotation(rotation)
    }

    override fun setFlashlightOn(on: Boolean) {
        hlCamera.setFlashlightOn(on)
    }

    override fun setZoomRatio(zoomRatio: Int) {
        hlCamera.setZoomRatio(zoomRatio)
    }

    override fun startPreview() {
        hlCamera.startPreview()
    }

    override fun takeHighResPicture() {
        hlCamera.takeHighResPicture()
    }
}
