/*
 * A notification call holding session, token and requester details; it always passes false as
 * isVideoCall.
 */
package com.renvevex.lime.hlsdk.client.model

import java.io.Serializable

class HLNotificationCall(
    val userId: Serializable, val sessionId: String, val requesterId: String, val requesterDisplayName: String,
    val requesterAvatarUrl: String, val sessionToken: String, val requestId: String) : HLAbstractCall(false) {
  override fun getCallType() = HLAbstractCall.Type.NOTIFICATION
}
