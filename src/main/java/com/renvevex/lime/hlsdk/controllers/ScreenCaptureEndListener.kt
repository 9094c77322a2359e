package com.renvevex.lime.hlsdk.controllers

import android.view.View
import com.renvevex.lime.hlsdk.misc.ViewAnimations
import com.renvevex.lime.hlsdk.misc.ViewAnimations.ViewAnimationListener

/**
 * A listener class that's called with onAnimationEnd or onAnimationCancel. In either case, this
 * class runs the final fade-out animation on the view.
 * @param endCallback the listener passed on to the fade-out
 */
class ScreenCaptureEndListener(private val endCallback: ViewAnimationListener): ViewAnimationListener {
    /**
     * Cancel and end both run the same fade-out, so endCallback is reached whichever way the first
     * animation stops.
     */
    override fun onAnimationCancel(view: View) {
        ViewAnimations.fadeOut(view, 0, 100, endCallback)
    }

    override fun onAnimationEnd(view: View) {
        ViewAnimations.fadeOut(view, 0, 100, endCallback)
    }
}
