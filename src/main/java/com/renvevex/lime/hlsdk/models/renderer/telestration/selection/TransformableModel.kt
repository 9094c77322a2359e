/*
 * Applies pinch scaling and drag translation to a plane by changing modelMatrix in place, then
 * returns the plane's new screen position. Anyone holding the same array sees the change.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration.selection

import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.Matrix
import com.renvevex.lime.hlsdk.controllers.qko.QkoSelectedModel
import com.renvevex.lime.hlsdk.models.renderer.DrawablePlane
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationUtil
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationUtils

class TransformableModel(
    private val uid: String,
    private val owner: String,
    private val plane: DrawablePlane,
    private val modelMatrix: FloatArray
): Transformable {
    override fun scaleWithDelta(scaleFactor: Float, screenRect: Rect): QkoSelectedModel {
        var adjustedScale = scaleFactor

        // Element 0 is taken as the current scale, and the factor is cut back so the scale ends
        // within 0.25..4. For example, a current scale of 2 and a factor of 3 would give 6, so the
        // factor becomes 2 and the scale ends at 4.
        val currentScale = modelMatrix[0]
        val tempScale = currentScale * adjustedScale

        if (tempScale > 4f) {
            adjustedScale = 4f / currentScale
        }
        else if (tempScale < 0.25f) {
            adjustedScale = 0.25f / currentScale
        }

        val scaleMatrix = FloatArray(16)
        Matrix.setIdentityM(scaleMatrix, 0)
        Matrix.scaleM(scaleMatrix, 0, adjustedScale, adjustedScale, 1f)
        // Multiplying on the right scales in model space and leaves the translation column
        // unchanged. The copy keeps multiplyMM from reading the array it writes.
        Matrix.multiplyMM(modelMatrix, 0, modelMatrix.copyOf(), 0, scaleMatrix, 0)
        return TelestrationUtils.getSelectedModel(uid, owner, plane, modelMatrix, screenRect)
    }

    override fun translate(screenFrom: PointF, screenTo: PointF, screenRect: Rect): QkoSelectedModel {
        val screenRectF = RectF(screenRect)
        val previousCoordinate = TelestrationUtil.convertScreenCoordinatesToAnnotationSpaceCoordinate(screenFrom, screenRectF)
        val newCoordinate = TelestrationUtil.convertScreenCoordinatesToAnnotationSpaceCoordinate(screenTo, screenRectF)
        val deltaX = newCoordinate.x - previousCoordinate.x
        val deltaY = newCoordinate.y - previousCoordinate.y
        val translateMatrix = FloatArray(16)
        Matrix.setIdentityM(translateMatrix, 0)
        Matrix.translateM(translateMatrix,0, deltaX, deltaY,0f)
        // Multiplying on the left moves the plane in annotation space by the drag delta, whatever
        // its current scale.
        Matrix.multiplyMM(modelMatrix, 0, translateMatrix, 0, modelMatrix.copyOf(), 0)
        return TelestrationUtils.getSelectedModel(uid, owner, plane, modelMatrix, screenRect)
    }
}
