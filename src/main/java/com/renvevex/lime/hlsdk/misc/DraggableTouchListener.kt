/*
 * Lets a user drag a view with one finger within its parent's area. A down touch records the
 * offset between finger and view and starts a drag. Moves reposition the view, clamped to the
 * parent's size, and up or cancel end the drag. Each step is reported to the optional
 * DragListener, and the clamp bounds are refreshed on every global layout of the parent.
 */
package com.renvevex.lime.hlsdk.misc

import android.annotation.SuppressLint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View

class DraggableTouchListener(private val view: View, private val listener: DragListener? = null) :
    View.OnTouchListener {

    private var dragging: Boolean = false
    private var offsetX: Float = 0f
    private var offsetY: Float = 0f
    /**
     * Read once at construction; if the view has no View parent then, the bounds stay zero-sized
     * and no layout listener is added.
     */
    private val parentView: View? = view.parent as? View
    private var bounds: RectF = RectF()

    init {
        updateBounds()
        parentView?.viewTreeObserver?.addOnGlobalLayoutListener {
            updateBounds()
        }
    }

    private fun updateBounds() {
        bounds.set(
            0f,
            0f,
            (parentView?.width ?: 0).toFloat(),
            (parentView?.height ?: 0).toFloat()
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Compares the raw action, so pointer-down and pointer-up events from extra fingers fall
        // to the else branch.
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (!dragging) {
                    startDrag(event)
                    return true
                }
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                if (dragging) {
                    moveView(event)
                    return true
                }
                return false
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    endDrag()
                    return true
                }
                return false
            }
            else -> false
        }
    }

    private fun moveView(event: MotionEvent) {
        // rawX is measured on the screen while view.x is relative to the parent, and the stored
        // offset bridges them. For example, view.x 100 touched at rawX 150 gives an offset of -50,
        // so rawX 300 puts the view at 250. coerceIn needs the view to be no larger than the
        // parent, or its range is empty.
        val newX = (event.rawX + offsetX)
            .coerceIn(bounds.left, bounds.right - view.width)
        val newY = (event.rawY + offsetY)
            .coerceIn(bounds.top, bounds.bottom - view.height)

        view.x = newX
        view.y = newY

        listener?.onDrag(view)
    }

    private fun startDrag(event: MotionEvent) {
        dragging = true
        // Captured once per drag, so the view keeps its position under the finger instead of
        // jumping its corner to the touch point.
        offsetX = view.x - event.rawX
        offsetY = view.y - event.rawY
        listener?.onDragStart(view)
    }

    private fun endDrag() {
        listener?.onDragEnd(view)
        dragging = false
    }

    interface DragListener {
        fun onDragStart(view: View)
        fun onDrag(view: View)
        fun onDragEnd(view: View)
    }
}
