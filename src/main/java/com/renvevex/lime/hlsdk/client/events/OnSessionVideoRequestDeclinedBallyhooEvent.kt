/*
 * Reports a declined video request with a NoAnswerReason and message alongside the session entry
 * info. Both constructors set reason and message, and private setters keep outside code from
 * changing them. The second constructor also passes an error to HLSessionEvent.
 */
package com.renvevex.lime.hlsdk.client.events

import com.renvevex.lime.hlsdk.client.model.NoAnswerReason
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo

class OnSessionVideoRequestDeclinedBallyhooEvent : HLSessionEvent {
    var reason: NoAnswerReason
        private set
    var message: String
        private set

    constructor(info: HLVideoEntryInfo?, reason: NoAnswerReason, message: String) : super(info) {
        this.reason = reason
        this.message = message
    }

    constructor(info: HLVideoEntryInfo?, e: Throwable?, reason: NoAnswerReason, message: String) : super(info, e) {
        this.reason = reason
        this.message = message
    }
}
