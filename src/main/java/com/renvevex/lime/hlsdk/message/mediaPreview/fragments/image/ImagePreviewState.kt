/*
 * Immutable state for the image preview, where a null URI means no share is pending.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview.fragments.image

import android.net.Uri

data class ImagePreviewState(
    val loading: Boolean = false,
    val shareAsOverlayShown: Boolean = false,
    val uriToShareInCall: Uri? = null,
    val uriToShareAsOverlay: Uri? = null
)
