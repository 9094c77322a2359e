/*
 * Draws the cooperation view each frame by combining up to two video renderables, or a
 * quick-knowledge composition plus a merge source, onto one full-screen plane with a single
 * shader. render() is the entry point. After the base render it stops if the local participant is
 * the active screen-sharing presenter; otherwise it resizes the plane, draws the frame, then
 * layers telestrations and optional AR on top. Shader, AR and telestration composition work goes
 * to the holder implementations named in the class header. reset() must run before drawing,
 * because it builds the shader for the current SHARING and MERGING renderables and calls setup();
 * the init block does this once.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager

class RenderRoleCooperation(renderables: Array<Renderable>,
) : RenderRole(renderables),
    RoleCooperationShaderHolder by RoleCooperationShaderHolderImpl(),
    ARComposeHolder by ARComposeHolderImpl(),
    RenderableTelestration by RenderableTelestrationComposer(
        RenderableTelestrationFrameComposer(
            FrameBufferHolderImpl()
        )
    ) {

    /**
     * Starts with top 1 and bottom 0, so its height is -1 and the first updateRenderRect call
     * always sees a size change and positions mainPlane.
     */
    private var displayRect = RectF(0f, 1f, 1f, 0f)

    private val mainPlane: DrawablePlane

    private fun applyMergeUniforms(
        mergeSource: Renderable,
        shader: Shader,
        taskFieldRenderable: Renderable?
    ) {
        // Only a MERGING renderable of type RenderableI420 gets these uniforms; any other source
        // leaves the shader untouched. Each location is used only when non-negative, so a shader
        // without that uniform or attribute is skipped rather than given an invalid location.
        mergeSource.let { source ->
            if (source.shaderRole == ShaderRole.MERGING && source is RenderableI420) {
                // Blending mode
                shader.getUniformLocation("u_Blending").takeIf { it >= 0 }
                    ?.let { GLES20.glUniform1i(it, source.videoEffect) }

                shader.getUniformLocation("u_MergeSourceTextureRect").takeIf { it >= 0 }
                    ?.let {
                        GLES20.glUniform4fv(
                            it,
                            1,
                            source.getPrimaryTexture().coordinates,
                            0
                        )
                    }
                // When a task-field renderable is given, its texture matrix, per-vertex
                // coordinates and texture rect are also passed so the shader can sample it
                // alongside the merge source. a_TaskFieldCoordinate stays enabled until drawFrame
                // turns it off.
                taskFieldRenderable?.let { fieldSource ->
                    val mergeTaskFieldMatrixLocation =
                        shader.getUniformLocation("u_TaskFieldMatrix")
                    val mergeTaskFieldCrdLocation =
                        shader.getAttribLocation("a_TaskFieldCoordinate")
                    val mergeTaskFieldRectLocation =
                        shader.getUniformLocation("u_TaskFieldTextureRect")
                    // TaskField coordinate Texture
                    mergeTaskFieldMatrixLocation.takeIf { it >= 0 }
                        ?.let { GLES20.glUniformMatrix4fv(it, 1, false, fieldSource.getPrimaryTextureMatrix(), 0) }

                    mergeTaskFieldCrdLocation.takeIf { it >= 0 }
                        ?.let {
                            fieldSource.getPrimaryTextureCoordinates()?.let { crd ->
                                GLES20.glVertexAttribPointer(it, 2, GLES20.GL_FLOAT, false, 0, crd)
                                GLES20.glEnableVertexAttribArray(it)
                            }
                        }

                    // TaskField Rect Texture
                    mergeTaskFieldRectLocation.takeIf { it >= 0 }
                        ?.let {
                            GLES20.glUniform4fv(
                                it,
                                1,
                                fieldSource.getPrimaryTexture().coordinates,
                                0
                            )
                        }
                }
            }
        }
    }

    private fun drawFrame(screenRect: Rect) {
        val tMan = TelestrationManager.getInstance()

        // With quick-knowledge overlays present, the SHARING renderable is first composed with the
        // overlay images into a composition texture, which is then drawn together with the merge
        // source.
        if (!tMan.telestrationModelQKO.overlayImages.isEmpty()) {
            // Compose main renderable with QKO images
            composeRenderableAndQuickKnowledge(findRenderableByRole(ShaderRole.SHARING), screenRect)
            // Get shader and prepare it
            val shader = getShader(true)
            activateShader(shader)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
            GLES20.glViewport(0, 0, screenRect.width(), screenRect.height())
            var locationOffset = 0
            // Enable composition texture
            enableCompositionTexture(shader, locationOffset, displayRect)
            // The composition texture occupies unit 0, so the merge source is bound to unit 1.
            locationOffset = 1
            // Enable merge texture
            findRenderableByRole(ShaderRole.MERGING)?.let {
                it.enable(shader, locationOffset, displayRect, true)
                // In this path the screen texture serves as the task field for the merge source.
                applyMergeUniforms(it, shader, screenTexture)
            }
            // Render main rect
            mainPlane.render(shader.program())
            // Disable merge texture
            findRenderableByRole(ShaderRole.MERGING)?.let {
                it.disable(shader)
            }
            // Disable composition texture
            disableCompositionTexture(shader)
        } else {
            // Get shader and prepare it
            val shader = getShader(false)
            activateShader(shader)
            var locationOffset = 0
            // Enable first texture
            renderables.getOrNull(0)?.also {
                // plainMatrix is true only for the MERGING role; other roles get false and may use
                // a transformed texture matrix.
                it.enable(
                    shader, locationOffset, displayRect, it.shaderRole == ShaderRole.MERGING
                )
                // Each renderable receives the other as its task field, so whichever one is the
                // merge source can also sample its partner.
                applyMergeUniforms(it, shader, renderables.getOrNull(1))
            }
            // The second renderable starts at the unit after those used by the first; an ARGB
            // renderable uses one unit, so a second renderable after it binds at offset 1.
            renderables.getOrNull(0)?.also { locationOffset += it.getNumberOfLocations() }
            // Enable second texture
            renderables.getOrNull(1)?.also {
                it.enable(
                    shader, locationOffset, displayRect, it.shaderRole == ShaderRole.MERGING
                )
                applyMergeUniforms(it, shader, renderables.getOrNull(0))
            }
            // Render main rect
            mainPlane.render(shader.program())
            // Disable first texture
            renderables.getOrNull(0)?.also { it.disable(shader) }
            // Disable second texture
            renderables.getOrNull(1)?.also { it.disable(shader) }

            // applyMergeUniforms may have enabled this attribute array, so it is switched off
            // after drawing to keep it out of later draws.
            val mergeTaskFieldCrdLocation = shader.getAttribLocation("a_TaskFieldCoordinate")
            mergeTaskFieldCrdLocation.takeIf { it >= 0 }
                ?.let {
                    GLES20.glDisableVertexAttribArray(it)
                }
        }
    }

    private fun updateRenderRect(rect: Rect) {
        // Only a width or height change moves the plane; a rect with the same size at a different
        // offset keeps the old displayRect.
        if (
            displayRect.width() != rect.width().toFloat() ||
            displayRect.height() != rect.height().toFloat()
        ) {
            RectF(rect).also {
                mainPlane.updatePosition(it)
                displayRect = it
            }
        }
    }

    override fun render(screenRect: Rect) {
        super.render(screenRect)

        with(HLGssVideoManager) {
            screenSharingState.value?.let {
                // When this device is presenting its own screen, rendering ends after the base
                // render.
                if (it.isScreenSharing && (localParticipant.participantId == it.presenter))
                    return
            }
            updateRenderRect(screenRect)
            drawFrame(screenRect)
            TelestrationManager.getInstance().render(screenRect)
            if (isArTelestrationEnabled) {
                renderArTelestrations(screenRect)
                composeAR()
            }
            onSharingRenderableUpdate(findRenderableByRole(ShaderRole.SHARING))
        }
    }

    /**
     * AR telestrations are drawn only for a receiver or while the view is frozen; otherwise the
     * call does nothing.
     */
    private fun renderArTelestrations(screenRect: Rect) =
        HLGssVideoManager.let { gssVideoManager ->
            if(gssVideoManager.localRoleType.value ==  RoleType.RECEIVER || gssVideoManager.isFrozen) TelestrationManager.getInstance().telestrationModelAR.renderARTelestrations(screenRect)
        }

    /**
     * Swaps in the new renderables and rebuilds everything that depends on them: the shader for
     * the new SHARING and MERGING pair, the AR composer, and the composers via setup(). The video
     * manager is told only after that.
     */
    override fun reset(renderables: Array<Renderable>) {
        this.renderables = renderables
        setupShader(
            findRenderableByRole(ShaderRole.SHARING), findRenderableByRole(
                ShaderRole.MERGING
            )
        )
        resetARComposer()
        setup()
        HLGssVideoManager.onRenderablesReset()
    }

    override fun setup() {
        createShader()
        setupARComposer()
        setupRenderableComposer(findRenderableByRole(ShaderRole.SHARING))
    }

    override fun tearDown() {
        clearShader()
        tearDownARComposer()
        tearDownRenderableComposer()
    }

    /**
     * Only the first two renderables are refreshed from the ring buffer, matching the two that
     * drawFrame binds.
     */
    override fun update() {
        renderables.getOrNull(0)?.apply {
            BufferManager.readFromRing(this)
        }
        renderables.getOrNull(1)?.apply {
            BufferManager.readFromRing(this)
        }
    }

    /**
     * mainPlane is built from displayRect, which is already set because property initialisers and
     * init blocks run in declaration order.
     */
    init {
        mainPlane = DrawablePlane("main", displayRect)
        reset(renderables)
    }
}
