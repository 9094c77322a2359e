package com.renvevex.lime.hlsdk.models.gss.events;

/**
 * Fired when the reception room is cleared
 */

public final class ReceptionRoomClearedEvent {
}
