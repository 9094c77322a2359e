/*
 * Pairs the URI a file is downloaded from with the name for saving it.
 */
package com.renvevex.lime.fragments.workbox.media

import android.net.Uri

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
data class FileDownloadInfo(
    val downloadUri: Uri,
    val fileName: String
)
