package com.renvevex.lime.hlsdk.misc.theme;

/**
 * Event for notifying when the main color changed.
 * See {@link ThemeManager#setMainColor(android.content.Context, Integer, boolean)} for sending the event.
 */
public final class MainColorChangedEvent {
}
