package com.renvevex.lime.hlsdk.models.gss.events;

/**
 * This event is fired when a stream is received for a particular user
 */
public final class ParticipantStreamReceivedEvent {
}
