package com.renvevex.lime.hlsdk.controllers

import android.os.Handler
import android.os.Looper
import android.widget.LinearLayout
import com.renvevex.lime.hlsdk.views.incallnotification.DismissType
import com.renvevex.lime.hlsdk.views.incallnotification.InCallNotification
import com.renvevex.lime.hlsdk.views.incallnotification.NotificationKillEvent
import com.renvevex.lime.hlsdk.views.incallnotification.NotificationType
import com.renvevex.lime.hlsdk.views.incallnotification.ProgressInCallNotification
import com.renvevex.lime.hlsdk.views.incallnotification.ProgressNotification
import com.renvevex.lime.hlsdk.views.incallnotification.SimpleInCallNotification

/**
 * A class that manages in call notifications. It is aware of two notification slots, top and bottom.
 * It can hold two notifications at once, one in each of the two slots.
 *
 * When a notification is showed (note: when a notification has DismissType TEMPORAL it will be dismissed at some point)
 * it will be managed by the InCallNotificationManager until it is removed.
 * An InCallNotificationManager is also aware of notification kill events: "onNotificationKillEvent()" passes
 * a kill event on to the shown notifications, so that a notification waiting for it can be dismissed.
 * Read "NotificationKillEvent" doc for more info.
 *
 * @param notificationLayout the layout the notifications are added to.
 * @param inCallNotificationListener a listener that is called when a permanent notification is showed and when the
 * top notification vanishes from the screen.
 * */
class InCallNotificationManager (private val notificationLayout: LinearLayout,
                                 private val inCallNotificationListener: InCallNotificationListener) {
    private var topNotification: InCallNotification? = null
    private var bottomNotification: InCallNotification? = null
    /**
     * Always set and cleared together with topNotification, so it describes whatever occupies the
     * top slot.
     */
    private var topNotificationDismissType : DismissType? = null

    /**
     * @return the next open slot in the notification manager following the next rules:
     * 1.- If dismissType is PERMANENT or there is no top notification, the next open slot is the top one (1)
     * 2.- Else, if there is no bottom notification, the next open slot is the bottom one (2)
     * 3.- If all cases before fail, there is no open slot (0)
     **/
    private fun getNextOpenSlot(dismissType : DismissType) : Int{
        // PERMANENT takes the top slot even when it is occupied; the caller clears both slots
        // first.
        return if (dismissType == DismissType.PERMANENT) {
            1
        } else if (topNotification == null) {
            1
        } else if (bottomNotification == null) {
            2
        } else {
            // 0 means both slots are full; the caller then replaces the bottom notification.
            0
        }
    }

    /**
     * Removes all notifications and clears all variables.
     * */
    private fun removeAllNotifications() {
        // This removes every child of the layout, not only the two tracked notifications.
        notificationLayout.removeAllViews()
        topNotification = null
        bottomNotification = null
        topNotificationDismissType = null
    }

    /**
     * Replace the bottom notification with the given newBottomNotification.
     * @param newBottomNotification the new bottom notification to be placed in its place.
     * @param notificationDismissType the dismiss type of the new notification.
     * */
    private fun replaceBottomNotification(newBottomNotification: InCallNotification, notificationDismissType: DismissType) {
        //If there is a notification. Dismiss it.
        bottomNotification?.let {
            dismissNotification(it)
        }
        bottomNotification = newBottomNotification
        showNotification(newBottomNotification, notificationDismissType)
    }

    /**
     * Shows the given notification.
     * @param inCallNotification the notification to show.
     * @param dismissType the dismiss type of the notification.
     * */
    private fun showNotification(inCallNotification: InCallNotification, dismissType: DismissType) {
        // Reading viewLazy.value creates the view on first access.
        notificationLayout.addView(inCallNotification.viewLazy.value)
        if (dismissType == DismissType.TEMPORAL) {
            // A notification moved to the bottom slot is shown again and gets a second 5000 ms
            // timer while the first is still pending; whichever fires first removes it.
            Handler(Looper.getMainLooper()).postDelayed({ dismissNotification(inCallNotification) }, 5000)
        }
    }

    /**
     * Changes the progress value of the progress bar shown in a progress notification if any.
     * See ProgressNotification for more information
     * @param progress the new progress value to be displayed
     * @param dismissLater if true, the progress InCallNotification will be dismissed in 3 seconds, false otherwise.
     * */
    fun changeProgressBar(progress: Int, dismissLater: Boolean) {
        topNotification?.let {topNotification ->
            if (topNotification !is ProgressNotification) {
                return
            } else {
                topNotification.updateProgress(progress)
                if (dismissLater) {
                    // After 3000 ms this removes that exact notification object, even if it has
                    // since left the top slot.
                    Handler(Looper.getMainLooper()).postDelayed({ dismissNotification(topNotification) }, 3000)
                }
            }
        }
    }

    /**
     * Dismisses (removes) the notification.
     * @param notification a notification to be dismissed.
     * */
    fun dismissNotification(notification: InCallNotification) {
        notificationLayout.removeView(notification.viewLazy.value)

        // onPermanentNotificationDismissed fires whenever the top notification goes, whether it
        // was TEMPORAL or PERMANENT.
        if (topNotification == notification) {
            topNotification = null
            topNotificationDismissType = null
            inCallNotificationListener.onPermanentNotificationDismissed()
        }

        if (bottomNotification == notification) {
            bottomNotification = null
        }
    }

    /**
     * This method is used to notify the In Call Notification that a kill event took place. Thus, if any
     * notification is waiting for this kill event to be dismissed, it will be Dismissed.
     * */
    public fun onNotificationKillEvent(notificationKillEvent: NotificationKillEvent) {
        // Both slots are read first, so the bottom call still targets the notification present
        // when the event arrived, even if the top one's dismissal changes the fields.
        val topNotification = topNotification
        val bottomNotification = bottomNotification

        topNotification?.dismissOnKillEvent(notificationKillEvent)
        bottomNotification?.dismissOnKillEvent(notificationKillEvent)
    }

    /**
     * Shows an InCallNotification to screen.
     * @param msgDesc The message description which will be showed.
     * @param notificationType The type of the InCallNotification that will be showed.
     * @param notificationDismissType The dismiss type of the notification. TEMPORAL will auto-dismiss after some time,
     * PERMANENT won't dismiss unless some other event happens, like a kill event or through the dismissNotification method.
     * @param notificationKillEvent The type of event that will dismiss the notification.
     * */
    @JvmOverloads
    fun showInCallNotification(msgDesc: CharSequence,
                               notificationType: NotificationType,
                               notificationDismissType: DismissType = DismissType.TEMPORAL,
                               notificationKillEvent: NotificationKillEvent = NotificationKillEvent.NONE) {

        // An identical progress message already on top makes this call return early, so the
        // listener is not notified again.
        val anInCallNotification = if (notificationKillEvent == NotificationKillEvent.TRANSMITTING_PHOTO_OR_DOCUMENT) {
            if (topNotification is ProgressInCallNotification) {
                if ((topNotification as ProgressInCallNotification).message == msgDesc) {
                    return
                }
            }
            ProgressInCallNotification(notificationLayout,
                msgDesc.toString(),
                notificationType,
                notificationKillEvent,
                this)
        } else {
            SimpleInCallNotification(notificationLayout,
                msgDesc.toString(),
                notificationType,
                notificationKillEvent,
                this)
        }

        when (getNextOpenSlot(notificationDismissType)) {
            1 -> { //Append notification to top slot
                //The slot where this notification will live. If this notification is PERMANENT and there are two notifications, we
                //will want to care about the notification at the top of the screen (or first one) to make it live somewhere.
                val originalTopNotification = topNotification
                // Captured before removeAllNotifications clears both slots.
                val originalTopNotificationDismissType = topNotificationDismissType

                if (notificationDismissType == DismissType.PERMANENT) {
                    //ATTENTION, Don't change the order of any of the next two statements, unless necessary. This will cause the bottom notification to be dismissed at the end.
                    removeAllNotifications()
                }

                topNotification = anInCallNotification
                topNotificationDismissType = notificationDismissType

                showNotification(anInCallNotification, notificationDismissType)

                if (notificationDismissType == DismissType.PERMANENT) {
                    //If the notification is permanent, and there is an original TEMPORAL top notification, move it to the bottom.
                    if (originalTopNotification != null && bottomNotification == null &&
                        originalTopNotificationDismissType == DismissType.TEMPORAL) {
                        // Only a TEMPORAL former top is moved down, and being shown again it gets
                        // a new 5000 ms timer; a PERMANENT former top is dropped.
                        replaceBottomNotification(originalTopNotification, originalTopNotificationDismissType)
                    }
                }
            }
            2 -> { //Append notification to bottom slot
                bottomNotification = anInCallNotification
                showNotification(anInCallNotification, notificationDismissType)
            }
            else -> { //No open slot. Replace bottom notification.
                    // Both slots are full here, so the new notification evicts the bottom one; a
                    // TEMPORAL notification never displaces the top.
                    replaceBottomNotification(anInCallNotification, notificationDismissType)
            }
        }

        // PERMANENT always lands in the top slot, so this fires for every PERMANENT notification
        // shown.
        if (notificationDismissType == DismissType.PERMANENT) {
            inCallNotificationListener.onPermanentNotificationShowed()
        }
    }
}
