/*
 * Shows a list of title and value string pairs in a RecyclerView, one inflated row per pair, with
 * the first string in the title view and the second in the value view. The constructor's list is
 * submitted once at creation, and DiffUtil compares any later submission using whole-pair
 * equality.
 */
package com.renvevex.lime.fragments.workbox.details.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.renvevex.lime.R
import kotlin.Pair

class DetailsInfoAdapter(info: List<Pair<String, String>>) :
    ListAdapter<Pair<String, String>, DetailsInfoAdapter.DetailsInfoViewHolder>(DetailPairDiffCallback) {

    /**
     * The adapter starts with the constructor's list, so callers need no separate submit; any
     * later changes still go through submitList.
     */
    init {
        submitList(info)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailsInfoViewHolder {
        return DetailsInfoViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_details_info, parent, false)
        )
    }

    override fun onBindViewHolder(holder: DetailsInfoViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    inner class DetailsInfoViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The views are looked up once per holder, so bind only sets text when a recycled row is
         * reused.
         */
        private val title = view.findViewById<TextView>(R.id.title)
        private val value = view.findViewById<TextView>(R.id.value)

        fun bind(info: Pair<String, String>) {
            title.text = info.first
            value.text = info.second
        }
    }

    object DetailPairDiffCallback : DiffUtil.ItemCallback<Pair<String, String>>() {
        /**
         * Whole-pair equality means a changed value counts as a new item: ("Status","Open") to
         * ("Status","Closed") becomes a removal plus an insertion rather than an in-place rebind.
         */
        override fun areItemsTheSame(oldItem: Pair<String, String>, newItem: Pair<String, String>): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: Pair<String, String>, newItem: Pair<String, String>): Boolean {
            // This is reached only for pairs already equal above, so it always returns true.
            return oldItem.first == newItem.first && oldItem.second == newItem.second
        }
    }
}
