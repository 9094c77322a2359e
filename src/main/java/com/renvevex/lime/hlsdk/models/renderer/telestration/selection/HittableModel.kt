/*
 * Decides whether a screen point falls inside a plane's projected rectangle and, if so, reports
 * that plane's uid, owner and screen position.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration.selection

import android.graphics.PointF
import android.graphics.Rect
import com.renvevex.lime.hlsdk.controllers.qko.QkoSelectedModel
import com.renvevex.lime.hlsdk.models.renderer.DrawablePlane
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationUtils

class HittableModel(
    val uid: String,
    val owner: String,
    private val plane: DrawablePlane,
    private val modelMatrix: FloatArray
): Hittable {
    override fun hitTest(screenPoint: PointF, screenRect: Rect): QkoSelectedModel? {
        // modelMatrix is read on each call, so in-place changes made to that array by its holders
        // show up here.
        val screenRectF = TelestrationUtils.getScreenPosition(plane.topRight, plane.bottomLeft, screenRect, modelMatrix)
        // The inequalities are strict, so a point exactly on an edge is a miss.
        if (screenPoint.x < screenRectF.right
            && screenPoint.x > screenRectF.left
            && screenPoint.y < screenRectF.bottom
            && screenPoint.y > screenRectF.top
        ) {
            return QkoSelectedModel(
                uid = uid,
                owner = owner,
                position = screenRectF
            )
        }
        return null
    }
}
