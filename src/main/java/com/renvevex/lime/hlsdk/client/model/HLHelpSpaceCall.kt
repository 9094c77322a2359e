/*
 * A help-space call with a nullable URL; isVideoCall defaults to false.
 */
package com.renvevex.lime.hlsdk.client.model

class HLHelpSpaceCall @JvmOverloads constructor(val url: String?, isVideoCall: Boolean = false) : HLAbstractCall(isVideoCall) {
  override fun getCallType() = HLAbstractCall.Type.HELP_SPACE
}
