/*
 * Carries ids, reason and callee name, while extra is accepted but never stored.
 */
package com.renvevex.lime.hlsdk.models.gss.events

import com.renvevex.libballyhooj.gss.models.RejectedReason

class ParticipantRejectedEvent(val participantId: String, val sessionId: String, extra: String?, val reason: RejectedReason, val userId: String, val calleeName: String)
