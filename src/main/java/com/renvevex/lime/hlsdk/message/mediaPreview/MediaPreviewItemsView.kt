/*
 * A full-screen overlay that pages through media items, with previous, next and close buttons.
 * showItems gives the list to a pager adapter created on first use, jumps to the requested page
 * without animation, sets which arrows show, and then shows the view. dismiss empties the adapter
 * and hides the view. Arrow visibility is recomputed on every page selection, so swipes and button
 * taps both keep it correct.
 */
package com.renvevex.lime.hlsdk.message.mediaPreview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.message.mediaPreview.fragments.MediaPreviewPagerAdapter
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.hlsdk.misc.extensions.show

class MediaPreviewItemsView(context: Context, attrs: AttributeSet?): FrameLayout(context, attrs) {
    private var adapter: MediaPreviewPagerAdapter? = null

    private val previewPager: ViewPager2
    private val buttonPrevious: View
    private val buttonNext: View

    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        inflate(context, R.layout.media_preview_items_view, this)

        previewPager = findViewById(R.id.media_preview_pager)
        buttonPrevious = findViewById(R.id.button_previous)
        buttonNext = findViewById(R.id.button_next)

        // Swipes do not pass through the button listeners, so the arrows are refreshed from this
        // callback.
        previewPager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
               handleNavigationButtons()
            }
        })

        buttonPrevious.setOnClickListener {
            previewPager.currentItem = previewPager.currentItem - 1
        }
        buttonNext.setOnClickListener {
            previewPager.currentItem = previewPager.currentItem + 1
        }

        val buttonClose = findViewById<View>(R.id.button_close)
        buttonClose.setOnClickListener {
            dismiss()
        }
    }

    private fun handleNavigationButtons() {
        val currentPosition = previewPager.currentItem
        val maxItemCount = adapter?.itemCount ?: 0

        // With 3 items at position 2, previous shows and next hides because 2 < 2 is false; with
        // no adapter the count is 0, so next hides.
        buttonPrevious.visibility = if (currentPosition > 0) VISIBLE else GONE
        buttonNext.visibility = if (currentPosition < maxItemCount - 1) VISIBLE else GONE
    }

    fun dismiss() {
        adapter?.items = emptyList()
        hide()
    }

    fun showItems(fragment: Fragment, items: List<MediaPreviewItem>, position: Int = 0) {
        // The adapter is bound to the first fragment passed in; later calls reuse it even if they
        // pass a different fragment.
        if (adapter == null) adapter = MediaPreviewPagerAdapter(fragment)
        adapter?.items = items
        previewPager.adapter = adapter

        previewPager.setCurrentItem(position, false)
        // Called directly as well, because selecting the page that is already current may not
        // raise onPageSelected.
        handleNavigationButtons()
        show()
    }
}
