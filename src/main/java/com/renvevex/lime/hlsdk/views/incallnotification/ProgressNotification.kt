package com.renvevex.lime.hlsdk.views.incallnotification

/**
 * A notification with a progress bar, as the notification manager names it.
 */
typealias ProgressNotification = ProgressInCallNotification
