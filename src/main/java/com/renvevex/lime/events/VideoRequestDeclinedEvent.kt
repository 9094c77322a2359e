/*
 * Holds a declined video request's no-answer reason, message text and the display name of the
 * contact who declined.
 */
package com.renvevex.lime.events

import androidx.compose.runtime.internal.StabilityInferred
import com.renvevex.lime.hlsdk.client.model.NoAnswerReason

@StabilityInferred(parameters = 1)
class VideoRequestDeclinedEvent(
    val reason: NoAnswerReason,
    val message: String,
    val contactDisplayName: String
)
