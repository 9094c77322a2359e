/*
 * A compound view that shows a back-to-live label and then collapses it. When setVisibility moves
 * the view into VISIBLE, the label is reset to wrap_content width and a collapse is posted to the
 * main looper after HIDE_DELAY_MILLIS. The collapse animates the label's layout width from its
 * current pixel width to 0 over one second. hide() collapses the label at once, without animation.
 */
package com.renvevex.lime.hlsdk.views

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import com.renvevex.lime.hlsdk.R
import java.util.concurrent.TimeUnit

/**
 * A button to return to live video.
 * When it becomes visible, its label is shown and then collapsed
 * by an animation after 3 seconds.
 **/
class BackToLiveVideoButton : LinearLayout {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.back_to_live_video_button, this)
    }

    private fun getLabel() = findViewById<View>(R.id.back_to_live_video_label)

    fun scheduleHide() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            animateCollapse(this)
        }, HIDE_DELAY_MILLIS)
    }

    fun hide() {
        this.setLabelWidth(0)
    }

    override fun setVisibility(visibility: Int) {
        // Only a change from a non-visible state to VISIBLE counts, so repeated VISIBLE calls do
        // not schedule extra collapses.
        val isShowing = (this.visibility != VISIBLE && visibility == VISIBLE)
        if (isShowing) {
            setLabelWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
            scheduleHide()
        }
        // The label width is reset before the view is shown, so the label appears at its full
        // width.
        super.setVisibility(visibility)
    }

    fun setLabelWidth(width: Int) {
        with(getLabel()) {
            layoutParams.width = width
            requestLayout()
        }
    }

    companion object {
        const val HIDE_DELAY_MILLIS = 3000L

        private fun animateCollapse(view: BackToLiveVideoButton) {
            // Starts from the measured width, so a 120 px label decelerates to 0 over 1000 ms.
            val animator = ValueAnimator.ofInt(view.getLabel().width, 0)
            animator.duration = TimeUnit.SECONDS.toMillis(1)
            animator.interpolator = DecelerateInterpolator()
            animator.addUpdateListener { animation ->
                onCollapseAnimationUpdate(view, animation)
            }
            animator.start()
        }

        private fun onCollapseAnimationUpdate(
            view: BackToLiveVideoButton,
            animation: ValueAnimator
        ) {
            // ofInt produces Int values, so the cast holds; each frame sets the width and requests
            // a new layout.
            val value = animation.animatedValue as Int
            view.setLabelWidth(value)
        }
    }
}
