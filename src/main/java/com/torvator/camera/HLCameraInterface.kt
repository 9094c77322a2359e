/*
 * Declares what a call needs from one camera: opening it with a setup, preview, release, freezing,
 * zoom, flashlight, rotation and high-resolution pictures, along with read-only state and the
 * camera's on and off icons.
 */
package com.torvator.camera

/**
 * One camera the call can capture from.
 */
interface HLCameraInterface {
    val isCameraOpen: Boolean
    val isCameraAppropriate: Boolean
    val isFlashLightOn: Boolean
    val isFlashlightAvailable: Boolean
    val isZoomSupported: Boolean
    val maxZoomRatio: Int
    val name: String
    val numberOfCameras: Int
    val offIcon: Int
    val onIcon: Int
    val openCameraId: Int
    val zoomRatio: Int

    fun freeze()

    fun getFrozenState(): FrozenState

    fun onConfigurationChanged()

    /**
     * The setup carries the camera id and the call profile to capture at.
     */
    fun openCamera(hlCameraSetup: HLCameraSetup)

    fun releaseCamera()

    fun setCurrentRotation(rotation: Int): Int

    fun setFlashlightOn(on: Boolean)

    fun setZoomRatio(zoomRatio: Int)

    fun startPreview()

    fun takeHighResPicture()
}
