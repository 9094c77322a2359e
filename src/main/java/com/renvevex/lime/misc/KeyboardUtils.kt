/*
 * Keeps a view visible inside its nearest enclosing ScrollView. It climbs the parent chain to find
 * that ScrollView and waits 200 ms. It then compares the on-screen visible rectangles and
 * smooth-scrolls when the view is not fully inside, or when top placement is forced.
 */
package com.renvevex.lime.misc

import android.graphics.Rect
import android.view.View
import android.widget.ScrollView

object KeyboardUtils {

    private const val KEYBOARD_ANIMATION_DELAY = 200L

    /**
     * Returns the closest ScrollView ancestor, or null when there is none up to the root.
     */
    private fun findParentScrollView(view: View): ScrollView? {
        var resultView: ScrollView? = null
        var parentView = view.parent
        while (parentView != null) {
            if (parentView is ScrollView) {
                resultView = parentView
                break
            } else {
                parentView = parentView.parent
            }
        }

        return resultView
    }

    @JvmOverloads
    fun makeSureViewIsVisible(view:View?, makseSureViewIsOnTop: Boolean = false) {
        if (view == null) {
            return
        }

        val parentScrollView = findParentScrollView(view)
        // Wait for the keyboard animation to finish before measuring visibility
        parentScrollView?.postDelayed({
            val viewRect = Rect()
            view.getGlobalVisibleRect(viewRect)

            val scrollViewRect = Rect()
            parentScrollView.getGlobalVisibleRect(scrollViewRect)

            if (makseSureViewIsOnTop || (!scrollViewRect.contains(viewRect))) {
                // The target is view.top minus the view's height, so top 500 and height 40 scroll
                // to 460.
                parentScrollView.smoothScrollTo(0, view.top - view.height)
            }
        }, KEYBOARD_ANIMATION_DELAY)
    }
}
