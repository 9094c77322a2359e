/*
 * Describes what the media screen shows: loading with an optional title and subtitle, a loaded
 * MediaItem, or the Throwable that stopped loading.
 */
package com.renvevex.lime.fragments.workbox.media

import androidx.compose.runtime.internal.StabilityInferred

sealed interface MediaState {
    @StabilityInferred(parameters = 1)
    data class Loading(
        val title: String? = null,
        val subtitle: String? = null
    ) : MediaState

    @StabilityInferred(parameters = 1)
    data class Success(val media: MediaItem) : MediaState

    @StabilityInferred(parameters = 0)
    data class Error(val error: Throwable) : MediaState
}
