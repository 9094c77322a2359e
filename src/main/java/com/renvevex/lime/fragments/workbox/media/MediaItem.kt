package com.renvevex.lime.fragments.workbox.media

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Display data for one media entry: type, source URL and captions.
 */
@StabilityInferred(parameters = 1)
data class MediaItem(
    val mimeType: String,
    val url: String,
    val title: String,
    val subtitle: String
)
