/*
 * Has no fields; listeners react to the event type itself.
 */
package com.renvevex.lime.hlsdk.models.gss.events;

public final class OnParticipantMutedEvent {
}
