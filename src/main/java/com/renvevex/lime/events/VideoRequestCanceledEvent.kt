/*
 * Keeps only the timeout flag, read from the SDK cancel event during construction. The event
 * itself is not stored, so nothing else from it is available later.
 */
package com.renvevex.lime.events

import androidx.compose.runtime.internal.StabilityInferred
import com.renvevex.lime.hlsdk.client.events.OnSessionVideoRequestCanceledBallyhooEvent

@StabilityInferred(parameters = 1)
class VideoRequestCanceledEvent(event: OnSessionVideoRequestCanceledBallyhooEvent) {
    val isTimeout: Boolean = event.isTimeout
}
