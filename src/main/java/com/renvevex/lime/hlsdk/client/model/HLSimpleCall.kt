/*
 * A simple call to one contact with a nullable token; the shorter constructor makes isVideoCall
 * false.
 */
package com.renvevex.lime.hlsdk.client.model

import com.renvevex.libballyhooj.client.models.BriefContact

class HLSimpleCall(contact: BriefContact, contactToken: String?, isVideoCall: Boolean) : HLAbstractCall(isVideoCall) {
  /**
   * Setters are private, so only this class can reassign these.
   */
  var contact: BriefContact = contact
    private set
  var contactToken: String? = contactToken
    private set

  constructor(contact: BriefContact, contactToken: String?) : this(contact, contactToken, false)

  override fun getCallType(): Type = HLAbstractCall.Type.SIMPLE
}
