package com.renvevex.lime.hlsdk.models.galdr.events;

/**
 * Posted when the server asks the user to accept the disclaimer before going on.
 */
public class DisclaimerRequiredEvent {
}
