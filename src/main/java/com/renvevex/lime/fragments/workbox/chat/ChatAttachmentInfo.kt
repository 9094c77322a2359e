/*
 * Describes a chat attachment by optional URI, filename, MIME type and optional local file.
 */
package com.renvevex.lime.fragments.workbox.chat

import android.net.Uri
import java.io.File

data class ChatAttachmentInfo(
    val attachmentUri: Uri?,
    val filename: String,
    val mimeType: String,
    val file: File? = null
)
