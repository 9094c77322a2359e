/*
 * Invites a contact into the currently active Galdr call, and does nothing when no call entry is
 * active.
 */
package com.renvevex.lime.misc

import com.renvevex.libballyhooj.model.Callable
import com.renvevex.lime.hlsdk.client.HLClient

object CallableUtils {
    fun sendInvite(contact: Callable<*>) {
        val client = HLClient
        if (client.hlGaldrClient.activeGaldrCallEntryInfo != null) {
            // Group contacts are invited by enterprise and group id; any other type gets a video
            // invite carrying the call id and contact name.
            if (contact.type == Callable.CallableType.ON_CALL_GROUP) {
                val enterpriseId = client.hlGaldrClient.enterpriseId
                // The id must be an Int, otherwise this cast throws ClassCastException.
                val groupId = contact.id as Int
                val activeGaldrCallInfo = client.hlGaldrClient.activeGaldrCallEntryInfo!!.sessionToken
                // Throws NullPointerException if the client has no enterprise id.
                client.sessionSendGroupInvite(activeGaldrCallInfo, enterpriseId!!, groupId)
            } else {
                client.sessionVideoInviteWitchContact(
                    client.hlGaldrClient.activeGaldrCallEntryInfo!!.sessionToken,
                    client.getCallId(),
                    contact.id as Int, contact.name
                )
            }
        }
    }
}
