/*
 * Process-wide holder of the renderer's managers. setup or resume builds a ShaderManager and a
 * RenderableManager from HLGssVideoManager.stateRenderData, then wraps the renderables in a
 * RenderRoleCooperation that update and render drive each frame. updateRenderables rebuilds the
 * renderables in place and defers the cooperation reset to the next update through
 * renderablesDirty. pause and tearDown release the cooperation, renderables, textures,
 * telestration and shaders; the pair differs only in the TelestrationManager call, as setup and
 * resume do.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.Rect
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager
import timber.log.Timber

internal object RenderModel {

    var shaderManager: ShaderManager? = null
        private set
    var renderableManager: RenderableManager? = null
        private set
    private var renderRoleCooperation: RenderRoleCooperation? = null
    private var renderablesDirty = false

    fun setup() {
        Timber.v("setup")
        shaderManager = ShaderManager().apply { setup() }
        renderableManager = RenderableManager().apply { setup(HLGssVideoManager.stateRenderData) }

        TelestrationManager.instance.setup()
        setupCooperation()
    }

    private fun setupCooperation() {
        // Skipped when renderableManager is null; any previous cooperation object is replaced here
        // without a tearDown call.
        renderableManager?.let {
            renderRoleCooperation = RenderRoleCooperation(
                it.renderables
            ).also { cooperation -> cooperation.setup() }
        }
    }

    fun resume() {
        Timber.v("resume")
        shaderManager = ShaderManager().apply { setup() }
        renderableManager = RenderableManager().apply { setup(HLGssVideoManager.stateRenderData) }

        TelestrationManager.instance.resume()
        setupCooperation()
    }

    fun setParticipantVideoEffect(participantId: String, type: Int) {
        (renderableManager?.getRenderableFromParticipantId(participantId) as? RenderableI420)?.
            updateVideoEffect(type)
    }

    fun setParticipantMirrorX(participantId: String, mirrorX: Boolean) {
        (renderableManager?.getRenderableFromParticipantId(participantId) as? RenderableI420)?.
            updateMirrorX(mirrorX)
    }

    fun setParticipantMirrorY(participantId: String, mirrorY: Boolean) {
        (renderableManager?.getRenderableFromParticipantId(participantId) as? RenderableI420)?.
            updateMirrorY(mirrorY)
    }

    fun update() {
        renderRoleCooperation?.let { cooperation ->
            if (renderablesDirty) {
                cooperation.reset(
                    renderableManager?.renderables
                        ?: throw IllegalStateException("Trying to reset with null renderableManager")
                )
                renderablesDirty = false
            }
            cooperation.update()
        }
    }

    fun render(screenRect: Rect) {
        // Does nothing until setupCooperation has created a cooperation.
        renderRoleCooperation?.render(screenRect)
    }

    fun updateRenderables(stateRenderData: StateRenderData) {
        Timber.d("updateRenderables with $stateRenderData")
        renderableManager?.run {
            setup(stateRenderData)
            renderablesDirty = true
        }
    }

    fun pause() {
        Timber.v("pause")
        // renderRoleCooperation and renderablesDirty keep their values after pause, so update and
        // render still reach this cooperation until setup or resume replaces it.
        renderRoleCooperation?.tearDown()
        renderableManager?.tearDown()
        renderableManager = null
        TextureManager.tearDown()
        TelestrationManager.instance.pause()
        shaderManager?.tearDown()
        shaderManager = null
    }

    fun tearDown() {
        Timber.v("tearDown")
        renderRoleCooperation?.tearDown()
        renderableManager?.tearDown()
        renderableManager = null
        TextureManager.tearDown()
        TelestrationManager.instance.tearDown()
        shaderManager?.tearDown()
        shaderManager = null
    }
}
