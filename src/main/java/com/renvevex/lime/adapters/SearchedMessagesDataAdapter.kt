/*
 * Shows message search results in a RecyclerView through ListAdapter, which diffs each submitted
 * list on a background thread. Each row inflates chat_recent_item. Its holder fills in the group
 * name, a preview of the message, the time and an avatar, and sends a tap to the item's onSelected
 * callback. The diff callback matches items by id and reports a change when == is false, so only
 * changed rows are bound again.
 */
package com.renvevex.lime.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.renvevex.lime.R
import com.renvevex.lime.hlsdk.misc.PictureManager
import com.renvevex.lime.viewmodels.SearchedMessageUi

class SearchedMessagesDataAdapter : ListAdapter<SearchedMessageUi, SearchedMessagesDataAdapter.SearchedMessageViewHolder>(
    SearchedMessageDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchedMessageViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.chat_recent_item, parent, false)
        return SearchedMessageViewHolder(view)
    }
    override fun onBindViewHolder(holder: SearchedMessageViewHolder, position: Int) {
        val searchedMessageUi = getItem(position)
        holder.bind(searchedMessageUi)
    }

     /**
      * Items with the same id are treated as the same row; == then decides whether that row must
      * be rebound.
      */
     object SearchedMessageDiffCallback : DiffUtil.ItemCallback<SearchedMessageUi>() {
        override fun areItemsTheSame(oldItem: SearchedMessageUi, newItem: SearchedMessageUi): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: SearchedMessageUi, newItem: SearchedMessageUi): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Keeps the item it was last bound to, so a tap runs the callback of the row's current item
     * even after the view has been recycled.
     */
    class SearchedMessageViewHolder(val view : View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private var searchedMessageUi : SearchedMessageUi? = null
        fun bind(searchedMessageUi: SearchedMessageUi) {
            this.searchedMessageUi = searchedMessageUi
            val contactName = view.findViewById<TextView>(R.id.contactName)
            contactName.text = searchedMessageUi.groupName
            val message = view.findViewById<TextView>(R.id.extended_info_1)
            // In group conversations the preview puts the sender first, as "sender: text";
            // one-to-one messages show only the text.
            if(searchedMessageUi.isOneToOneMessage)
                message.text = searchedMessageUi.message
            else
                message.text = searchedMessageUi.senderName+": "+searchedMessageUi.message
            val time = view.findViewById<TextView>(R.id.recent_chat_time)
            time.text = searchedMessageUi.time
            val avatar = view.findViewById<FrameLayout>(R.id.contact_avatarImage)
            // Uses the first entry of otherUsers as the avatar, so the list must not be empty. The
            // last argument is true when there is more than one other user.
            PictureManager.getInstance()
                .loadAvatarIntoInCallView(
                    view.context,
                    avatar,
                    searchedMessageUi.otherUsers[0],
                    searchedMessageUi.otherUsers.size>1
                )
            // The holder itself is the listener, so setting it again on each bind replaces it with
            // the same object.
            view.setOnClickListener(this)
        }
        override fun onClick(v: View?) {
            searchedMessageUi?.onSelected?.invoke()
        }
    }

}
