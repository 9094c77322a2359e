package com.renvevex.lime.fragments.workbox.media

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Display data for one media entry: MIME type, source URL, sender and file name.
 */
@StabilityInferred(parameters = 1)
data class MediaItem(
    val type: String,
    val url: String,
    val senderName: String,
    val filename: String
)
