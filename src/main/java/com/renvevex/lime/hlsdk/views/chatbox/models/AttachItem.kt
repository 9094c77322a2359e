package com.renvevex.lime.hlsdk.views.chatbox.models

import android.net.Uri

/*
* An item attached to the chat
* @param idAttachment uniq id for the attachment
* @param mimeType type of attachment
* @param uri uri of attached resource
* @param size   size of attached resource
* @param fileName   filename of attached resource
* */
data class AttachItem(
        val idAttachment: String,
        val mimeType: String,
        val uri: Uri,
        val size: Int,
        val fileName: String
)
