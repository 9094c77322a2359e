/*
 * A workbox call bound to a GaldrSession, with the video flag chosen by the caller.
 */
package com.renvevex.lime.hlsdk.client.model

import com.renvevex.libballyhooj.client.models.GaldrSession

class WorkboxCall(val galdrSession: GaldrSession, isVideoCall: Boolean) : HLAbstractCall(isVideoCall) {
  override fun getCallType() = HLAbstractCall.Type.WORKBOX
}
