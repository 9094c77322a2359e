/*
 * Declares the participant callback type and a handler that ignores the id and passes the
 * participant to HLGssVideoManager.updateLocalParticipant.
 */
package com.renvevex.lime.hlsdk.models.gss

import com.renvevex.libballyhooj.gss.models.StateParticipant

internal typealias ParticipantHandler = (String?, StateParticipant) -> Unit

internal fun handleParticipantUpdate(participantId: String?, participant: StateParticipant) {
    HLGssVideoManager.updateLocalParticipant(participant)
}
