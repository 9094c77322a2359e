/*
 * Result of a video request: success when the throwable is null, error otherwise. It also carries
 * a name and an id.
 */
package com.renvevex.lime.events

import androidx.compose.runtime.internal.StabilityInferred
import com.renvevex.lime.hlsdk.events.SuccessOrErrorEvent

@StabilityInferred(parameters = 1)
class VideoRequestedEvent(
    e: Throwable?,
    val name: String,
    val id: String
) : SuccessOrErrorEvent(e == null, e)
