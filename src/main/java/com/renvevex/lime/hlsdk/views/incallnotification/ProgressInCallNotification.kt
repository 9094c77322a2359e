/*
 * Builds an in-call notification that shows a message over a background colored by its category,
 * plus a percent label and, for photo or document transmission, a progress bar. onStateChanged
 * moves the bar to the reported percent. At 100 it animates the bar instead, and
 * ProgressEndListener writes the label once that animation ends. Touch handling shares dragOffsetX
 * and flinging with the base class, so a drag moves the view and a fling lets the base class
 * animate it off and dismiss it.
 */
package com.renvevex.lime.hlsdk.views.incallnotification

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.text.Html
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.InCallNotificationManager
import timber.log.Timber

/**
 * An InCallNotification that has a message and shows a progress percentage
 */
class ProgressInCallNotification @JvmOverloads constructor(
    parentView: ViewGroup,
    message: String,
    category: NotificationType = NotificationType.INFO,
    notificationKillEvent: NotificationKillEvent = NotificationKillEvent.NONE,
    notificationManager: InCallNotificationManager
) : InCallNotification(parentView, message, category, notificationKillEvent, notificationManager),
    ProgressNotification {

    /**
     * Stays null unless the kill event is TRANSMITTING_PHOTO_OR_DOCUMENT, and while it is null
     * onStateChanged changes nothing.
     */
    private var progressBar: ProgressBar? = null
    private var percentText: TextView? = null
    override fun createView(): View {
        val viewInflater = parentView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null root; only the inner notification_view is returned, and that
        // becomes the notification's view.
        val view = viewInflater.inflate(R.layout.in_call_notification_progress, null)

        val notificationView = view.findViewById<View>(R.id.notification_view)
        // The detector must exist before the first touch, because the touch listener below
        // forwards every event to it and a fling is detected there.
        gestureDetector = GestureDetector(parentView.context, this)
        val text = view.findViewById<TextView>(R.id.message_text)
        percentText = view.findViewById(R.id.percent_text)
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
        text.id = View.generateViewId()
        notificationView.setOnClickListener {
            // Clicks are consumed but ignored
        }
        // Handle the touch to allow animations
        notificationView.setOnTouchListener { view, event ->
            gestureDetector.onTouchEvent(event)
            // On down, the offset keeps the finger's position relative to the view: x 0 and rawX
            // 300 give -300, so a move to rawX 350 sets translationX to 50.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    dragOffsetX = view.x - event.rawX
                }
                MotionEvent.ACTION_MOVE -> {
                    view.translationX = event.rawX + dragOffsetX
                }
                // On release the view snaps back to x 0, unless a fling is already carrying it
                // away.
                MotionEvent.ACTION_UP -> {
                    if (!flinging) {
                        view.x = 0f
                    }
                }
            }
            // Returning true claims the gesture, so the later MOVE and UP events keep arriving
            // here.
            true
        }
        if (notificationKillEvent == NotificationKillEvent.TRANSMITTING_PHOTO_OR_DOCUMENT) {
            progressBar = view.findViewById(R.id.notification_progress_bar)
        }
        return notificationView
    }

    /**
     * The state is read as a percent. Below 100 the bar is set at once and the label shows the
     * bar's own progress value, so it follows whatever the bar stores.
     */
    override fun onStateChanged(state: Int) {
        val bar = progressBar
        val text = percentText
        Timber.d("ANDRSDK-839 start update %s", state)
        if (bar != null) {
            if (state != 100) {
                bar.setProgress(state)
                if (text != null) {
                    text.text = bar.progress.toString().plus("%")
                }
            } else {
                // With a single value the animator runs from the bar's current progress up to the
                // given state over 300 ms, and the label is updated only when the animation ends.
                ObjectAnimator.ofInt(bar, "progress", state).apply {
                    duration = 300
                    this.addListener(ProgressEndListener(state, text, bar))
                    start()
                }
            }
        }

    }

    /**
     * Writes the final percent label once the completion animation ends; the other callbacks do
     * nothing.
     */
    class ProgressEndListener(private val state: Int, private val textView: TextView?, private val progressBar: ProgressBar) :
        Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            Timber.d("ANDRSDK-839 updated to %s", state)

            if (textView != null) {
                textView.text = progressBar.progress.toString().plus("%")
            }
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
        }

    }
}
