package com.renvevex.lime.hlsdk.models.gss.events;

/**
 * This explicit event that fires whenever a participant is updated.
 */
public final class ParticipantUpdatedEvent {
}
