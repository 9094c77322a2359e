/*
 * Holds a GL texture filled from raw byte frames. Its storage either matches the frame exactly
 * (fixedSize) or is grown by resize to powers of two starting at MIN_SIZE. Each update writes a
 * frame into the top-left corner, reallocating first when needed, and sets coordinates to the used
 * fraction of the storage. Storage is cleared to a format-dependent byte whenever the frame size
 * changes.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.opengl.GLES20.*
import java.nio.ByteBuffer
import java.nio.IntBuffer

class TextureRaw (
    name: String?,
    var allocWidth: Int,
    var allocHeight: Int,
    var glFormat: Int,
    var internalFormat: InternalImageFormat,
    val fixedSize: Boolean = false
) : Texture(name){

    companion object {
        const val MIN_SIZE = 64

        const val ONE_CHANNEL = 1
        const val TWO_CHANNELS = 2
        const val THREE_CHANNELS = 3
        const val FOUR_CHANNELS = 4

        const val BLACK_FILL = 0.toByte()
        const val GRAY_FILL = 0x7f.toByte()
    }

    var textureId = 0
    var idBuffer: IntBuffer? = null
    var isMirrorX = false
        private set
    var isMirrorY = false
        private set

    init {
        width = allocWidth
        height = allocHeight
        createGlTexture()
    }

    private fun createGlTexture() {

        // With fixedSize no name is generated, so textureId keeps its current value, which starts
        // at 0 and is reset to 0 by destroy.
        if (!fixedSize) {
            val id = IntBuffer.allocate(1)

            glGenTextures(1, id)

            textureId = id.array()[0]
            idBuffer = id
        }

        glBindTexture(GL_TEXTURE_2D, textureId)

        // Allocates storage without data, passing glFormat as both the internal and the pixel
        // format, which GLES 2.0 requires to match.
        glTexImage2D(
            GL_TEXTURE_2D,
            0,
            glFormat,
            allocWidth,
            allocHeight,
            0,
            glFormat,
            GL_UNSIGNED_BYTE,
            null
        )

        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR)
        // GLES 2.0 only accepts a non-power-of-two size, as fixedSize allocations can have, with
        // clamp-to-edge and a non-mipmap filter.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE)
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE)

        coordinates[Texture.INDEX_X_START] = 0f
        coordinates[Texture.INDEX_Y_START] = 0f
        coordinates[Texture.INDEX_X_END] = 1f
        coordinates[Texture.INDEX_Y_END] = 1f

        // Storage allocated with null data has undefined contents, so it is filled before first
        // use.
        clearTexture()

    }

    fun clearTexture() {
        val bytesPerPixel = bytesPerPixel()
        val fillByte = getFillByte()
        // Example: a 64x64 GL_RGB allocation needs 64*64*3 = 12288 bytes.
        val blackFrame = ByteBuffer.allocateDirect(allocWidth * allocHeight * bytesPerPixel)
        val buffer = ByteArray(allocWidth * allocHeight * bytesPerPixel).apply {
            fill(fillByte)
        }
        blackFrame.put(buffer)
        blackFrame.position(0)
        glBindTexture(GL_TEXTURE_2D, textureId)
        glTexSubImage2D(
            GL_TEXTURE_2D,
            0,
            0,
            0,
            allocWidth,
            allocHeight,
            glFormat,
            GL_UNSIGNED_BYTE,
            blackFrame
        )
    }

    override fun bind() {
        glBindTexture(GL_TEXTURE_2D, textureId)
    }

    /**
     * Formats other than the four listed count as three bytes per pixel.
     */
    fun bytesPerPixel(): Int {
        return when(glFormat) {
            GL_LUMINANCE -> ONE_CHANNEL
            GL_LUMINANCE_ALPHA -> TWO_CHANNELS
            GL_RGB -> THREE_CHANNELS
            GL_RGBA -> FOUR_CHANNELS
            else -> THREE_CHANNELS
        }
    }

    override fun destroy() {
        if (textureId != 0 && idBuffer != null && !fixedSize) {
            glDeleteTextures(1, idBuffer!!)
        }
        textureId = 0
        idBuffer = null
    }

    /**
     * Only the RGB and Y internal formats fill with BLACK_FILL; every other format gets GRAY_FILL.
     */
    fun getFillByte(): Byte {
        return when(internalFormat) {
            InternalImageFormat.RGB -> BLACK_FILL
            InternalImageFormat.Y -> BLACK_FILL
            else -> GRAY_FILL
        }

    }

    /**
     * Doubles from MIN_SIZE until the result reaches value: 100 gives 128, and 64 or anything
     * smaller, including zero, gives 64.
     */
    fun roundUpPowerOfTwo(value: Int): Int {
        var result = MIN_SIZE

        while(value > result) {
            result *= 2
        }

        return result
    }

    /**
     * Each side rounds up on its own, so 100x30 becomes 128x64. The old texture is then deleted,
     * and a new one is allocated and cleared.
     */
    fun resize(width: Int, height: Int) {
        if (fixedSize) {
            this.allocWidth = width
            this.allocHeight = height
        } else {
            this.allocWidth = roundUpPowerOfTwo(width)
            this.allocHeight = roundUpPowerOfTwo(height)
        }
        destroy()
        createGlTexture()
    }

    fun update(
        pixels: ByteBuffer?,
        width: Int,
        height: Int,
        mirrorX: Boolean = false,
        mirrorY: Boolean = false
    ) {
        // A fixedSize texture reallocates on any size change. A growable one reallocates only when
        // the frame outgrows its storage, so smaller frames reuse the larger allocation.
        if (fixedSize) {
            if (width != allocWidth || height != allocHeight)
                resize(width, height)
        } else {
            if (width > allocWidth || height > allocHeight)
                resize(width, height)
        }

        // Compared with the previous frame's size, so pixels left outside a smaller new frame are
        // wiped.
        if (width != this.width || height != this.height)
            clearTexture()

        this.width = width
        this.height = height
        this.isMirrorX = mirrorX
        this.isMirrorY = mirrorY

        // Alignment 1 lets rows whose byte length is not a multiple of four, such as 3-byte RGB at
        // odd widths, upload without padding.
        glPixelStorei(GL_UNPACK_ALIGNMENT, 1)
        glPixelStorei(GL_PACK_ALIGNMENT, 1)
        glBindTexture(GL_TEXTURE_2D, textureId)
        glTexSubImage2D(
            GL_TEXTURE_2D,
            0,
            0,
            0,
            width,
            height,
            glFormat,
            GL_UNSIGNED_BYTE,
            pixels
        )

        coordinates[Texture.INDEX_X_START] = 0f
        coordinates[Texture.INDEX_Y_START] = 0f
        // Example: a 100x30 frame in 128x64 storage gives end coordinates 0.78125 and 0.46875.
        coordinates[Texture.INDEX_X_END] = width / allocWidth.toFloat()
        coordinates[Texture.INDEX_Y_END] = height / allocHeight.toFloat()
    }

    /**
     * Same flow as the other update, except that the rows in pixels start pitch bytes apart,
     * counted from the buffer's current position.
     */
    fun update(
        pixels: ByteBuffer?,
        width: Int,
        height: Int,
        pitch: Int,
        mirrorX: Boolean = false,
        mirrorY: Boolean = false
    ) {
        if (fixedSize) {
            if (width != allocWidth || height != allocHeight)
                resize(width, height)
        } else {
            if (width > allocWidth || height > allocHeight)
                resize(width, height)
        }

        if (width != this.width || height != this.height)
            clearTexture()

        this.width = width
        this.height = height
        this.isMirrorX = mirrorX
        this.isMirrorY = mirrorY

        glPixelStorei(GL_UNPACK_ALIGNMENT, 1)
        glPixelStorei(GL_PACK_ALIGNMENT, 1)
        glBindTexture(GL_TEXTURE_2D, textureId)
        if (pitch == width) {
            glTexSubImage2D(
                GL_TEXTURE_2D,
                0,
                0,
                0,
                width,
                height,
                glFormat,
                GL_UNSIGNED_BYTE,
                pixels
            )
        } else {
            // Rows are padded to the pitch, so upload them one at a time
            val initPos: Int
            val line: ByteBuffer
            if (pixels != null) {
                initPos = pixels.position()
            } else {
                initPos = 0
            }
            val rowBytes = width * bytesPerPixel()
            line = ByteBuffer.allocateDirect(rowBytes)
            for (y in 0 until height) {
                // The limit is set before the position because position cannot move past the
                // current limit. Example: with pitch 320, rowBytes 300 and initPos 0, row 2 gets
                // limit 940 and then position 640.
                pixels?.limit(y * pitch + initPos + rowBytes)
                pixels?.position(y * pitch + initPos)
                line.clear()
                // put copies exactly the rowBytes between position and limit, leaving pixels at
                // the end of that row.
                line.put(pixels)
                line.position(0)
                glTexSubImage2D(GL_TEXTURE_2D,
                    0,
                    0,
                    y,
                    width,
                    1,
                    glFormat,
                    GL_UNSIGNED_BYTE,
                    line)
            }
        }

        coordinates[Texture.INDEX_X_START] = 0f
        coordinates[Texture.INDEX_Y_START] = 0f
        coordinates[Texture.INDEX_X_END] = width / allocWidth.toFloat()
        coordinates[Texture.INDEX_Y_END] = height / allocHeight.toFloat()
    }

}
