/*
 * Video message row built on the placeholder holder. It supplies a videocam drawable as the empty
 * placeholder and, after the base bind, shows the action icon only when the content view is
 * visible.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder

import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi

class VideoMessageViewHolder(view: View) : PlaceholderMessageViewHolder(view) {
	@DrawableRes
	override fun getEmptyPlaceholderId(): Int {
		return R.drawable.ic_baseline_videocam_24_color_normal
	}

	override fun bind(messageUi: WorkboxChatMessageUi) {
		super.bind(messageUi)
		// Must run after super.bind so it reads the content visibility as the base bind left it.
		messageActionIcon.isVisible = messageContent.isVisible
	}
}
