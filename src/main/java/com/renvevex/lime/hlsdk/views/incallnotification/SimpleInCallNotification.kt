/*
 * Builds a message-only in-call notification whose background color follows its category. Dragging
 * moves the view sideways and releasing snaps it back. A fling is left to the base class's gesture
 * callbacks, which animate the view off and dismiss it.
 */
package com.renvevex.lime.hlsdk.views.incallnotification

import android.content.Context
import android.text.Html
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.InCallNotificationManager

class SimpleInCallNotification @JvmOverloads constructor(
    parentView: ViewGroup,
    message: String,
    category: NotificationType = NotificationType.INFO,
    notificationKillEvent: NotificationKillEvent = NotificationKillEvent.NONE,
    notificationManager: InCallNotificationManager
) : InCallNotification(parentView, message, category, notificationKillEvent, notificationManager) {
    override fun createView(): View {
        val viewInflater = parentView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null root; only the inner notification_view is returned, and that
        // becomes the notification's view.
        val view = viewInflater.inflate(R.layout.in_call_notification_simple, null)
        val notificationView = view.findViewById<View>(R.id.notification_view)
        // Must be set before any touch arrives, since the touch listener forwards every event to
        // this detector.
        gestureDetector = GestureDetector(parentView.context, this)
        val text = view.findViewById<TextView>(R.id.message_text)
        when(category) {
            NotificationType.INFO -> {
                notificationView.setBackgroundColor(ContextCompat.getColor(
                    parentView.context,
                    R.color.in_call_notification_info
                ))
            }
            NotificationType.PROMPT -> {
                notificationView.setBackgroundColor(ContextCompat.getColor(
                    parentView.context,
                    R.color.in_call_notification_prompt
                ))
            }
            NotificationType.ALERT -> {
                notificationView.setBackgroundColor(ContextCompat.getColor(
                    parentView.context,
                    R.color.in_call_notification_alert
                ))
            }
        }
        text.text = Html.fromHtml(message)
        // Gives the returned view an id generated at runtime, unique among generated ids, in place
        // of its layout id.
        notificationView.id = View.generateViewId()
        notificationView.setOnClickListener {
            // Clicks are consumed but ignored
        }
        // Handle the touch to allow animations
        notificationView.setOnTouchListener { view, event ->
            gestureDetector.onTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // The offset is the view's x minus the finger's raw x, e.g. 0 − 300 = −300, so
                    // a move to rawX 350 makes translationX 50.
                    dragOffsetX = view.x - event.rawX
                }
                MotionEvent.ACTION_MOVE -> {
                    view.translationX = event.rawX + dragOffsetX
                }
                MotionEvent.ACTION_UP -> {
                    // When the gesture ends without a fling, the view returns to x 0.
                    if (!flinging) {
                        view.x = 0f
                    }
                }
            }
            // Consumes every event so the drag keeps receiving MOVE and UP.
            true
        }
        return notificationView
    }
}
