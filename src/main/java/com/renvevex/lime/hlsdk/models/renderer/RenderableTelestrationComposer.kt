/*
 * Renders a renderable through a RenderableFrameComposer and exposes the result as an ARGB screen
 * texture that shaders can bind. setupRenderableComposer must run first: it sets up the composer
 * and creates the screen texture, which is local when the renderable is.
 * composeRenderableAndQuickKnowledge then sizes the composer's target and renders into it.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.Rect
import android.graphics.RectF

class RenderableTelestrationComposer(private val frameComposer: RenderableFrameComposer) :
    RenderableTelestration {
    private var screenTexture: RenderableARGB? = null
    override fun getScreenTexture(): RenderableARGB? = screenTexture

    private fun updateTextureSize(width: Int, height: Int) {
        // The screen texture is pointed at the composer's texture id on every call, but its
        // dimensions are refreshed only when updateTexture reports a change.
        frameComposer.updateTexture(width, height).let { didUpdate ->
            screenTexture?.setTextureId(frameComposer.textureId)
            if (didUpdate) {
                screenTexture?.update(
                    null,
                    frameComposer.textureSize.width,
                    frameComposer.textureSize.height,
                    false,
                    false,
                )
            }
        }
    }

    override fun composeRenderableAndQuickKnowledge(renderable: Renderable?, bounds: Rect) {
        if (renderable == null) {
            // With no renderable, the target follows the bounds; otherwise it follows textures[0],
            // which for I420 is the Y plane.
            updateTextureSize(
                bounds.width(),
                bounds.height(),
            )
        } else {
            val texture = renderable.textures[0]
            updateTextureSize(
                texture.width,
                texture.height,
            )
        }
        frameComposer.render(renderable)
    }

    override fun disableCompositionTexture(shader: Shader) {
        screenTexture?.disable(shader)
    }

    override fun enableCompositionTexture(shader: Shader, index: Int, renderBounds: RectF) {
        screenTexture?.enable(shader, 0, renderBounds, false)
    }

    override fun setupRenderableComposer(renderable: Renderable?) {
        frameComposer.setup(renderable)

        // Any previous screen texture is torn down before it is replaced.
        screenTexture?.tearDown()

        val local = if (renderable != null) renderable.isLocal else true
        screenTexture = RenderableARGB(ShaderRole.SHARING, 1, 1, local, true).apply { setup() }
    }

    override fun tearDownRenderableComposer() {
        frameComposer.tearDown()
        screenTexture?.tearDown()
    }
}
