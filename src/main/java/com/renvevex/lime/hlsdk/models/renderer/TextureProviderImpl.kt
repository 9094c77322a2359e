/*
 * Turns a texture resource into a Uri, which is given directly, fetched by a coroutine at
 * construction, or looked up synchronously on demand. It then takes the texture from a shared
 * holder keyed by the Uri string, and decodes and uploads the image only when the holder has none.
 * createTexture must run before getTexture returns anything, and release drops only this object's
 * reference.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.renvevex.lime.hlsdk.message.ResourceRepository
import com.renvevex.lime.hlsdk.misc.PictureManager
import java.io.Closeable
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TextureProviderImpl (
    private val textureHolder: TextureHolder,
    private val gssResourceRepository: ResourceRepository,
    externalScope: CoroutineScope,
    private val context: Context,
    private val textureResource: TextureResource
) : TextureProvider {

    private var uri = textureResource.uri
    private var texture: Texture? = null
    override fun getTexture(): Texture? = texture

    init {
        if (uri == null && textureResource.resourceId != null) {
            // If createTexture runs before this coroutine has set uri, resolveUri fetches the Uri
            // synchronously instead.
            externalScope.launch {
                loadUriFromResource()
            }
        }
    }

    suspend fun loadUriFromResource() {
        if (textureResource.resourceId != null) {
            val loadedUri = gssResourceRepository.getUriFromResId(
                textureResource.resourceId,
                textureResource.mimeType,
                false
            )

            uri = loadedUri
        }
    }

    override fun createTexture() {
        resolveUri()

        // Copied to a local so the null check smart-casts, since uri is a mutable property.
        val uri = uri

        if (uri != null) {
            val key = uri.toString()
            texture = textureHolder.getTextureByKey(key)
            if (texture == null) {
                texture = loadTexture(uri)
            }
        }
    }

    override fun release() {
        // The holder keeps the texture and destroys it later in its own teardown.
        texture = null
    }

    fun resolveUri() {
        if (uri == null && textureResource.resourceId != null) {
            uri = gssResourceRepository.getUriFromResourceId(textureResource.resourceId)
        }
    }

    fun loadTexture(uri: Uri): Texture? {
        var textureCreated: Texture? = null
        try {
            val stream = PictureManager.getInstance()
                .getInputStreamFromUriTryResize(
                    context,
                    null,
                    uri,
                    textureResource.mimeType
                )
            val bitmap = BitmapFactory.decodeStream(stream)
            closeQuietly(stream)
            // Any exception here, including a null bitmap from decodeStream, leaves textureCreated
            // null, so the caller gets no texture.
            textureCreated = textureHolder.createTexture(uri.toString(), bitmap!!)

        } catch (e: Exception) {}

        return textureCreated
    }

    fun closeQuietly(closable: Closeable?) {
        if (closable != null) {
            try {
                closable.close()
            } catch (e: IOException) {}
        }
    }

}
