/*
 * Immutable, value-compared description of an in-call notification. Only the string resource id is
 * required, and the colour type, dismiss behaviour, kill event and message text fall back to INFO,
 * TEMPORAL, NONE and a default message.
 */
package com.renvevex.lime.hlsdk.controllers

import com.renvevex.lime.hlsdk.views.incallnotification.DismissType
import com.renvevex.lime.hlsdk.views.incallnotification.NotificationKillEvent
import com.renvevex.lime.hlsdk.views.incallnotification.NotificationType

data class NotificationEvent(
    val resourceId : Int,
    val notificationColorType : NotificationType = NotificationType.INFO,
    val notificationDismissType : DismissType = DismissType.TEMPORAL,
    val notificationKillEvent : NotificationKillEvent = NotificationKillEvent.NONE,
    val messageString : String = "") {

}
