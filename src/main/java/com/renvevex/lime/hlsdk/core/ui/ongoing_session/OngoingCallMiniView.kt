package com.renvevex.lime.hlsdk.core.ui.ongoing_session

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Bar that shows the running call while it is minimized: the call's mini view, its title and an
 * end-call button. Touching the bar brings the call back; it is hidden while no call is minimized.
 */
class OngoingCallMiniView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val miniViewContainer = FrameLayout(context)
    private val titleView = TextView(context)
    private val endCallButton = ImageButton(context)
    private var listener: OngoingCallListener? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(miniViewContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        endCallButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
        endCallButton.contentDescription = context.getString(android.R.string.cancel)
        addView(endCallButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener { listener?.onMaximizeCall() }
        endCallButton.setOnClickListener { listener?.onEndCall() }
        visibility = View.GONE
    }

    fun setOngoingCallListener(listener: OngoingCallListener?) {
        this.listener = listener
    }

    /**
     * Shows the given mini view and title; null hides the bar. The mini view moves here from the
     * screen that showed it before.
     */
    fun setCallInfo(miniView: View?, callTitle: String?) {
        miniViewContainer.removeAllViews()
        if (miniView == null) {
            titleView.text = null
            visibility = View.GONE
            return
        }
        (miniView.parent as? ViewGroup)?.removeView(miniView)
        miniViewContainer.addView(miniView)
        titleView.text = callTitle
        visibility = View.VISIBLE
    }
}
