/*
 * Base camera type that prints as its name and orders cameras by openCameraId.
 */
package com.torvator.camera

import android.hardware.Camera

abstract class BaseHLCamera : HLCameraInterface, Comparable<HLCameraInterface> {
    override fun toString(): String {
        return name
    }

    override fun compareTo(other: HLCameraInterface): Int {
        // The front-facing id is remapped to -1 so it sorts before any non-negative id; e.g. front
        // against id 0 gives -1.
        val thisCamId =
            if (openCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) -1 else openCameraId
        val otherCamId =
            if (other.openCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) -1 else other.openCameraId

        return if (thisCamId > otherCamId)
            1
        else if (thisCamId < otherCamId)
            -1
        else
            0
    }
}
