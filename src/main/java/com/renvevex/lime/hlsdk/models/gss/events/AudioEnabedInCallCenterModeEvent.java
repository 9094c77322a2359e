package com.renvevex.lime.hlsdk.models.gss.events;

/**
 * Fired when audio is enabled in call center mode
 */
public final class AudioEnabedInCallCenterModeEvent {
}
