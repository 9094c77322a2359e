/*
 * Base for a video source drawn by the renderers. It holds the source's role, pixel size,
 * mirroring and pending-update flag, plus abstract hooks that bind and unbind it on a shader.
 * Subclasses call createTextureMatrixForTexture to fit a texture's aspect ratio to the view, and
 * bindTextureToShader to attach it to a texture unit during enable().
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.Matrix
import java.nio.FloatBuffer
import java.util.concurrent.atomic.AtomicBoolean

abstract class Renderable(
    var shaderRole: ShaderRole,
    var width: Int,
    var height: Int,
    val isLocal: Boolean
) {
    companion object {
        const val MATRIX_SIZE = 16
        const val DEFAULT_INDEX = 1
        const val ASPECT_RATIO = 4 / 3F
    }

    var viewWidth: Int = 0
    var viewHeight: Int = 0
    var mirrorX = false
    var mirrorY = false

    /**
     * Falls back to ASPECT_RATIO (4/3) when height is 0, which avoids dividing by zero.
     */
    val renderableAspectRatio
        get() = if (height == 0) ASPECT_RATIO else width / height.toFloat()

    var timeStamp = -1L
    var updatePending = AtomicBoolean(false)
    var streamId: String = ""

    abstract fun enable(
        shader: Shader,
        locationOffset: Int,
        rect: RectF,
        plainMatrix: Boolean
    ): Unit

    abstract fun disable(shader: Shader): Unit
    abstract fun updateWithHandle(handle: BufferHandle): Unit
    abstract val inputImageType: Buffer.ImageEnum
    abstract val textures: Array<Texture>
    abstract fun getPrimaryTexture(): TextureRaw
    abstract fun getPrimaryTextureCoordinates(): FloatBuffer?
    abstract fun getPrimaryTextureMatrix(): FloatArray

    /**
     * Number of consecutive texture units this renderable uses; RenderRoleCooperation adds it to
     * the offset of the next renderable.
     */
    open fun getNumberOfLocations(): Int {
        return 1
    }

    open fun setup(): Unit {

    }

    open fun tearDown() {
    }

    fun createTextureMatrixForTexture(
        texture: TextureRaw,
        screenSize: RectF,
    ): FloatArray {
        val matrix = FloatArray(MATRIX_SIZE)
        Matrix.setIdentityM(matrix, 0)

        return createTextureMatrixForTexture(texture, screenSize, matrix)
    }

    fun createTextureMatrixForTexture(
        texture: TextureRaw,
        screenSize: RectF,
        incomingMatrix: FloatArray?
    ): FloatArray {

        // Initialize matrix
        val textureMatrix = incomingMatrix ?: run {
            FloatArray(MATRIX_SIZE).also {
                Matrix.setIdentityM(it, 0)
            }
        }

        val screenAspectRatio = screenSize.height()
            .let { height -> if (height == 0F) ASPECT_RATIO else screenSize.width() / height }

        val textureAspectRatio =
            if (texture.height == 0) ASPECT_RATIO else texture.width.toFloat() / texture.height.toFloat()

        // The texture's sub-rectangle spans coordinates[0] to coordinates[2] horizontally and
        // coordinates[1] to coordinates[3] vertically.
        val textureHeight = texture.coordinates[3] - texture.coordinates[1]
        val textureWidth = texture.coordinates[2] - texture.coordinates[0]

        val modelMatrix = FloatArray(MATRIX_SIZE)
        Matrix.setIdentityM(modelMatrix, 0)

        Matrix.scaleM(
            modelMatrix,
            0,
            if (texture.isMirrorY) -1 * textureWidth else textureWidth,
            if (texture.isMirrorX) -1 * textureHeight else textureHeight,
            1F
        )
        // After a negative scale, translating by -1 maps a coordinate x to w*(1-x), flipping that
        // axis within its range; with w = 1, 0 maps to 1 and 1 maps to 0. isMirrorY flips the
        // horizontal axis and isMirrorX the vertical one.
        if (texture.isMirrorX) {
            Matrix.translateM(modelMatrix, 0, 0F, -1F, 0F)
        }
        if (texture.isMirrorY) {
            Matrix.translateM(modelMatrix, 0, -1F, 0F, 0F)
        }
        // multiplyMM must not write into one of its own inputs, hence the clone.
        Matrix.multiplyMM(modelMatrix, 0, modelMatrix.clone(), 0, textureMatrix, 0)

        // Scales x about 0.5 by the ratio of the two aspect ratios. With a 16:9 screen and a 4:3
        // texture, mRatio is about 1.333, so x = 0 becomes -0.167 and x = 1 becomes 1.167 before
        // the earlier transforms apply.
        val mRatio = screenAspectRatio / textureAspectRatio
        Matrix.translateM(modelMatrix, 0, (1 - mRatio) / 2F, 0F, 0F)
        Matrix.scaleM(modelMatrix, 0, mRatio, 1F, 1F)
        return modelMatrix
    }

    fun bindTextureToShader(
        texture: TextureRaw,
        textureHandlers: TextureHandlers,
        locationOffset: Int,
        textureMatrix: FloatArray?,
        textureLoc: FloatBuffer?
    ) {

        // Binds the texture to unit locationOffset and points the sampler uniform at that unit
        // index.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + locationOffset)
        texture.bind()

        GLES20.glUniform1i(textureHandlers.tlHandle, locationOffset)
        GLES20.glUniformMatrix4fv(
            textureHandlers.tmHandler, 1, false, textureMatrix, 0
        )
        // glVertexAttribPointer reads a Buffer from its current position, so the buffer is rewound
        // first.
        textureLoc?.apply { position(0) }
        GLES20.glVertexAttribPointer(
            textureHandlers.tcHandler, 2, GLES20.GL_FLOAT, false, 0, textureLoc
        )
        GLES20.glEnableVertexAttribArray(textureHandlers.tcHandler)
    }
}
