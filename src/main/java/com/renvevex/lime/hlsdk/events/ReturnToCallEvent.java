package com.renvevex.lime.hlsdk.events;

/**
 * Posted when the user goes back from a post-call screen into the running call.
 */
public class ReturnToCallEvent {
}
