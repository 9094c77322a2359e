/*
 * Carries a cancelled video request to listeners, with HLSessionEvent holding the entry info and
 * optional error. Each constructor sets isTimeout and isCaller itself. Only the constructor taking
 * a CancelVideoRequestEvent and an explicit isCaller copies event.isTimeout; all others set it to
 * false. Constructors without an isCaller argument set it to true.
 */
package com.renvevex.lime.hlsdk.client.events

import com.renvevex.lime.hlsdk.models.galdr.events.CancelVideoRequestEvent
import com.renvevex.lime.hlsdk.models.galdr.state.HLVideoEntryInfo

class OnSessionVideoRequestCanceledBallyhooEvent : HLSessionEvent {
    @JvmField val isTimeout: Boolean
    @JvmField val isCaller: Boolean

    constructor(event: CancelVideoRequestEvent) : super(event.galdrVideoEntryInfo) {
        isTimeout = false
        isCaller = true
    }

    constructor(event: CancelVideoRequestEvent, isCaller: Boolean) : super(event.galdrVideoEntryInfo) {
        isTimeout = event.isTimeout
        this.isCaller = isCaller
    }

    /**
     * No entry info is passed, so listeners get a null galdrVideoEntryInfo.
     */
    constructor() : super(null) {
        isTimeout = false
        isCaller = true
    }

    constructor(isCaller: Boolean) : super(null) {
        isTimeout = false
        this.isCaller = isCaller
    }

    constructor(info: HLVideoEntryInfo?) : super(info) {
        isTimeout = false
        isCaller = true
    }

    constructor(info: HLVideoEntryInfo?, isCaller: Boolean) : super(info) {
        isTimeout = false
        this.isCaller = isCaller
    }

    constructor(info: HLVideoEntryInfo?, e: Throwable?) : super(info, e) {
        isTimeout = false
        isCaller = true
    }
}
