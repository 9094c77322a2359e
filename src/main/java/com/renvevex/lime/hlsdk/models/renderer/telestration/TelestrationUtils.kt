/*
 * Projects a plane's two corner points from model space into screen pixels, giving the on-screen
 * rectangle used for selection. getSelectedModel wraps that rectangle with a uid and owner and
 * does no hit test itself.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration

import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.Matrix
import com.renvevex.lime.hlsdk.controllers.qko.QkoSelectedModel
import com.renvevex.lime.hlsdk.models.renderer.DrawablePlane

object TelestrationUtils {

    /**
     * Each corner goes through modelMatrix, then the annotation-to-screen matrix, then a 1/width
     * by 1/height scale, then the projection times the photo transform, and finally
     * HLNDCToViewport. All working matrices are built fresh from screenRect on every call.
     */
    fun getScreenPosition(topRightModel: PointF, bottomLeftModel: PointF, screenRect: Rect, modelMatrix: FloatArray): RectF {
        val modelViewMatrix = FloatArray(16)
        val mvpMatrix = FloatArray(16)
        val scaleMatrix = FloatArray(16)
        val toScreenMatrix = FloatArray(16)

        Matrix.setIdentityM(modelViewMatrix, 0)
        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.setIdentityM(scaleMatrix, 0)
        TelestrationUtil.createProjectionMatrix(modelViewMatrix)
        val photoTransformMatrix = TelestrationUtil.updatePhotoTransformMatrix(screenRect)
        Matrix.multiplyMM(mvpMatrix, 0, modelViewMatrix, 0, photoTransformMatrix, 0)
        // For a 1000x500 screenRect this divides x by 1000 and y by 500.
        Matrix.scaleM(scaleMatrix, 0, 1f/screenRect.width(), 1f/screenRect.height(), 1f)
        TelestrationUtil.annotationSpaceToScreenSpace(screenRect, toScreenMatrix)
        val topRightTransformed = floatArrayOf(topRightModel.x, topRightModel.y, 0f, 1f)
        // multiplyMV must not write into the array it reads, so each step reads from a copy.
        Matrix.multiplyMV(topRightTransformed, 0, modelMatrix, 0, topRightTransformed.copyOf(), 0)
        Matrix.multiplyMV(topRightTransformed, 0, toScreenMatrix, 0, topRightTransformed.copyOf(), 0)
        Matrix.multiplyMV(topRightTransformed, 0, scaleMatrix, 0, topRightTransformed.copyOf(), 0)
        Matrix.multiplyMV(topRightTransformed, 0, mvpMatrix, 0, topRightTransformed.copyOf(), 0)
        val screenTopRight = TelestrationUtil.HLNDCToViewport(topRightTransformed, screenRect)

        val bottomLeftTransformed = floatArrayOf(bottomLeftModel.x, bottomLeftModel.y, 0f, 1f)
        Matrix.multiplyMV(bottomLeftTransformed, 0, modelMatrix, 0, bottomLeftTransformed.copyOf(), 0)
        Matrix.multiplyMV(bottomLeftTransformed, 0, toScreenMatrix, 0, bottomLeftTransformed.copyOf(), 0)
        Matrix.multiplyMV(bottomLeftTransformed, 0, scaleMatrix, 0, bottomLeftTransformed.copyOf(), 0)
        Matrix.multiplyMV(bottomLeftTransformed, 0, mvpMatrix, 0, bottomLeftTransformed.copyOf(), 0)
        val screenBottomLeft = TelestrationUtil.HLNDCToViewport(bottomLeftTransformed, screenRect)

        // Viewport y becomes screen y by subtracting it from screenRect.height(); top comes from
        // the bottom-left corner and bottom from the top-right one.
        return RectF(
            screenBottomLeft.x,
            screenRect.height() - screenBottomLeft.y,
            screenTopRight.x,
            screenRect.height() - screenTopRight.y
        )
    }

    fun getSelectedModel(
        uid: String,
        owner: String,
        plane: DrawablePlane,
        modelMatrix: FloatArray,
        screenRect: Rect
    ): QkoSelectedModel {
        // Always returns a model, even when the rectangle lies off screen.
        val screenRectF = getScreenPosition(plane.topRight, plane.bottomLeft, screenRect, modelMatrix)
        return QkoSelectedModel(
            uid = uid,
            owner = owner,
            position = screenRectF
        )
    }
}
