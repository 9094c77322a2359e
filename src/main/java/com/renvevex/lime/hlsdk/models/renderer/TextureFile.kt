/*
 * Uploads a bitmap into a new GL texture with nearest filtering as the object is built, then
 * recycles the bitmap; bind and destroy act on the stored texture id.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.Bitmap
import android.opengl.GLES20.*
import android.opengl.GLUtils
import java.nio.IntBuffer

class TextureFile (
    name: String?,
    val bitmap: Bitmap
) : Texture(name) {

    var textureId: Int = -1
    var idBuffer: IntBuffer? = null

    init {
        width = bitmap.width
        height = bitmap.height
        // Runs during construction, so a GL context must be current on the constructing thread.
        upload()
    }

    fun upload() {
        val id = IntBuffer.allocate(1)

        glGenTextures(1, id)
        textureId = id.array()[0]
        idBuffer = id

        glBindTexture(GL_TEXTURE_2D, textureId)

        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);

        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0)
        coordinates[Texture.INDEX_X_START] = 0f
        coordinates[Texture.INDEX_Y_START] = 0f
        coordinates[Texture.INDEX_X_END] = 1f
        coordinates[Texture.INDEX_Y_END] = 1f

        // The pixels now live in the GL texture, so the bitmap's memory is released here.
        bitmap.recycle()

    }

    override fun bind() {
        glBindTexture(GL_TEXTURE_2D, textureId)
    }

    override fun destroy() {
        if (textureId != 0 && idBuffer != null) {
            glDeleteTextures(1, idBuffer!!)
        }
        // Zeroing the id and buffer makes a second destroy call skip glDeleteTextures.
        textureId = 0
        idBuffer = null
    }
}
