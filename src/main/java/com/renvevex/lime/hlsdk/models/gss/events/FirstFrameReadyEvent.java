package com.renvevex.lime.hlsdk.models.gss.events;

/**
 * An event used to inform listeners when we have received the first
 * frame of a stream.
 */

public final class FirstFrameReadyEvent {
}
