/*
 * Tells DiffUtil how to compare chat list items: identity comes from id, and whether content is
 * equal depends on the item type.
 */
package com.renvevex.lime.hlsdk.message

import androidx.recyclerview.widget.DiffUtil

class BaseChatMessageDiffCallback : DiffUtil.ItemCallback<ChatMessageItem>() {

    override fun areContentsTheSame(oldItem: ChatMessageItem, newItem: ChatMessageItem): Boolean {
        // Pairs of any other types count as unchanged unless a check below says otherwise. Two
        // ChatMessageUi items are compared with equals, and file search results are compared by
        // search term and found files.
        var itemContentSame = true
        if (oldItem is ChatMessageUi && newItem is ChatMessageUi) {
            itemContentSame = oldItem == newItem
        }

        if (oldItem is FileSearchResultMessageUi && newItem is FileSearchResultMessageUi) {
            if (oldItem.searchResult.searchTerm != newItem.searchResult.searchTerm) {
                itemContentSame = false
            }
            if (oldItem.searchResult.foundFiles != newItem.searchResult.foundFiles) {
                itemContentSame = false
            }
        }
        return itemContentSame
    }

    override fun areItemsTheSame(oldItem: ChatMessageItem, newItem: ChatMessageItem): Boolean {
        return oldItem.id == newItem.id
    }
}
