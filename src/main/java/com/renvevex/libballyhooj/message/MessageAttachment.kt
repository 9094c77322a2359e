/*
 * Holds one attachment's resource id, MIME type and optional thumbnail id, display name and URIs
 * as a comparable value.
 */
package com.renvevex.libballyhooj.message

import android.net.Uri

/**
 * Both URIs default to null, so they can be left out; data class equality compares all six fields.
 */
data class MessageAttachment(val resourceId: String,
                             val mimeType: String,
                             val thumbnailId: String?,
                             val contentName: String?,
                             val resourceUri: Uri? = null,
                             val thumbnailUri: Uri? = null)
