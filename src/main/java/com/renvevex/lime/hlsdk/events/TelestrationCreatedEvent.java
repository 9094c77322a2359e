package com.renvevex.lime.hlsdk.events;

/**
 * Event indicating a new telestration was created
 */
public final class TelestrationCreatedEvent {}
