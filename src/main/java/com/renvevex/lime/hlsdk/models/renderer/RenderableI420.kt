/*
 * Draws an I420 frame as three single-channel GL textures (Y, U, V) that feed one shader.
 * updateWithHandle copies each plane out of one shared buffer into its texture, and sets
 * updatePending when the frame size or mirroring changes. enable rebuilds the three texture
 * matrices when that flag is set or the render bounds change, then binds the planes to consecutive
 * texture units. The updatePending flag is shared by the frame upload, the photo-transformation
 * event handler and the draw path. setup registers the instance with the default EventBus and
 * tearDown unregisters it, so only set-up instances receive the event.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.Matrix
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.gss.events.PhotoTransformationMatrixChangedEvent
import java.nio.FloatBuffer
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class RenderableI420(
    shaderRole: ShaderRole,
    width: Int,
    height: Int,
    local: Boolean,
) : Renderable(shaderRole, width, height, local) {
    /**
     * Uniform, attribute and sampler names are built from the role's lowercase name; for a role
     * named SHARING this gives "u_sharingTextureYMatrix", and the names must match the shader
     * source exactly. Locale.ROOT keeps the lowercasing the same on every device locale.
     */
    private val yMatrixUniform: String = "u_" + shaderRole.name.lowercase(Locale.ROOT) + "TextureYMatrix"
    private val uMatrixUniform: String = "u_" + shaderRole.name.lowercase(Locale.ROOT) + "TextureUMatrix"
    private val vMatrixUniform: String = "u_" + shaderRole.name.lowercase(Locale.ROOT) + "TextureVMatrix"

    /**
     * Matrices start as identity; because init sets updatePending, the first enable replaces them
     * before they are bound.
     */
    private var yTextureMatrix = FloatArray(MATRIX_SIZE).also { Matrix.setIdentityM(it, 0) }
    private var uTextureMatrix = FloatArray(MATRIX_SIZE).also { Matrix.setIdentityM(it, 0) }
    private var vTextureMatrix = FloatArray(MATRIX_SIZE).also { Matrix.setIdentityM(it, 0) }

    /**
     * Returns a new array in Y, U, V order, so index 0 is always the luma plane;
     * RenderableTelestrationComposer reads textures[0] to size its target.
     */
    override val textures: Array<Texture>
        get() =
            arrayOf(
                yTexture,
                uTexture,
                vTexture,
            )

    /**
     * All three planes are allocated at the full width and height, even though updateWithHandle
     * uploads only half-size data to U and V.
     */
    private val yTexture: TextureRaw = TextureRaw(
        name = shaderRole.name.lowercase(Locale.getDefault()) + "Y",
        allocWidth = width,
        allocHeight = height,
        glFormat = GLES20.GL_LUMINANCE,
        internalFormat = InternalImageFormat.Y,
    )

    private val uTexture: TextureRaw = TextureRaw(
        name = shaderRole.name.lowercase(Locale.getDefault()) + "U",
        allocWidth = width,
        allocHeight = height,
        glFormat = GLES20.GL_LUMINANCE,
        internalFormat = InternalImageFormat.U,
    )

    private val vTexture: TextureRaw = TextureRaw(
        name = shaderRole.name.lowercase(Locale.getDefault()) + "V",
        allocWidth = width,
        allocHeight = height,
        glFormat = GLES20.GL_LUMINANCE,
        internalFormat = InternalImageFormat.V,
    )

    override fun getPrimaryTexture(): TextureRaw = yTexture
    override fun getPrimaryTextureCoordinates(): FloatBuffer? = yCoordinates
    override fun getPrimaryTextureMatrix(): FloatArray = yTextureMatrix

    /**
     * Each plane has its own coordinate buffer, which is passed to the shader with that plane's
     * binding in enable.
     */
    private val yCoordinates = TextureCoordinates.INSTANCE.newInstance()
    private val uCoordinates = TextureCoordinates.INSTANCE.newInstance()
    private val vCoordinates = TextureCoordinates.INSTANCE.newInstance()

    override val inputImageType: Buffer.ImageEnum
        get() = Buffer.ImageEnum.I420

    /**
     * Three locations, one per plane, matching the units textureIndex, textureIndex + 1 and
     * textureIndex + 2 used by enable.
     */
    override fun getNumberOfLocations(): Int = PLANE_COUNT

    private val yCoordinateAttrib = "a_" + shaderRole.name.lowercase(Locale.ROOT) + "YCoordinate"
    private val uCoordinateAttrib = "a_" + shaderRole.name.lowercase(Locale.ROOT) + "UCoordinate"
    private val vCoordinateAttrib = "a_" + shaderRole.name.lowercase(Locale.ROOT) + "VCoordinate"

    private val ySampler = "s_" + shaderRole.name.lowercase(Locale.ROOT) + "Y"
    private val uSampler = "s_" + shaderRole.name.lowercase(Locale.ROOT) + "U"
    private val vSampler = "s_" + shaderRole.name.lowercase(Locale.ROOT) + "V"

    override fun setup() {
        super.setup()
        // The isRegistered check makes a repeated setup harmless, because EventBus throws when an
        // object is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun tearDown() {
        super.tearDown()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    init {
        // Starts with a rebuild pending, so the first enable computes the matrices from real
        // bounds.
        updatePending.compareAndSet(false, true)
        timeStamp = -1
    }

    /**
     * Bounds are truncated to Int before they are compared, so a width of 1080.6 matches a stored
     * viewWidth of 1080 and does not trigger a rebuild.
     */
    private fun updateTextureMatrices(renderBounds: RectF, useLocal: Boolean) {
        if (updatePending.get() ||
            renderBounds.width().toInt() != viewWidth ||
            renderBounds.height().toInt() != viewHeight
        ) {
            // The flag is cleared before the matrices are rebuilt, so a change during the rebuild
            // flags another one.
            updatePending.compareAndSet(true, false)
            viewWidth = renderBounds.width().toInt()
            viewHeight = renderBounds.height().toInt()

            // The inverted photo transformation is read once, so all three planes use the same
            // one; a local render passes null, and no photo transformation is applied.
            val photoTransformation =
                if (useLocal) null else HLGssVideoManager.invertedPhotoTransformationMatrix

            // Each plane gets its own matrix because it is computed from that plane's texture.
            yTextureMatrix =
                createTextureMatrixForTexture(
                    yTexture,
                    renderBounds,
                    photoTransformation,
                )
            uTextureMatrix =
                createTextureMatrixForTexture(
                    uTexture,
                    renderBounds,
                    photoTransformation,
                )
            vTextureMatrix =
                createTextureMatrixForTexture(
                    vTexture,
                    renderBounds,
                    photoTransformation,
                )
        }
    }

    /**
     * Only the three coordinate attributes are disabled here.
     */
    override fun disable(shader: Shader) {
        shader.disableVertexAttrib(yCoordinateAttrib)
        shader.disableVertexAttrib(uCoordinateAttrib)
        shader.disableVertexAttrib(vCoordinateAttrib)
    }

    override fun enable(shader: Shader, textureIndex: Int, bounds: RectF, useLocal: Boolean) {
        // This must run before the binds, because they read the matrix fields, which the rebuild
        // replaces with new arrays.
        updateTextureMatrices(bounds, useLocal)

        bindTextureToShader(
            yTexture,
            TextureHandlers(
                shader,
                ySampler,
                yCoordinateAttrib,
                yMatrixUniform,
            ),
            textureIndex,
            yTextureMatrix,
            yCoordinates,
        )
        // U and V take the next two units, so the caller must leave three consecutive units free,
        // starting at textureIndex.
        bindTextureToShader(
            uTexture,
            TextureHandlers(
                shader,
                uSampler,
                uCoordinateAttrib,
                uMatrixUniform,
            ),
            textureIndex + 1,
            uTextureMatrix,
            uCoordinates,
        )
        bindTextureToShader(
            vTexture,
            TextureHandlers(
                shader,
                vSampler,
                vCoordinateAttrib,
                vMatrixUniform,
            ),
            textureIndex + 2,
            vTextureMatrix,
            vCoordinates,
        )
    }

    /**
     * Planes are found by offsets computed from the strides. With a 640x480 frame, yStride 640 and
     * uvStride 320, U starts at 307200 and V starts at 307200 + 320 * 240 = 384000. Chroma sizes
     * use integer division, so a height of 481 gives 240 chroma rows.
     */
    override fun updateWithHandle(handle: BufferHandle) {
        val buffer = handle.bufferData
        val width = handle.buffer.width
        val height = handle.buffer.height
        val chromaWidth = width / 2
        val chromaHeight = height / 2
        val planeSize: Int = handle.buffer.yStride * height
        val chromaPlaneSize: Int = handle.buffer.uvStride * chromaHeight

        // Planes are laid out Y, then U, then V in the same buffer
        buffer.clear()
        // clear resets the limit to the capacity before each position is set, so every plane read
        // starts at its offset and can reach the end of the buffer.
        buffer.position(0)
        yTexture.update(buffer, width, height, handle.buffer.yStride, mirrorX, mirrorY)
        buffer.clear()
        buffer.position(planeSize)
        uTexture.update(buffer, chromaWidth, chromaHeight, handle.buffer.uvStride, mirrorX, mirrorY)
        buffer.clear()
        buffer.position(planeSize + chromaPlaneSize)
        vTexture.update(buffer, chromaWidth, chromaHeight, handle.buffer.uvStride, mirrorX, mirrorY)

        // Mirror flags are consumed only here, so a mirror change rebuilds the matrices after the
        // next frame upload, not when updateMirrorX or updateMirrorY is called.
        if (width != this.width || height != this.height || mirrorXChanged || mirrorYChanged) {
            this.width = width
            this.height = height
            mirrorXChanged = false
            mirrorYChanged = false
            updatePending.compareAndSet(false, true)
        }
    }

    /**
     * greenrobot EventBus delivers on the posting thread by default, which can differ from the
     * render thread; the atomic flag is the only state touched here.
     */
    @Subscribe
    fun handlePhotoTransformationMatrixChangedEvent(
        event: PhotoTransformationMatrixChangedEvent,
    ) {
        Timber.d("handlePhotoTransformationMatrixChangedEvent:$event")
        updatePending.compareAndSet(false, true)
    }

    /**
     * These are set by updateMirrorX and updateMirrorY and cleared in updateWithHandle.
     */
    var mirrorXChanged = false
    var mirrorYChanged = false
    /**
     * Written through updateVideoEffect; it can be read from outside but not set directly.
     */
    var videoEffect = 0
        private set

    /**
     * The new mirrorX value is used by the next texture upload right away, while the matrix
     * rebuild waits for the next updateWithHandle.
     */
    fun updateMirrorX(value: Boolean) {
        mirrorX = value
        mirrorXChanged = true
    }

    fun updateMirrorY(value: Boolean) {
        mirrorY = value
        mirrorYChanged = true
    }

    fun updateVideoEffect(value: Int) {
        videoEffect = value
    }

    companion object {
        const val PLANE_COUNT = 3
        /**
         * A 4x4 float matrix in the column-major layout used by android.opengl.Matrix.
         */
        const val MATRIX_SIZE = 16
    }
}
