/*
 * Shows workbox participants in a RecyclerView, one inflated row per participant showing only the
 * name. The constructor's list is submitted at creation, and DiffUtil matches rows by participant
 * id and rebinds them when the name changes.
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
import com.renvevex.lime.workbox.Participant

class DetailsMembersAdapter(info: List<Participant>) : ListAdapter<Participant, DetailsMembersAdapter.DetailsMemberViewHolder>(DetailPairDiffCallback) {

    init {
        submitList(info)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailsMemberViewHolder {
        return DetailsMemberViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_details_member, parent, false)
        )
    }

    override fun onBindViewHolder(holder: DetailsMemberViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    inner class DetailsMemberViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The holder field is called title, but it caches the row's name view.
         */
        private val title = view.findViewById<TextView>(R.id.name)

        fun bind(member: Participant) {
            title.text = member.name
        }
    }

    object DetailPairDiffCallback : DiffUtil.ItemCallback<Participant>() {
        override fun areItemsTheSame(oldItem: Participant, newItem: Participant): Boolean {
            // Identity is the id, so a participant keeps its row across updates even if other
            // fields change.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Participant, newItem: Participant): Boolean {
            // Only the name is compared: id 7 renamed from "A" to "B" is rebound in place, while
            // changes to fields other than name leave the row as it was.
            return oldItem.name == newItem.name
        }
    }
}
