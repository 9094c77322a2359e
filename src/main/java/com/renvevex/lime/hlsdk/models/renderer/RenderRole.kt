/*
 * Base for roles that draw a shared Renderable array. render points the shader view matrix and a
 * full-screen viewport at the given screen, and subclasses supply setup and reset.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.Rect
import android.opengl.GLES20

abstract class RenderRole(var renderables: Array<Renderable>) {

    abstract fun setup()

    open fun tearDown() {}

    open fun render(screenRect: Rect) {
        RenderModel.shaderManager?.updateViewMatrix(screenRect)
        GLES20.glViewport(0, 0, screenRect.width(), screenRect.height())
    }

    abstract fun reset(renderables: Array<Renderable>)

    open fun update() {}

    protected fun findRenderableByRole(role: ShaderRole) = renderables.find { it.shaderRole == role }

    /**
     * getOrNull returns null instead of throwing for an out-of-range index.
     */
    fun getInputImageTypeAt(index: Int) = renderables.getOrNull(index)?.inputImageType

    fun getRenderableAt(index: Int) = renderables.getOrNull(index)
}
