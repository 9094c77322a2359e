/*
 * Supplies exactly one row: a WorkboxInviteTilesView created in code at the full width of the
 * list. The constructor's listener is attached to that view on every bind.
 */
package com.renvevex.lime.fragments.workbox.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.renvevex.lime.fragments.workbox.active.tiles.WorkboxInviteTilesView

/**
 * The single header row of the active workboxes list: the invite tiles, whose choices go to the
 * listener.
 */
class WorkboxHeaderAdapter(
    private val listener: WorkboxInviteTilesView.OptionListener
) : RecyclerView.Adapter<WorkboxHeaderAdapter.HeaderViewHolder>() {

    class HeaderViewHolder(val tilesView: WorkboxInviteTilesView) : RecyclerView.ViewHolder(tilesView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder =
        HeaderViewHolder(WorkboxInviteTilesView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        })

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        // The listener is set on bind, not on creation. It is the same listener every time, so
        // rebinding a recycled holder changes nothing.
        holder.tilesView.setListener(listener)
    }

    /**
     * Always one item, so position is always 0 and viewType is never checked.
     */
    override fun getItemCount(): Int = 1
}
