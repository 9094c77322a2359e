/*
 * One previewable attachment: its id, MIME type, URI and file name, Serializable with a fixed
 * version UID.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview

import java.io.Serializable

data class MediaPreviewItem(
    val id: Long,
    val mimeType: String,
    val uri: String,
    val fileName: String
): Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
