/*
 * Full-size frame that inflates the no-shared-content mini layout as its own child, so
 * constructing and adding it is enough to show that layout.
 */
package com.renvevex.lime.hlsdk.controllers.view

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.renvevex.lime.hlsdk.R

class NoContentSharedMiniView(context: Context) : FrameLayout(context) {
    init {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        View.inflate(context, R.layout.no_shared_content_mini_view, this)
    }
}
