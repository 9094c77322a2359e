/*
 * A call that joins an existing GaldrSession, passing false as isVideoCall to its superclass.
 */
package com.renvevex.lime.hlsdk.client.model

import com.renvevex.libballyhooj.client.models.GaldrSession

class JoinActiveSessionCall(
  val session: GaldrSession
) : HLAbstractCall(false) {
  override fun getCallType(): Type = Type.JOIN_ACTIVE_SESSION
}
