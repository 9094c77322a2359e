/*
 * Result of creating a session: success when no throwable is given, otherwise it carries the
 * error. JvmOverloads adds a no-argument constructor for Java callers.
 */
package com.renvevex.lime.events

import androidx.compose.runtime.internal.StabilityInferred
import com.renvevex.lime.hlsdk.events.SuccessOrErrorEvent

@StabilityInferred(parameters = 1)
class SessionCreatedEvent @JvmOverloads constructor(e: Throwable? = null) :
    SuccessOrErrorEvent(e == null, e)
