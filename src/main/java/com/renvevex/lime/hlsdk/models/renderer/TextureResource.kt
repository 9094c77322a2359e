/*
 * Names a texture source by resource id or Uri, with the MIME type used to load it.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.net.Uri

data class TextureResource (
    val resourceId: String?,
    val uri: Uri?,
    val mimeType: String
) {
    override fun toString(): String {
        return "TextureResource(resourceId=$resourceId, uri=$uri, mimeType=$mimeType)"
    }
}
