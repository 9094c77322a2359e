/*
 * Subtype of ParticipantStreamChangedEvent that carries one state participant.
 */
package com.renvevex.lime.hlsdk.models.gss.events

import com.renvevex.libballyhooj.gss.models.StateParticipant

class ParticipantAddedEvent(val stateParticipant: StateParticipant) : ParticipantStreamChangedEvent()
