/*
 * Shows workboxes through ListAdapter. It keeps the full, unfiltered list in allWorkboxes, so a
 * search can narrow the rows without losing any. updateData replaces that list and submits the
 * matching part at once. getFilter offers the same matching through the Android Filter API: it
 * computes in performFiltering and submits in publishResults. Row clicks and long clicks go to
 * OnWorkboxClickListener. WorkboxDiffCallback matches rows by id, so a changed workbox updates in
 * place.
 */
package com.renvevex.lime.fragments.workbox.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.renvevex.lime.R
import com.renvevex.lime.misc.ext.getIdAsTitle
import com.renvevex.lime.misc.ext.participantsTitle
import com.renvevex.lime.workbox.Workbox

/**
 * Workbox rows: title (or the id when there is none), the other members and the unread count.
 * The filter keeps the workboxes whose title, id or member names contain the search text.
 */
class WorkboxesAdapter(
    private val listener: OnWorkboxClickListener
) : ListAdapter<Workbox, WorkboxesAdapter.WorkboxViewHolder>(WorkboxDiffCallback), Filterable {

    interface OnWorkboxClickListener {
        fun onWorkboxClicked(workbox: Workbox)
        fun onWorkboxLongClicked(workbox: Workbox)
    }

    /**
     * Both filtering paths read this list. Only updateData replaces it, so getFilter always works
     * on the list from the last updateData call.
     */
    private var allWorkboxes: List<Workbox> = emptyList()

    /**
     * Keeps the whole list and shows the part that matches filterKey; commitCallback runs once
     * the shown list is in place.
     */
    fun updateData(workboxes: List<Workbox>, filterKey: String?, commitCallback: () -> Unit) {
        allWorkboxes = workboxes
        submitList(filterWorkboxes(filterKey), commitCallback)
    }

    private fun filterWorkboxes(filterKey: String?): List<Workbox> {
        // A null, empty or whitespace-only key shows every workbox.
        if (filterKey.isNullOrBlank()) return allWorkboxes
        // The key is trimmed. Title and member names match case-insensitively. The id matches as a
        // substring of its decimal form: key "12" matches ids 12, 112 and 1203.
        val key = filterKey.trim()
        return allWorkboxes.filter { workbox ->
            workbox.title.orEmpty().contains(key, true) ||
                workbox.id.toString().contains(key) ||
                workbox.participants.any { it.name.contains(key, true) } ||
                workbox.guests.any { it.name.contains(key, true) }
        }
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults =
            FilterResults().apply {
                val filtered = filterWorkboxes(constraint?.toString())
                values = filtered
                count = filtered.size
            }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A null result, or values that are not a list, falls back to the full list.
            submitList(results?.values as? List<Workbox> ?: allWorkboxes)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkboxViewHolder =
        WorkboxViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_workbox, parent, false))

    override fun onBindViewHolder(holder: WorkboxViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class WorkboxViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.workbox_title)
        private val members: TextView = view.findViewById(R.id.workbox_members)
        private val unreadCount: TextView = view.findViewById(R.id.workbox_unread_count)

        fun bind(workbox: Workbox) {
            val context = itemView.context
            // An empty title is treated like null and falls back to getIdAsTitle.
            title.text = workbox.title?.takeIf { it.isNotEmpty() } ?: workbox.getIdAsTitle(context)
            members.text = workbox.participantsTitle
            unreadCount.text = workbox.unreadMessageCount.toString()
            // The text is always set, but the badge shows only for counts above zero.
            unreadCount.visibility = if (workbox.unreadMessageCount > 0) View.VISIBLE else View.GONE
            itemView.setOnClickListener { listener.onWorkboxClicked(workbox) }
            itemView.setOnLongClickListener {
                listener.onWorkboxLongClicked(workbox)
                // Returning true consumes the long press, so no plain click fires when the finger
                // lifts.
                true
            }
        }
    }

    private object WorkboxDiffCallback : DiffUtil.ItemCallback<Workbox>() {
        override fun areItemsTheSame(oldItem: Workbox, newItem: Workbox) = oldItem.id == newItem.id

        /**
         * Compares contents with Workbox.equals; any difference that equals sees makes the row
         * rebind.
         */
        override fun areContentsTheSame(oldItem: Workbox, newItem: Workbox) = oldItem == newItem
    }
}
