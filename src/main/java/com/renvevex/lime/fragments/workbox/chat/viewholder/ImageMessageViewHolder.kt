/*
 * Displays image messages by returning the message's local URI when it is non-empty, and otherwise
 * its remote URL. The cast requires a MediaWorkboxChatMessage, and an empty result makes the base
 * class show the photo placeholder.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder

import android.view.View
import com.renvevex.lime.R
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.MediaWorkboxChatMessage

class ImageMessageViewHolder(view: View) : MediaMessageViewHolder(view) {

    override fun getImageUrl(message: BaseWorkboxChatMessage): String {
        val mediaMessage = message as MediaWorkboxChatMessage
        val localUri = mediaMessage.localUri
        return if (localUri.isNullOrEmpty()) {
            mediaMessage.url
        } else {
            localUri
        }
    }

    override fun getEmptyPlaceholderId(): Int {
        return R.drawable.photo_placeholder
    }
}
