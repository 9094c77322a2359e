package com.renvevex.lime.hlsdk.models.gss

import com.renvevex.lime.hlsdk.models.renderer.Renderable

/**
 * interface for controlling transformations for a content item being shared
 */
interface SharingTransformController {
    /**
     * The initial transform matrix values
     */
    var initialTransformMatrix: FloatArray

    /**
     * The matrix used to transform photo content; it may be set to null.
     */
    var photoTransformationMatrix: FloatArray?

    /**
     * The current photo scale
     */
    val photoScale: Float

    /**
     * The current inverted photo transformation matrix
     */
    val invertedPhotoTransformationMatrix: FloatArray

    /**
     * Called when the letterbox state changes
     * @param letterboxVertical the new letterbox state
     */
    fun onLetterboxStateChanged(letterboxVertical: Boolean)

    /**
     * Called when renderables have been reset
     */
    fun onRenderablesReset()

    /**
     * Called when the screen size changes
     * @param width the new screen width
     * @param height the new screen height
     */
    fun onScreenSizeChanged(width: Int, height: Int)

    /**
     * Called when the shared renderable is updated.
     * @param renderable the updated renderable
     */
    fun onSharingRenderableUpdate(renderable: Renderable?)
}
