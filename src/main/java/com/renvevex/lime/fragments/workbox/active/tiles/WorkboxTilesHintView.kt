/*
 * Builds its whole layout in code: a hint text stacked above a horizontal row of two equal-width
 * buttons, call and chat. Each button sends its click through a null-safe call to the listener set
 * with setListener. Taps before any listener is set do nothing.
 */
package com.renvevex.lime.fragments.workbox.active.tiles

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.renvevex.lime.R

/**
 * Hint shown on the contacts screens: calls and chats can be started from a workbox. A tap on
 * either tile goes to the WorkboxTilesHintListener, which opens the workboxes tab.
 */
class WorkboxTilesHintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface WorkboxTilesHintListener {
        fun onCallSelected()
        fun onChatSelected()
    }

    private var listener: WorkboxTilesHintListener? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(TextView(context).apply { setText(R.string.workbox_tiles_hint_text) })
        // Inside this row, each button gets width 0 and weight 1. This splits the row evenly
        // between the two buttons, however long their labels are.
        val tiles = LinearLayout(context).apply { orientation = HORIZONTAL }
        tiles.addView(Button(context).apply {
            setText(R.string.workbox_tile_call)
            setOnClickListener { listener?.onCallSelected() }
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        tiles.addView(Button(context).apply {
            setText(R.string.workbox_tile_chat)
            setOnClickListener { listener?.onChatSelected() }
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(tiles, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Takes a non-null listener, so a listener can be replaced but never cleared.
     */
    fun setListener(listener: WorkboxTilesHintListener) {
        this.listener = listener
    }
}
