/*
 * Pages carry only their position, stored in the container's tag when bound, so other code can
 * find a page and place a participant's view in it. Changing the participant count rebuilds every
 * page, but only when the count actually differs.
 */
package com.renvevex.lime.hlsdk.views

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * The face-to-face pager's pages: one page per call participant. Each page is an empty container
 * the participant's view is placed in.
 */
class InCallViewAdapter : RecyclerView.Adapter<InCallViewAdapter.PageHolder>() {

    private var participantCount = 0

    class PageHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container)

    fun setParticipantCount(count: Int) {
        if (count != participantCount) {
            participantCount = count
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = participantCount

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val container = FrameLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        return PageHolder(container)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        // A recycled container gets its new position here, so the tag always matches the page it
        // is currently showing.
        holder.container.tag = position
    }
}
