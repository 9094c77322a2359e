/*
 * Displays audio messages without any image: its empty URL makes the media base class always show
 * the audio placeholder icon.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder

import android.view.View
import com.renvevex.lime.R
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage

class AudioMessageViewHolder(view: View) : MediaMessageViewHolder(view) {

    override fun getImageUrl(message: BaseWorkboxChatMessage): String {
        return ""
    }

    override fun getEmptyPlaceholderId(): Int {
        return R.drawable.ic_audio_invert
    }
}
