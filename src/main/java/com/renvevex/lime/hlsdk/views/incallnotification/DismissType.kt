package com.renvevex.lime.hlsdk.views.incallnotification

/**
 * How a notification goes away: PERMANENT stays until dismissed or killed, TEMPORAL dismisses
 * itself after a while.
 */
enum class DismissType {
    PERMANENT,
    TEMPORAL
}

/**
 * The same dismiss types as the in-call screens name them.
 */
typealias InCallNotificationDuration = DismissType
