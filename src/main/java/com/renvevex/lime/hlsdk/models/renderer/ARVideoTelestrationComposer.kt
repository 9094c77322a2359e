/*
 * Draws a video frame and the AR telestrations into an offscreen framebuffer and copies the result
 * into a CPU Buffer. renderWithBuffer rebuilds the framebuffer, its depth attachment and two pixel
 * pack buffers whenever the video size changes or setup or tearDown has set needsResize. It then
 * draws the three planar textures with the shader loaded in setup and renders the telestrations on
 * top. Finally it reads the pixels back through alternating PBOs. setup must run first, because
 * drawing fails without the shader and the plane, and all calls need a current GL context.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20.GL_COLOR_ATTACHMENT0
import android.opengl.GLES20.GL_COLOR_BUFFER_BIT
import android.opengl.GLES20.GL_DEPTH_ATTACHMENT
import android.opengl.GLES20.GL_DEPTH_BUFFER_BIT
import android.opengl.GLES20.GL_FLOAT
import android.opengl.GLES20.GL_FRAMEBUFFER
import android.opengl.GLES20.GL_FRAMEBUFFER_COMPLETE
import android.opengl.GLES20.GL_LINEAR
import android.opengl.GLES20.GL_RENDERBUFFER
import android.opengl.GLES20.GL_RGBA
import android.opengl.GLES20.GL_TEXTURE0
import android.opengl.GLES20.GL_TEXTURE_2D
import android.opengl.GLES20.GL_TEXTURE_MAG_FILTER
import android.opengl.GLES20.GL_TEXTURE_MIN_FILTER
import android.opengl.GLES20.GL_UNSIGNED_BYTE
import android.opengl.GLES20.glActiveTexture
import android.opengl.GLES20.glBindBuffer
import android.opengl.GLES20.glBindFramebuffer
import android.opengl.GLES20.glBindRenderbuffer
import android.opengl.GLES20.glBindTexture
import android.opengl.GLES20.glBufferData
import android.opengl.GLES20.glCheckFramebufferStatus
import android.opengl.GLES20.glClear
import android.opengl.GLES20.glClearColor
import android.opengl.GLES20.glClearDepthf
import android.opengl.GLES20.glDeleteBuffers
import android.opengl.GLES20.glDeleteFramebuffers
import android.opengl.GLES20.glDeleteRenderbuffers
import android.opengl.GLES20.glDeleteTextures
import android.opengl.GLES20.glDisableVertexAttribArray
import android.opengl.GLES20.glEnableVertexAttribArray
import android.opengl.GLES20.glFramebufferRenderbuffer
import android.opengl.GLES20.glFramebufferTexture2D
import android.opengl.GLES20.glGenBuffers
import android.opengl.GLES20.glGenFramebuffers
import android.opengl.GLES20.glGenRenderbuffers
import android.opengl.GLES20.glGenTextures
import android.opengl.GLES20.glRenderbufferStorage
import android.opengl.GLES20.glTexImage2D
import android.opengl.GLES20.glTexParameteri
import android.opengl.GLES20.glUniform1i
import android.opengl.GLES20.glUniformMatrix4fv
import android.opengl.GLES20.glUseProgram
import android.opengl.GLES20.glVertexAttribPointer
import android.opengl.GLES20.glViewport
import android.opengl.GLES30.GL_DEPTH_COMPONENT24
import android.opengl.GLES30.GL_MAP_READ_BIT
import android.opengl.GLES30.GL_PIXEL_PACK_BUFFER
import android.opengl.GLES30.GL_RGBA8
import android.opengl.GLES30.GL_STATIC_READ
import android.opengl.GLES30.glMapBufferRange
import android.opengl.GLES30.glReadPixels
import android.opengl.GLES30.glUnmapBuffer
import android.opengl.Matrix.orthoM
import android.opengl.Matrix.scaleM
import android.opengl.Matrix.setIdentityM
import android.os.Build.VERSION_CODES.N
import androidx.annotation.RequiresApi
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager
import com.renvevex.lime.hlsdk.models.renderer.camera.ARMetaData
import com.renvevex.lime.hlsdk.models.renderer.telestration.TelestrationManager
import timber.log.Timber
import java.lang.System.arraycopy
import java.nio.ByteBuffer
import java.nio.IntBuffer

@RequiresApi(N)
class ARVideoTelestrationComposer {
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * True from createFramebuffer until releaseFramebuffer, and tells renderWithBuffer to delete
     * the old objects before it builds new ones.
     */
    private var framebufferReady = false
    private var videoPlane: DrawablePlane? = null

    private var textureShader: Shader? = null

    /**
     * Index of the PBO that got the latest glReadPixels; -1 after a rebuild means no PBO holds a
     * frame yet.
     */
    private var pboIndex: Int = 0

    private val framebufferIds: IntArray = IntArray(1)
    private val renderbufferIds = IntArray(1)
    private val textureIds = IntArray(1)

    /**
     * After a resize, maps pixel coordinates 0..viewWidth by 0..viewHeight to clip space.
     */
    private val projectionMatrix = FloatArray(MATRIX_LENGTH)
        .apply { setIdentityM(this, 0) }

    /**
     * The Y, U and V texture matrices are passed unchanged to the shader; nothing in this class
     * changes them from identity.
     */
    private val yTextureMatrix = FloatArray(MATRIX_LENGTH)
        .apply { setIdentityM(this, 0) }

    private val uTextureMatrix = FloatArray(MATRIX_LENGTH)
        .apply { setIdentityM(this, 0) }

    private val vTextureMatrix = FloatArray(MATRIX_LENGTH)
        .apply { setIdentityM(this, 0) }

    /**
     * These names go to TextureHandlers with the shader and must match the variables in the
     * sharing shader sources loaded in setup.
     */
    private val yCoordAttribute = "a_sharingYCoordinate"
    private val uCoordAttribute = "a_sharingUCoordinate"
    private val vCoordAttribute = "a_sharingVCoordinate"

    private val yTextureSampler = "s_sharingY"
    private val uTextureSampler = "s_sharingU"
    private val vTextureSampler = "s_sharingV"

    private val yMatrixUniform = "u_sharingTextureYMatrix"
    private val uMatrixUniform = "u_sharingTextureUMatrix"
    private val vMatrixUniform = "u_sharingTextureVMatrix"

    /**
     * Multiplies the video texture size to give the framebuffer size; at 1.0, a 1280x720 texture
     * gives a 1280x720 target.
     */
    private val resolutionScale = 1.0f

    /**
     * Forces a rebuild on the next render even when the size is unchanged; setup and tearDown set
     * it.
     */
    private var needsResize = true

    /**
     * Holds the PBO_COUNT names from glGenBuffers and is refilled on each rebuild.
     */
    private val pboIds = IntBuffer.allocate(PBO_COUNT)

    /**
     * The sizes of the destination arrays bound the copies, so 16 floats are taken from each
     * source matrix.
     */
    private fun readMetaMatrices(arMetaData: ARMetaData, vm: FloatArray, pm: FloatArray) {
        arraycopy(arMetaData.viewMatrix, 0, vm, 0, vm.size)
        arraycopy(arMetaData.projectionMatrix, 0, pm, 0, pm.size)
    }

    /**
     * Binds Y, U and V to texture units 0, 1 and 2 and draws the plane. Afterwards it turns the
     * coordinate arrays off again, so they are not left enabled for the telestration drawing that
     * follows.
     */
    private fun drawTextures(textures: Array<Texture>) {

        // error throws IllegalStateException, which renderWithBuffer catches and logs.
        val s: Shader = textureShader ?: error("Trying to drawTexture with null textureShader")
        glUseProgram(s.program())
        glUniformMatrix4fv(s.matrixHandle, 1, false, projectionMatrix, 0)

        val y = TextureHandlers(s, yTextureSampler, yCoordAttribute, yMatrixUniform)
        bindTexture(textures[0], y, 0, yTextureMatrix)
        val u = TextureHandlers(s, uTextureSampler, uCoordAttribute, uMatrixUniform)
        bindTexture(textures[1], u, 1, uTextureMatrix)
        val v = TextureHandlers(s, vTextureSampler, vCoordAttribute, vMatrixUniform)
        bindTexture(textures[2], v, 2, vTextureMatrix)

        val p = videoPlane ?: error("Trying to drawTexture with null videoPlane")
        p.render(s.program())

        glDisableVertexAttribArray(y.tcHandler)
        glDisableVertexAttribArray(u.tcHandler)
        glDisableVertexAttribArray(v.tcHandler)
    }

    /**
     * The unit, GL_TEXTURE0 + textureId, and the sampler value both use textureId, so the shader
     * samples the texture bound on that unit.
     */
    private fun bindTexture(texture: Texture, handlers: TextureHandlers, textureId: Int, textureMatrix: FloatArray) {
        glActiveTexture(GL_TEXTURE0 + textureId)
        texture.bind()
        glUniform1i(handlers.tlHandle, textureId)
        glUniformMatrix4fv(handlers.tmHandler, 1, false, textureMatrix, 0)

        // Treats coordinates[2] and [3] as the largest u and v; with coordinates[2] = 0.75, only
        // the left three quarters of the texture are sampled.
        val coords = floatArrayOf(
            0f, texture.coordinates[3],
            0f, 0f,
            texture.coordinates[2],  0f,
            texture.coordinates[2],  texture.coordinates[3]
        )

        // Two floats per vertex, tightly packed (stride 0), read from client memory.
        glVertexAttribPointer(
            handlers.tcHandler, 2, GL_FLOAT, false, 0, TextureCoordinates.INSTANCE.newInstance(coords)
        )
        glEnableVertexAttribArray(handlers.tcHandler)
    }

    /**
     * Needs at least three textures (Y, U, V); otherwise it logs a warning and leaves output
     * untouched. Any exception is logged, and finally unbinds the PBO and the framebuffer so the
     * offscreen targets are not left bound.
     */
    fun renderWithBuffer(textures: Array<Texture>?, output: Buffer) {
        if (textures == null || textures.size < 3) {
            Timber.w("Wrong Video Texture")
            return
        }

        try {
            val videoTexture = textures[0]

            // textures[0] sets the framebuffer size; for example, a 1920x1080 Y texture gives a
            // 1920x1080 target.
            val actualWidth = (videoTexture.width * resolutionScale).toInt()
            val actualHeight = (resolutionScale * videoTexture.height).toInt()

            if (needsResize || actualWidth != viewWidth || actualHeight != viewHeight) {

                if (framebufferReady) {
                    releaseFramebuffer()
                }

                viewWidth = actualWidth
                viewHeight = actualHeight

                createFramebuffer(viewWidth, viewHeight)

                glViewport(0, 0, viewWidth, viewHeight)

                // The plane is then moved to cover 0..viewWidth by 0..viewHeight, so the video
                // fills this orthographic view.
                orthoM(
                    projectionMatrix, 0, 0.0f,
                    viewWidth.toFloat(), 0.0f, viewHeight.toFloat(), -100.0f, 100.0f
                )

                val plane = videoPlane ?: error("Trying to render with null videoPlane")
                plane.updatePosition(RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat()))

                needsResize = false
            }

            glBindFramebuffer(GL_FRAMEBUFFER, framebufferIds[0])

            // Set on every frame, and not only on resize, so the draw always covers the whole
            // framebuffer.
            glViewport(0, 0, viewWidth, viewHeight)

            glClearColor(0f, 0f, 0f, 1.0f)
            glClearDepthf(1.0f)
            glClear(GL_COLOR_BUFFER_BIT or GL_DEPTH_BUFFER_BIT)

            drawTextures(textures)

            val mirrorX: Boolean
            val mirrorY: Boolean
            // Only TextureRaw carries mirror flags; other textures are treated as unmirrored.
            if (videoTexture is TextureRaw) {
                mirrorX = videoTexture.isMirrorX
                mirrorY = videoTexture.isMirrorY
            } else {
                mirrorX = false
                mirrorY = false
            }

            // Render the telestrations
            renderTelestrations(mirrorX, mirrorY)

            // read content of frame buffer into the output buffer
            readPixelsToBuffer(output)

            // Exit frame buffer
            glBindFramebuffer(GL_FRAMEBUFFER, 0)
        } catch (e: Exception) {
            Timber.w(e, "Cannot compose the video with AR Telestrations")
        } finally {
            glBindBuffer(GL_PIXEL_PACK_BUFFER, 0)
            glBindFramebuffer(GL_FRAMEBUFFER, 0)
        }
    }

    /**
     * Without arMetaData it returns and draws no telestrations, but the frame is still read out.
     * The matrices are copied into fresh local arrays inside arMetaData.read, and only those
     * copies go to the renderer.
     */
    private fun renderTelestrations(mirrorX: Boolean, mirrorY: Boolean) {
        val viewMatrix = FloatArray(MATRIX_LENGTH)
        val projectionMatrix = FloatArray(MATRIX_LENGTH)
        val arMetaData = HLGssVideoManager.arMetaData ?: return
        arMetaData.read { readMetaMatrices(arMetaData, viewMatrix, projectionMatrix) }
        val deviceOrientationMatrix = FloatArray(MATRIX_LENGTH)

        // The axes are swapped on purpose: mirrorY = true with mirrorX = false gives scale(-1, 1,
        // 1).
        val flipX = if (mirrorY) -1.0f else 1.0f // So we flip the X of the display coordinates
        val flipY = if (mirrorX) -1.0f else 1.0f
        setIdentityM(deviceOrientationMatrix, 0)
        scaleM(deviceOrientationMatrix, 0, flipX, flipY, 1.0f)

        val viewport = Rect(0, 0, viewWidth, viewHeight)
        TelestrationManager.getInstance().getTelestrationModelAR().renderARTelestrations(
            viewport,
            viewMatrix,
            projectionMatrix,
            deviceOrientationMatrix
        )
    }

    /**
     * Alternates between two PBOs, so the output lags one composed frame. After a rebuild, the
     * first call reads into PBO 0 and returns without filling the buffer. The second call reads
     * into PBO 1 and maps PBO 0. The third reads into PBO 0 and maps PBO 1.
     */
    private fun readPixelsToBuffer(buffer: Buffer) {
        val previousIndex = pboIndex
        // increment PBO index from 0 to PBO_COUNT - 1
        pboIndex = if (previousIndex < 0) 0 else (previousIndex + 1) % PBO_COUNT

        // bind the current PBO to read pixels
        glBindBuffer(GL_PIXEL_PACK_BUFFER, pboIds[pboIndex])

        // read pixels from framebuffer to PBO
        // glReadPixels() should return immediately.
        // this buffer is bound to currently bound GL_PIXEL_PACK_BUFFER.
        glReadPixels(0, 0, viewWidth, viewHeight, GL_RGBA, GL_UNSIGNED_BYTE, 0)

        // Skip frames until pbo is set up
        if (previousIndex < 0) return

        val nextIndex = (pboIndex + 1) % PBO_COUNT
        // bind the next PBO to update pixel data
        glBindBuffer(GL_PIXEL_PACK_BUFFER, pboIds[nextIndex])

        // map the PBO to process its data by CPU
        val data = glMapBufferRange(GL_PIXEL_PACK_BUFFER, 0, viewWidth * viewHeight * 4, GL_MAP_READ_BIT)
        // A null mapping makes this cast throw, and renderWithBuffer catches that; 1280x720 maps
        // 3,686,400 bytes.
        val byteBuffer = data as ByteBuffer
        buffer.getData().position(0)
        // Records the composed size, rotation 0 and the ABGR type before copying. put throws
        // BufferOverflowException if the data has less room than width * height * 4 bytes.
        buffer.setDimensions(viewWidth, viewHeight, 0, Buffer.ImageEnum.ABGR)
        byteBuffer.position(0)
        buffer.getData().put(byteBuffer)

        // After read done, release the mapping
        // Note that glUnmapBuffer() returns GL_FALSE if the data became corrupted
        // during the transfer.
        glUnmapBuffer(GL_PIXEL_PACK_BUFFER)

        // Rewound so readers of the buffer start at the first pixel.
        buffer.getData().position(0)
    }

    /**
     * Needs RenderModel.shaderManager and a current GL context. The unit plane made here is
     * resized by renderWithBuffer, and needsResize forces a full rebuild on the next frame.
     */
    fun setup() {
        val shaderManager = RenderModel.shaderManager ?: error("setup called with null shaderManager")
        textureShader = shaderManager.createShader(
            "texture_composer",
            R.raw.single_i420_sharing_vert,
            R.raw.single_i420_sharing_frag
        )

        videoPlane = DrawablePlane("video", RectF(0f, 0f, 1f, 1f))

        needsResize = true
    }

    /**
     * The color target is an RGBA8 texture with linear filtering, and depth comes from a 24-bit
     * renderbuffer; both use the given size.
     */
    private fun createFramebuffer(width: Int, height: Int) {
        // Generate a framebuffer to draw offscreen
        glGenFramebuffers(1, framebufferIds, 0)
        glBindFramebuffer(GL_FRAMEBUFFER, framebufferIds[0])

        // Create the texture for the framebuffer
        glGenTextures(1, textureIds, 0)
        glBindTexture(GL_TEXTURE_2D, textureIds[0])
        glTexImage2D(
            GL_TEXTURE_2D, 0,
            GL_RGBA8, width, height,
            0, GL_RGBA, GL_UNSIGNED_BYTE, null
        )
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, textureIds[0], 0)

        // Create the depth attachment
        glGenRenderbuffers(1, renderbufferIds, 0)
        glBindRenderbuffer(GL_RENDERBUFFER, renderbufferIds[0])
        glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT24, width, height)
        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, renderbufferIds[0])

        val status = glCheckFramebufferStatus(GL_FRAMEBUFFER)
        glBindFramebuffer(GL_FRAMEBUFFER, 0)

        // framebufferReady is set once the objects exist, and it decides whether
        // renderWithBuffer releases before rebuilding.
        framebufferReady = true
        if (status == GL_FRAMEBUFFER_COMPLETE) {
            Timber.d("Framebuffer created : %d x %d", width, height)
        }

        // Generate two pixel buffer objects
        pboIds.rewind()
        // glGenBuffers fills the IntBuffer from its current position, which the rewind has reset
        // to 0; pboIds[i] then reads by absolute index.
        glGenBuffers(PBO_COUNT, pboIds)

        // Four bytes per RGBA pixel, so 1280x720 needs 3,686,400 bytes per PBO.
        val dataSize = width * height * 4

        for (i in 0 until PBO_COUNT) {
            glBindBuffer(GL_PIXEL_PACK_BUFFER, pboIds[i])
            // A null data pointer reserves storage without uploading anything.
            glBufferData(GL_PIXEL_PACK_BUFFER, dataSize, null, GL_STATIC_READ)
        }

        // Before we can read, we should read at least once to fill the buffer.
        glBindBuffer(GL_PIXEL_PACK_BUFFER, 0)
        // -1 makes the next readPixelsToBuffer fill PBO 0 and skip mapping.
        pboIndex = -1
    }

    /**
     * Called both before a rebuild and from tearDown. The PBOs are deleted only while
     * framebufferReady is set, that is, after createFramebuffer has made them and no release has
     * followed.
     */
    private fun releaseFramebuffer() {
        glDeleteTextures(1, textureIds, 0)
        glDeleteRenderbuffers(1, renderbufferIds, 0)

        glDeleteFramebuffers(1, framebufferIds, 0)
        if (framebufferReady) {
            glDeleteBuffers(pboIds.capacity(), pboIds)
        }

        framebufferReady = false
    }

    /**
     * needsResize makes the next render after setup build all objects again.
     */
    fun tearDown() {
        releaseFramebuffer()

        needsResize = true
    }

    companion object {
        /**
         * Two PBOs alternate between reading and mapping, and the matrices are 4x4.
         */
        private const val PBO_COUNT = 2
        private const val MATRIX_LENGTH = 16
    }
}
