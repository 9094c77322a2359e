package com.renvevex.lime.hlsdk.client

import android.graphics.Bitmap

/**
 * What the app answers to the SDK while a call runs: the end of the call, captured screens, the
 * in-call actions it offers, and which of them are on. A delegate that does not say otherwise
 * offers none of the optional features.
 */
interface HLClientDelegate {
    fun onCallEnded(call: HLCall, reason: String)

    fun onScreenCaptured(call: HLCall, image: Bitmap)

    fun onInviteThirdParticipant()

    fun onShareKnowledge()

    fun onSelectKnowledgeQuickOverlay()

    val isShareKnowledgeEnabled: Boolean
        get() = false

    val isShareQuickKnowledgeEnabled: Boolean
        get() = false

    val isMinimizeCallEnabled: Boolean
        get() = false
}
