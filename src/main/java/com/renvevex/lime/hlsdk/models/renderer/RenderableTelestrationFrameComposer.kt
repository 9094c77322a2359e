/*
 * Composes a video frame and telestration drawings into an offscreen framebuffer owned by the
 * injected FrameBufferHolder, whose texture id and size it exposes to callers. setup picks the
 * composer shader from the input frame's image type and builds a placeholder plane, so it must run
 * before updateTexture or render, which throw on a null plane. Only an updateTexture call that
 * changes the framebuffer rebuilds the projection, the telestration matrices and the plane bounds.
 * render then binds the framebuffer, draws the video, draws telestrations over it through the
 * shared TelestrationManager instance, and always rebinds framebuffer 0.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.Matrix

import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.models.renderer.Buffer.ImageEnum
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager

import timber.log.Timber

class RenderableTelestrationFrameComposer(
    private val frameBufferHolder: FrameBufferHolder
) : RenderableFrameComposer {

    /**
     * Created in setup with a unit rect and resized to the frame in pixels by updateTexture; both
     * updateTexture and drawComposer throw through checkNotNull while it is still null.
     */
    private var videoPlane: DrawablePlane? = null
    /**
     * Null until setup; while null, drawComposer draws no video at all.
     */
    private var composerShader: Shader? = null
    /**
     * Identity until the first successful resize, then an orthographic projection mapping x
     * 0..width and y 0..height to clip space, so for a 1280x720 frame pixel (640, 360) lands at
     * the centre.
     */
    private val projectionMatrix = FloatArray(MATRIX_SIZE)

    override fun getTextureId() = frameBufferHolder.textureId
    override fun getTextureSize() = frameBufferHolder.textureSize

    init {
        // Initializes the projection matrix
        Matrix.setIdentityM(projectionMatrix, 0)
    }

    /**
     * The shader is chosen from this frame's type only here, so a frame of another type later
     * passed to render is still drawn with the shader picked now.
     */
    override fun setup(knowledgeFrame: Renderable?) {
        createComposerShader(knowledgeFrame)
        videoPlane = DrawablePlane("video", RectF(0f, 0f, 1f, 1f))
        frameBufferHolder.resetTexture()
    }

    override fun tearDown() {
        frameBufferHolder.deleteBuffers()
        frameBufferHolder.resetTexture()
    }

    /**
     * Returns true only when the holder reports a changed framebuffer, and only then are the
     * matrices and plane rebuilt; any exception is logged and not rethrown, and the result still
     * reflects the framebuffer update.
     */
    override fun updateTexture(newWidth: Int, newHeight: Int): Boolean {
        var updated = false
        try {
            updated = frameBufferHolder.updateFrameBuffer(newWidth, newHeight)
            if (updated) {
                // The size is read back from the holder rather than taken from newWidth and
                // newHeight, so every matrix follows what the framebuffer actually holds.
                val frameSize = textureSize
                updateTelestrationMatrices(frameSize.width, frameSize.height)
                Matrix.orthoM(
                    projectionMatrix,
                    0,
                    0f,
                    frameSize.width.toFloat(),
                    0f,
                    frameSize.height.toFloat(),
                    NEAR_PLANE,
                    FAR_PLANE
                )
                checkNotNull(videoPlane) { "Trying to render with null videoPlane" }.updatePosition(
                    RectF(
                        0f,
                        0f,
                        frameSize.width.toFloat(),
                        frameSize.height.toFloat()
                    )
                )
            }
        } catch (e: Exception) {
            Timber.w(e, "Cannot compose the video with telestrations")
        }
        return updated
    }

    /**
     * The catch only logs and yields Unit, while finally unbinds even after a failure, so later
     * drawing goes to the default framebuffer.
     */
    override fun render(knowledgeFrame: Renderable?) = try {
        // Enables framebuffer
        frameBufferHolder.enableFrameBuffer()

        // Draws the video frame
        val frameSize = textureSize
        // The video is drawn first so the telestrations drawn next end up on top of it.
        drawComposer(knowledgeFrame, frameSize.width, frameSize.height)

        // Draws telestrations on top
        TelestrationManager.getInstance().telestrationModelQKO.render(
            Rect(
                0,
                0,
                frameSize.width,
                frameSize.height
            )
        )
    } catch (e: Exception) {
        Timber.w(e, "Cannot compose the video with telestrations")
    } finally {
        // Restores the default framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    /**
     * triggerUpdate runs before both matrices are rebuilt, and both come from the same
     * framebuffer-sized rect with its origin at 0,0.
     */
    private fun updateTelestrationMatrices(frameWidth: Int, frameHeight: Int) {
        with(TelestrationManager.getInstance().telestrationModelQKO) {
            triggerUpdate()
            updateScaleMatrix(Rect(0, 0, frameWidth, frameHeight))
            updateAnnotationToScreenSpaceMatrix(
                Rect(
                    0,
                    0,
                    frameWidth,
                    frameHeight
                )
            )
        }
    }

    /**
     * Order matters: program, projection upload, frame texture bind, plane draw, unbind; with a
     * null knowledgeFrame the plane is drawn without this method binding any frame texture.
     */
    private fun drawComposer(knowledgeFrame: Renderable?, frameWidth: Int, frameHeight: Int) {
        composerShader?.let { shader ->
            GLES20.glUseProgram(shader.program())

            // Updates the composer shader uniform matrix
            GLES20.glUniformMatrix4fv(
                shader.matrixHandle,
                1,
                false,
                projectionMatrix,
                0
            )

            // Binds the frame texture buffer
            knowledgeFrame?.enable(
                shader,
                0,
                RectF(0f, 0f, frameWidth.toFloat(), frameHeight.toFloat()),
                true
            )

            // Draws the plane
            checkNotNull(videoPlane) {
                "Trying to drawTexture with null videoPlane"
            }.render(shader.program())

            // Disables frame texture binding for the current Knowledge provider
            knowledgeFrame?.disable(shader)
        }
    }

    /**
     * A null frame is treated as ARGB, and every type other than I420 also takes the ARGB branch;
     * the fixed names let the manager's cache return the same program on repeated setups, and a
     * null shaderManager throws out of setup uncaught.
     */
    private fun createComposerShader(knowledgeFrame: Renderable?) {
        // Creates shader for current knowledge frame type
        composerShader = when (knowledgeFrame?.inputImageType ?: ImageEnum.ARGB) {
            ImageEnum.I420 ->
                checkNotNull(RenderModel.shaderManager) {
                    "setup called with null shaderManager"
                }.createShader(
                    "knowledge_composer_i420",
                    R.raw.single_i420_sharing_vert,
                    R.raw.single_i420_sharing_frag
                )
            else ->
                checkNotNull(RenderModel.shaderManager) {
                    "setup called with null shaderManager"
                }.createShader(
                    "knowledge_composer_argb",
                    R.raw.single_argb_vert,
                    R.raw.single_argb_frag
                )
        }
    }

    companion object {
        const val MATRIX_SIZE = 16
        const val NEAR_PLANE = -100f
        const val FAR_PLANE = 100f
    }
}
