/*
 * Wraps one call end reason, exposed to Java as a plain public field rather than a getter.
 */
package com.renvevex.lime.hlsdk.models.gss.events

import com.renvevex.lime.hlsdk.models.gss.CallEndReason

class CallFinishedEvent(
    @JvmField val callEndReason: CallEndReason
)
