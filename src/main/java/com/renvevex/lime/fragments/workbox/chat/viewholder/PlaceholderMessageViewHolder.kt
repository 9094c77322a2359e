/*
 * Supplies the preview image for media messages by preferring the local placeholder URI and
 * falling back to the placeholder URL, which may be null. Subclasses only pick the icon shown when
 * both are empty.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder

import android.view.View
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.MediaWorkboxChatMessage

abstract class PlaceholderMessageViewHolder(
        view: View,
) : MediaMessageViewHolder(view) {

    override fun getImageUrl(message: BaseWorkboxChatMessage): String? {
        val mediaMessage = message as MediaWorkboxChatMessage
        val localPlaceholderUri = mediaMessage.localPlaceholderUri
        return if (localPlaceholderUri.isNullOrEmpty()) {
            mediaMessage.placeholderUrl
        } else {
            localPlaceholderUri
        }
    }
}
