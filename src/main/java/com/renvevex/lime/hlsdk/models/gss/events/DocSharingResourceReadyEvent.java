package com.renvevex.lime.hlsdk.models.gss.events;

/**
 * Fired when the resources required for doc sharing are ready
 */

public final class DocSharingResourceReadyEvent {
}
