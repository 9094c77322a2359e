/*
 * Same shape as ParticipantAddedEvent: one state participant under ParticipantStreamChangedEvent.
 */
package com.renvevex.lime.hlsdk.models.gss.events

import com.renvevex.libballyhooj.gss.models.StateParticipant

class ParticipantDeletedEvent(val stateParticipant: StateParticipant) : ParticipantStreamChangedEvent() {
}
