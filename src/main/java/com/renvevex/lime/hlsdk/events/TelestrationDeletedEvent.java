package com.renvevex.lime.hlsdk.events;

/**
 * Posted after the telestration of the shared content was deleted.
 */
public class TelestrationDeletedEvent {
}
