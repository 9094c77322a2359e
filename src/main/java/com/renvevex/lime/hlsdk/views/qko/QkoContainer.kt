/*
 * A layout that passes qko additions, refreshes and touch events to a QkoSelectController, each
 * with a rect covering the view's current size. Touches go to the controller only while
 * qkoPointerSelected is true, and clearing that flag dismisses the selection.
 */
package com.renvevex.lime.hlsdk.views.qko

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.renvevex.lime.hlsdk.controllers.qko.QkoSelectController

class QkoContainer(context: Context, attrs: AttributeSet?): ConstraintLayout(context, attrs) {

    val qkoController = QkoSelectController(this)

    /**
     * Rebuilt on every read, so a 720x1280 view gives Rect(0, 0, 720, 1280) at its current size.
     */
    private val screenRect: Rect
      get() =  Rect(0, 0, width, height)


    fun addQko(uid: String) {
        qkoController.onQkoAdded(uid, screenRect)
    }
    var qkoPointerSelected = false
        set(value) {
            field = value
            if (!value) {
                qkoController.dismissQkoSelection()
            }
        }

    fun refreshQko() {
        qkoController.updateQko(screenRect)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (qkoPointerSelected) {
            qkoController.onTouchEvent(event, screenRect)
        } else {
            super.onTouchEvent(event)
        }
    }
}
