package com.renvevex.lime.hlsdk.views.incallnotification

/**
 * The colour category of an in-call notification: information, a prompt to act, or an alert.
 */
enum class NotificationType {
    INFO,
    PROMPT,
    ALERT
}

/**
 * The same categories as the in-call screens name them.
 */
typealias InCallNotificationType = NotificationType
