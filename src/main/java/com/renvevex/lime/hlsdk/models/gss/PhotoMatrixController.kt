/*
 * Keeps the 4x4 matrix that places a shared photo on screen, along with its inverse, and can
 * shrink and centre the photo when the screen is narrower than the photo. Changes to screen size
 * or renderable aspect feed into the letterbox check, which rebuilds the matrices only while
 * letterboxing is on; toggling letterboxing rebuilds them at once. Every accepted matrix goes
 * through the photoTransformationMatrix setter, which copies it, recomputes the inverse and fires
 * PhotoTransformationMatrixChangedEvent. Both matrices use the column-major layout of
 * android.opengl.Matrix.
 */
package com.renvevex.lime.hlsdk.models.gss

import android.graphics.Rect
import android.opengl.Matrix
import com.renvevex.lime.hlsdk.models.gss.events.PhotoTransformationMatrixChangedEvent
import com.renvevex.lime.hlsdk.models.renderer.Renderable
import timber.log.Timber

class PhotoMatrixController : SharingTransformController {

    private var letterboxEnabled = false

    private var renderableAspectRatio = 0.0f
    private var screenAspectRatio = 0.0f

    /**
     * The setter stores a copy, so later edits to the array passed in do not change this field.
     */
    override var initialTransformMatrix = IDENTITY_MATRIX.copyOf()
        set(matrix) { field = matrix.copyOf() }

    private var photoTransformMatrix = IDENTITY_MATRIX.copyOf()

    /**
     * Rejects null arrays and arrays without 16 elements. An array equal to the current one is
     * ignored, so no change event fires for it.
     */
    @set:Throws(IllegalArgumentException::class)
    override var photoTransformationMatrix: FloatArray?
        get() = photoTransformMatrix.copyOf()
        set(arMatrix) {
            if (arMatrix == null || arMatrix.size != 16) {
                throw IllegalArgumentException("matrix must be non null and have 16} elements")
            }
            if (arMatrix.contentEquals(photoTransformMatrix)) {
                Timber.d("arrays are equal, so skip applying new matrix")
            } else {
                applyPhotoTransformMatrix(arMatrix)
            }
        }

    /**
     * This is element 0 of the column-major matrix, which is the x scale when there is no
     * rotation.
     */
    override val photoScale: Float
        get() = photoTransformMatrix[0]

    private fun applyPhotoTransformMatrix(arMatrix: FloatArray) {
        Timber.d("internalSetPhotoTransformMatrix with scale: " + arMatrix[0] + ",and translation: " + arMatrix[12] + " : " + arMatrix[13])
        photoTransformMatrix = arMatrix.copyOf()
        // The inverse is recomputed on each change so that it tracks the current matrix.
        Matrix.invertM(invertedPhotoTransformMatrix, 0, photoTransformMatrix, 0)
        HLGssVideoManager.fireEvent(PhotoTransformationMatrixChangedEvent(), false)
    }

    /**
     * The getter below returns this array itself, not a copy.
     */
    private var invertedPhotoTransformMatrix = IDENTITY_MATRIX.copyOf()
    override val invertedPhotoTransformationMatrix: FloatArray
        get() = invertedPhotoTransformMatrix

    /**
     * The rect starts with a width of 1 and a height of -1, so the first real screen size always
     * counts as a change.
     */
    var screenRect = UNIT_RECT

    private fun updateLetterboxTransform() {
        // Letterboxing applies only when the screen is narrower than the renderable. A renderable
        // ratio of 0 after a reset never qualifies.
        if (letterboxEnabled && screenAspectRatio < renderableAspectRatio) {
            renderWithLetterbox()
        } else {
            renderWithoutLetterbox()
        }
    }

    private fun renderWithoutLetterbox() {
        Timber.d("renderDisableLetterBox")
        val arMatrix = IDENTITY_MATRIX.copyOf()
        initialTransformMatrix = IDENTITY_MATRIX.copyOf()
        photoTransformationMatrix = arMatrix
    }

    private fun renderWithLetterbox() {
        Timber.d("renderEnableLetterBox")
        // For example, a screen ratio of 0.5 and a renderable ratio of 1.0 give a scale of 0.5 and
        // a translate of 0.25. Translating and then scaling gives x' = 0.5x + 0.25, which maps
        // 0..1 to 0.25..0.75, centred.
        val scale = screenAspectRatio / renderableAspectRatio
        val translate = HALF * (1 - scale)
        val arMatrix = IDENTITY_MATRIX.copyOf()
        Matrix.translateM(arMatrix, 0, translate, translate, 0f)
        Matrix.scaleM(arMatrix, 0, scale, scale, 1f)
        // The letterbox matrix also becomes the initial matrix.
        initialTransformMatrix = arMatrix
        photoTransformationMatrix = arMatrix
    }

    fun resetInitialTransformMatrix() {
        initialTransformMatrix = IDENTITY_MATRIX.copyOf()
    }

    /**
     * Screen or renderable changes rebuild the matrices only while letterboxing is on; otherwise
     * the current matrix is kept.
     */
    private fun refreshLetterboxTransform() {
        if (letterboxEnabled) {
            initialTransformMatrix = IDENTITY_MATRIX.copyOf()
            updateLetterboxTransform()
        }
    }

    override fun onLetterboxStateChanged(enabled: Boolean) {
        Timber.d("onLetterboxStateChanged: $enabled")
        if (letterboxEnabled != enabled) {
            letterboxEnabled = enabled
            initialTransformMatrix = IDENTITY_MATRIX.copyOf()
            updateLetterboxTransform()
        }
    }

     override fun onRenderablesReset() {
        Timber.d("onRenderablesReset")
         // Setting this to zero makes the next non-null renderable update count as a change and
         // trigger a refresh.
         renderableAspectRatio = 0.0f
    }

     override fun onScreenSizeChanged(width: Int, height: Int) {
        Timber.d("onScreenSizeChanged width = " + width + " and height = " + height)
        if (screenRect.width() != width || screenRect.height() != height) {
            screenRect = Rect(0, 0, width, height)
            // Float division is used, so 1080 by 1920 gives 0.5625 rather than 0.
            screenAspectRatio = width / height.toFloat()
            refreshLetterboxTransform()
        }
    }

    override fun onSharingRenderableUpdate(renderable: Renderable?) {
        if (renderable != null) {
            val newRenderableAspectRatio = renderable.renderableAspectRatio
            if (renderableAspectRatio != newRenderableAspectRatio) {
                renderableAspectRatio = newRenderableAspectRatio
                refreshLetterboxTransform()
            }
        }
    }

    companion object {
        val IDENTITY_MATRIX = FloatArray(16).apply {
            Matrix.setIdentityM(this, 0)
        }

        private val UNIT_RECT = Rect(0, 1, 1, 0)
        private const val HALF = 0.5f
    }
}
