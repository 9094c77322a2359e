package com.renvevex.lime.hlsdk.views.incallnotification

/**
 * A notification with a progress bar, as the notification manager names it: a new progress value
 * reaches the notification as its new state.
 */
interface ProgressNotification : InCallNotificationListener {
    fun updateProgress(progress: Int) = onStateChanged(progress)
}
