package com.renvevex.lime.hlsdk.views.incallnotification

import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FlingAnimation
import com.renvevex.lime.hlsdk.controllers.InCallNotificationManager
import timber.log.Timber

/**
 * A custom in call notification shown inside its parent view
 *
 */
abstract class InCallNotification @JvmOverloads constructor(
    val parentView: ViewGroup,
    val message: String,
    val category: NotificationType = NotificationType.INFO,
    val notificationKillEvent: NotificationKillEvent = NotificationKillEvent.NONE,
    val notificationManager: InCallNotificationManager
) : GestureDetector.OnGestureListener {
    /**
     * Offset between the view's x and the finger's raw x, captured on ACTION_DOWN so that dragging
     * keeps the grab point under the finger.
     */
    var dragOffsetX = 0f
    /**
     * Set once a fling starts. The subclasses' ACTION_UP handlers then skip the snap back so it
     * does not fight the fling animation.
     */
    var flinging = false

    // Lazy load the view; the notification manager reads it through viewLazy
    val viewLazy: Lazy<View> = lazy {
        createView()
    }
    val view: View by viewLazy

    /**
     * Inflate the notification view based on notification type
     */
    abstract fun createView(): View

    /**
     * Subclasses assign this inside createView, so it is only usable after the view has been
     * created.
     */
    lateinit var gestureDetector: GestureDetector

    /**
     * Handle the event by dismissing notification if it matches the kill event
     */
    fun dismissOnKillEvent(killEvent: NotificationKillEvent) {
        // Dismisses only on an exact match with this notification's kill event.
        if (killEvent == notificationKillEvent) {
            notificationManager.dismissNotification(this)
        }
    }

    override fun onShowPress(e: MotionEvent) {
        Timber.d("onShowPress")
    }

    override fun onLongPress(e: MotionEvent) {
        Timber.d("onLongPress")
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        Timber.d("onScroll")
        return true
    }

    override fun onDown(e: MotionEvent): Boolean {
        Timber.d("onDown")
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        Timber.d("onSingleTapUp")
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        flinging = true
        // Use a dynamic animation to fling the view in the same direction on which it was swiped
        val xAnim = FlingAnimation(view, DynamicAnimation.TRANSLATION_X).apply {
            // Only the sign of velocityX is used. The start speed is a fixed 7500 px/s and
            // friction is low, so every fling carries the view far along x.
            setStartVelocity(if (velocityX < 0) -7500f else 7500f)
            friction = 0.1f
        }
        xAnim.start()
        // Let the animation finish before dismissing
        Handler(parentView.context.mainLooper).postDelayed({ notificationManager.dismissNotification(this) }, 500)
        return true
    }
}
