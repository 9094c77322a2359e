package com.renvevex.lime.hlsdk.views.incallnotification

/**
 * The event that dismisses a notification when it happens; NONE is never fired, so such a
 * notification is dismissed only by time or by the user.
 */
enum class NotificationKillEvent {
    NONE,
    CALL_QUALITY_KNOWN,
    EXITED_AUDIO_PLUS_MODE,
    TRANSMITTING_PHOTO_OR_DOCUMENT
}

/**
 * The same kill events as the in-call screens name them.
 */
typealias InCallNotificationKind = NotificationKillEvent
