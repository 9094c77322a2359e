/*
 * Wraps one RGBA texture as a renderable, uploading incoming frames into it and binding it to
 * shader names built from its role. Frame uploads through update() or updateWithHandle() and
 * photo-transformation events only raise updatePending. The texture matrix is recomputed lazily in
 * enable(), which then binds the texture, matrix and coordinates. setup() subscribes the object to
 * the default EventBus and tearDown() unsubscribes it.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.Matrix
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.events.PhotoTransformationMatrixChangedEvent
import java.nio.ByteBuffer
import java.nio.FloatBuffer
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class RenderableARGB(
    shaderRole: ShaderRole,
    width: Int,
    height: Int,
    local: Boolean,
    fixedSize: Boolean = false
) : Renderable(shaderRole, width, height, local) {

    companion object {
        const val TEXTURE_COUNT = 1
        const val MATRIX_SIZE = 16
    }

    var texture: TextureRaw
    /**
     * Shader names come from the lowercased role name; for the MERGING role they are
     * u_mergingTextureMatrix, a_mergingRGBACoordinate and s_mergingRGBA.
     */
    val textureMatrixUniform = "u_${shaderRole.name.lowercase(Locale.ROOT)}TextureMatrix"
    var textureMatrix = FloatArray(MATRIX_SIZE)
    val textureCoordinates = TextureCoordinates.INSTANCE.newInstance()
    var coordinateAttribute = "a_${shaderRole.name.lowercase(Locale.ROOT)}RGBACoordinate"
    var samplerName = "s_${shaderRole.name.lowercase(Locale.ROOT)}RGBA"

    init {
        Matrix.setIdentityM(textureMatrix, 0)
        texture = TextureRaw(
            shaderRole.name.lowercase(Locale.getDefault()),
            width,
            height,
            GLES20.GL_RGBA,
            InternalImageFormat.RGB,
            fixedSize
        )
        // Marks the matrix as stale so the first enable() computes it.
        updatePending.compareAndSet(false, true)
        timeStamp = -1L
    }

    private fun updateTextureCoordinates(rect: RectF, plainMatrix: Boolean) {
        // The matrix is rebuilt when a change was flagged or the target size differs from the last
        // one used; viewWidth and viewHeight store that size truncated to Int.
        if (updatePending.get() || rect.width() != viewWidth.toFloat() || rect.height() != viewHeight.toFloat()) {
            Timber.v("Updating texture coordinates for Rect: ${rect.width()}x${rect.height()}")
            viewWidth = rect.width().toInt()
            viewHeight = rect.height().toInt()
            // With plainMatrix the texture is fitted on an identity base matrix; otherwise the
            // video manager's inverted photo transformation is applied first.
            textureMatrix =
                if (plainMatrix)
                    createTextureMatrixForTexture(texture, rect)
                else
                    createTextureMatrixForTexture(
                        texture, rect,
                        HLGssVideoManager.invertedPhotoTransformationMatrix
                    )
            updatePending.compareAndSet(true, false)
        }
    }

    /**
     * Only the coordinate attribute is disabled; the texture stays bound to its unit.
     */
    override fun disable(shader: Shader) {
        shader.disableVertexAttrib(coordinateAttribute)
    }

    override fun enable(shader: Shader, locationOffset: Int, rect: RectF, plainMatrix: Boolean) {
        updateTextureCoordinates(rect, plainMatrix)

        val textureHandlers =
            TextureHandlers(shader, samplerName, coordinateAttribute, textureMatrixUniform)

        bindTextureToShader(
            texture,
            textureHandlers,
            locationOffset,
            textureMatrix,
            textureCoordinates
        )
    }

    override val inputImageType: Buffer.ImageEnum
        get() = Buffer.ImageEnum.ARGB

    override fun getPrimaryTextureMatrix(): FloatArray {
        return textureMatrix
    }

    override fun getPrimaryTexture(): TextureRaw {
        return texture
    }

    override val textures: Array<Texture>
        get() = arrayOf(texture)

    override fun getPrimaryTextureCoordinates(): FloatBuffer? = textureCoordinates

    @Subscribe
    fun handlePhotoTransformationMatrixChangedEvent(event: PhotoTransformationMatrixChangedEvent) {
        Timber.d("handlePhotoTransformationMatrixChangedEvent:$event")
        updatePending.compareAndSet(false, true)
    }

    fun setTextureId(textureId: Int) {
        texture.textureId = textureId
    }

    override fun setup() {
        super.setup()
        // The isRegistered checks keep repeated setup or tearDown calls from registering twice or
        // unregistering a subscriber that is not registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

    }

    override fun tearDown() {
        super.tearDown()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)

    }

    fun update(
        buffer: ByteBuffer?,
        width: Int,
        height: Int,
        mirrorX: Boolean,
        mirrorY: Boolean
    ) {
        // Every call uploads the pixels, but the matrix is flagged for recomputation only when
        // size or mirroring differs from the stored values.
        texture.update(buffer, width, height, mirrorX, mirrorY)
        if (this.width != width ||
            this.height != height ||
            mirrorX != this.mirrorX ||
            mirrorY != this.mirrorY
        ) {
            this.width = width
            this.height = height
            this.mirrorX = mirrorX
            this.mirrorY = mirrorY
            updatePending.compareAndSet(false, true)
        }
    }

    override fun updateWithHandle(handle: BufferHandle) {
        Timber.d("updateWithHandle")
        handle.bufferData.run {
            val width = handle.buffer.width
            val height = handle.buffer.height
            val mirrorX = handle.buffer.mirrorX
            val mirrorY = handle.buffer.mirrorY

            // Rewinds the buffer so the upload starts from its first byte.
            this.position(0)
            this@RenderableARGB.update(
                this,
                width,
                height,
                mirrorX,
                mirrorY
            )
        }
    }

    /**
     * Uses one texture unit, so the next renderable binds at locationOffset + 1.
     */
    override fun getNumberOfLocations(): Int {
        return TEXTURE_COUNT
    }
}
