/*
 * Screen state for the PDF preview; defaults describe a pending load.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview.fragments.pdf

import android.net.Uri

data class PdfPreviewState(
    val loading: Boolean = true,
    val localFileUri: Uri? = null,
    val pdfRendered: Boolean = false
)
