package com.torvator.camera

/**
 * What a camera reports to whoever drives it: opening and release, frames, freezes and pictures,
 * and external cameras coming and going.
 */
interface HLCameraCallback {
    fun onCameraOpened(cameraId: Int)

    fun onCameraOpenError(cameraId: Int)

    fun onCameraReleased()

    fun onCameraFreezeStateChanged(state: FrozenState?)

    fun onFrameCaptured(image: ByteArray, width: Int, height: Int, rotation: Int, flags: Int)

    fun onFrozenImageCaptured(frozenImage: ByteArray, rotation: Int, updateArMetaData: Boolean)

    fun onHighResPictureCaptured(image: ByteArray, rotation: Int)

    fun onHighResPictureCaptureError()

    fun onExternalCameraConnected(cameraId: Int)

    fun onExternalCameraDisconnected(cameraId: Int)

    fun isThisCameraActive(hlCamera: HLCameraInterface?): Boolean
}
