/*
 * Supplies the plane's current screen position as a QkoSelectedModel, or null while planeHolder
 * reports it is not initialized.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration.selection

import android.graphics.Rect
import com.renvevex.lime.hlsdk.controllers.qko.QkoSelectedModel
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationUtils

class ScreenSelectedModelProvider(
    private val uid: String,
    private val owner: String,
    private val planeHolder: PlaneHolder,
    private val modelMatrix: FloatArray
): ScreenPositionHolder {
    override fun getScreenPosition(screenRect: Rect): QkoSelectedModel? {
        return if (planeHolder.isInitialized())
            // modelMatrix is read at call time, so in-place pose changes are reflected.
            TelestrationUtils.getSelectedModel(uid, owner, planeHolder.getPlane(), modelMatrix, screenRect)
        else null
    }
}
