/*
 * Owns one offscreen framebuffer with an RGBA8 color texture and a 24-bit depth renderbuffer,
 * sized so the longer side is 2048 at the input's aspect ratio. updateFrameBuffer rebuilds
 * everything when the input size changes or resetTexture has marked it dirty, and reports whether
 * it did. enableFrameBuffer then binds and clears the framebuffer for drawing, and getTextureId
 * exposes the color texture to later passes. deleteBuffers frees the GL objects, and every call
 * needs the creating GL context current.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.opengl.GLES20
import android.opengl.GLES30
import android.util.Size
import java.nio.ByteBuffer
import java.util.Arrays
import timber.log.Timber

internal class FrameBufferHolderImpl : FrameBufferHolder {

    private companion object {
        const val MAX_DIMENSION = 2048
        const val ZERO_FILL_VALUE = 0.toByte()
        const val CHANNEL_COUNT = 4
    }

    private val framebufferIds = IntArray(1)
    private val renderbufferIds = IntArray(1)
    private var framebufferComplete = false
    private val textureIds = IntArray(1)
    private var textureSize = Size(0, 0)
    override fun getTextureSize(): Size = textureSize
    internal var inputSize = Size(0, 0)
    private var dirty = true

    private fun computeTextureSize(width: Int, height: Int): Size {
        // Float division keeps the aspect ratio. 1280×720 gives ratio 1.78 and Size(2048, 1152);
        // 720×1280 gives Size(1152, 2048); a square takes the else branch and gets 2048×2048. A
        // zero height makes the ratio infinite and yields height 0.
        val ratio = width.toFloat() / height.toFloat()
        return if (ratio > 1) {
            Size(MAX_DIMENSION, (MAX_DIMENSION/ratio).toInt())
        } else {
            Size((MAX_DIMENSION*ratio).toInt(), MAX_DIMENSION)
        }
    }

    private fun allocateBuffers(width: Int, height: Int) {
        // A zero id means nothing is allocated yet, because deleteBuffers resets it. Otherwise the
        // old objects are freed before new ids are generated.
        if (framebufferIds[0] != 0) {
            deleteBuffers()
        }
        textureSize = Size(width, height)
        createFramebuffer(textureSize.width, textureSize.height)
        // glTexImage2D with null data leaves the contents undefined, so the texture is zero-filled
        // before first use.
        clearTexture()
        GLES20.glViewport(0, 0, textureSize.width, textureSize.height)
        dirty = false
    }

    private fun createFramebuffer(width: Int, height: Int) {
        // create framebuffer
        GLES20.glGenFramebuffers(framebufferIds.size, framebufferIds, 0)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0])

        // create texture
        GLES20.glGenTextures(textureIds.size, textureIds, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0])
        val ptr: java.nio.Buffer? = null
        // Null data only reserves storage. The sized GLES30 internal format GL_RGBA8 needs an ES 3
        // context.
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES30.GL_RGBA8, width, height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ptr
        )

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, textureIds[0], 0
        )

        GLES20.glGenRenderbuffers(1, renderbufferIds, 0)
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferIds[0])
        GLES20.glRenderbufferStorage(
            GLES20.GL_RENDERBUFFER,
            GLES30.GL_DEPTH_COMPONENT24, width, height
        )
        GLES20.glFramebufferRenderbuffer(
            GLES20.GL_FRAMEBUFFER,
            GLES20.GL_DEPTH_ATTACHMENT,
            GLES20.GL_RENDERBUFFER, renderbufferIds[0]
        )
        // Status is read while this framebuffer is still bound. Binding 0 afterwards leaves the
        // default framebuffer active, so enableFrameBuffer must rebind before drawing. Any status
        // other than complete leaves framebufferComplete false.
        val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)

        if (status == GLES20.GL_FRAMEBUFFER_COMPLETE) {
            framebufferComplete = true
            Timber.d("Framebuffer created : %d x %d", width, height)
        }
    }

    override fun getTextureId(): Int {
        return textureIds[0]
    }

    override fun updateFrameBuffer(width: Int, height: Int): Boolean {
        // dirty starts true, so the first call always allocates. inputSize keeps the raw size for
        // comparison, while textureSize holds the scaled one; true is returned only when the
        // buffers were rebuilt.
        return if (dirty || width != inputSize.width || height != inputSize.height) {
            inputSize = Size(width, height)
            val size = computeTextureSize(width, height)
            allocateBuffers(size.width, size.height)
            return true
        } else {
            false
        }
    }

    override fun deleteBuffers() {
        GLES20.glDeleteRenderbuffers(1, renderbufferIds, 0)
        GLES20.glDeleteFramebuffers(1, framebufferIds, 0)
        // Only the framebuffer id is zeroed; allocateBuffers tests this slot to decide whether
        // anything needs deleting.
        framebufferIds[0] = 0
        GLES20.glDeleteTextures(1, textureIds, 0)
        framebufferComplete = false
    }

    /*
     * At this point, a boolean is being used in updateFrameBuffer to prevent extra calls.
     */
    override fun resetTexture() {
        // Forces the next updateFrameBuffer to reallocate even when the size is unchanged.
        dirty = true
    }

    override fun enableFrameBuffer() {
            GLES20.glBindFramebuffer(
                GLES20.GL_FRAMEBUFFER,
                framebufferIds[0]
            )
            GLES20.glViewport(0, 0, textureSize.width, textureSize.height)

            // clear
            GLES20.glClearColor(0f, 0f, 0f, 1f)
            GLES20.glClearDepthf(1.0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)

    }

    private fun clearTexture() {
        // Fill buffer with black
        val textureBuffer = ByteBuffer.allocateDirect(
            textureSize.height * textureSize.width * CHANNEL_COUNT
        )

        val black = ByteArray(
            textureSize.height * textureSize.width * CHANNEL_COUNT
        )
        Arrays.fill(black, ZERO_FILL_VALUE)
        textureBuffer.put(black)
        textureBuffer.position(0)

        // update texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0])
        GLES20.glTexSubImage2D(
            GLES20.GL_TEXTURE_2D, 0,0,0,
            textureSize.width, textureSize.height,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, textureBuffer
        )
    }
}
