package com.renvevex.lime.fragments.workbox.active.tiles

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import com.renvevex.lime.R

/**
 * Row of tiles above the active workboxes: start a video call, start a chat or send knowledge,
 * each through a new workbox. The choice goes to the OptionListener.
 */
class WorkboxInviteTilesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OptionListener {
        fun onCallSelected()
        fun onChatSelected()
        fun onKnowledgeSelected()
    }

    private var listener: OptionListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addTile(R.string.workbox_tile_call) { listener?.onCallSelected() }
        addTile(R.string.workbox_tile_chat) { listener?.onChatSelected() }
        addTile(R.string.workbox_tile_knowledge) { listener?.onKnowledgeSelected() }
    }

    fun setListener(listener: OptionListener?) {
        this.listener = listener
    }

    private fun addTile(textRes: Int, onClick: () -> Unit) {
        addView(Button(context).apply {
            id = generateViewId()
            setText(textRes)
            setOnClickListener { onClick() }
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
