package com.renvevex.lime.hlsdk.models.galdr.state

import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.hlsdk.models.gss.CallEndReason

/**
 * What the user asked for while the client was busy; HLGaldrClientStateManager carries it out on
 * the next state change: leave the current session, then join a contact or a help space.
 */
class CallIntent private constructor(
    val intent: Intent,
    val contact: BriefContact?,
    val helpSpaceUrl: String?,
    val callEndReason: CallEndReason?
) {
    enum class Intent {
        LEAVE,
        JOIN_CONTACT,
        JOIN_HELP_SPACE
    }

    constructor(callEndReason: CallEndReason?) : this(Intent.LEAVE, null, null, callEndReason)

    constructor(contact: BriefContact, callEndReason: CallEndReason?) :
            this(Intent.JOIN_CONTACT, contact, null, callEndReason)

    constructor(helpSpaceUrl: String, callEndReason: CallEndReason?) :
            this(Intent.JOIN_HELP_SPACE, null, helpSpaceUrl, callEndReason)
}
