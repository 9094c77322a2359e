/*
 * Draws a shared I420 video frame onto a plane with OpenGL ES. setup builds the shader through
 * shaderManager and a 256x256 RenderableI420 mirrored on X, and tearDown releases the shader
 * manager and drops both. draw does nothing until setup has run. After setup, it pulls the next
 * frame from BufferManager's ring into the renderable and renders it. updateViewport keeps the
 * plane geometry and view matrix matched to the screen size.
 */
package com.renvevex.lime.hlsdk.views.local_preview

import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.models.renderer.BufferManager
import com.renvevex.lime.hlsdk.models.renderer.DrawablePlane
import com.renvevex.lime.hlsdk.models.renderer.RenderableI420
import com.renvevex.lime.hlsdk.models.renderer.Shader
import com.renvevex.lime.hlsdk.models.renderer.ShaderManager
import com.renvevex.lime.hlsdk.models.renderer.ShaderRole
import timber.log.Timber

class PreviewRenderer {

    @JvmField
    var shader: Shader? = null
    @JvmField
    var renderable: RenderableI420? = null
    @JvmField
    var vertexShaderRes = R.raw.single_i420_sharing_vert
    @JvmField
    var fragmentShaderRes = R.raw.single_i420_sharing_frag
    @JvmField
    var shaderManager = ShaderManager()
    @JvmField
    var viewport = RectF(0f, 1f, 1f, 0f)
    @JvmField
    val drawablePlane = DrawablePlane("preview_plane", viewport)

    fun draw(screenRect: Rect) {
        shader?.let { shader ->
            renderable?.let { renderable ->
                updateFrame()
                drawFrame(screenRect, shader, renderable)
            }
        }
    }

    fun setup() {
        Timber.d("setup")

        shaderManager.setup()
        shader = shaderManager.createShader(
            "preview_share_shader",
            vertexShaderRes,
            fragmentShaderRes
        )

        renderable = RenderableI420(ShaderRole.SHARING, 256, 256, true).apply {
            updateMirrorX(true)
            updateMirrorY(false)
            updateVideoEffect(0)
        }
    }

    fun tearDown() {
        Timber.d("tearDown")

        shaderManager.tearDown()
        shader = null
        renderable = null
    }

    fun updateFrame() {
        renderable?.let{ renderable -> BufferManager.readFromRing(renderable)}
    }

    fun drawFrame(
        rect: Rect,
        shader: Shader,
        renderable: RenderableI420
    ) {
        GLES20.glViewport(0, 0, rect.width(), rect.height())
        shaderManager.activateShader(shader)
        // The renderable is enabled for this shader before the plane renders with the shader's
        // program, and disabled after.
        renderable.enable(shader,0, viewport, false)
        drawablePlane.render(shader.program())
        renderable.disable(shader)
    }

    fun updateViewport(screenRect: Rect) {
        // Rebuilds only when the size changes. For a 1080x1920 screen the viewport becomes Rect(0,
        // 0, 1080, 1920), so later calls at that size skip the view matrix update.
        if (viewport.width() != screenRect.width().toFloat() || viewport.height() != screenRect.height().toFloat()) {
            val tempViewport = RectF(screenRect)
            drawablePlane.updatePosition(tempViewport)
            shaderManager.updateViewMatrix(screenRect)
            viewport = tempViewport
        }
    }
}
