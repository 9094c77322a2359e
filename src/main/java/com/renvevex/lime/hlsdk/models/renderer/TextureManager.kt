/*
 * Process-wide cache of textures keyed by name; createTexture reuses any existing entry, and
 * tearDown destroys every texture and empties the map.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.Bitmap

object TextureManager : TextureHolder {

    val textures = HashMap<String, Texture>()

    override fun createTexture(name: String, bitmap: Bitmap): Texture {
        var texture = textures[name]

        // For a name already cached, the stored texture is returned and the passed bitmap is
        // ignored.
        if (texture == null) {
            texture = TextureFile(name, bitmap)
            textures[name] = texture
        }

        return texture

    }

    override fun getTextureByKey(key: String): Texture? {
        return textures[key]
    }

    override fun tearDown() {
        textures.forEach { (_, texture) ->
            texture.destroy()
        }
        textures.clear()
    }

}
