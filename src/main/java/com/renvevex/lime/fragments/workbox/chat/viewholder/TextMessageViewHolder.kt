/*
 * Binds a text chat message. The base class first fills the shared sender, status and error views.
 * The content is then rendered as Markdown with URLs turned into links. Finally the text is greyed
 * out while the message is being edited or has not been sent.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder

import android.view.View
import android.widget.TextView
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.Status
import io.noties.markwon.Markwon
import io.noties.markwon.linkify.LinkifyPlugin

class TextMessageViewHolder(view: View) : UserMessageViewHolder(view) {
	private val messageContent: TextView = view.findViewById<TextView>(R.id.message_content)

	/**
	 * Built once per holder and reused on every bind, so recycling a row does not rebuild the
	 * Markdown pipeline.
	 */
	private val markwon: Markwon = Markwon.builder(view.context)
		.usePlugin(LinkifyPlugin.create())
		.build()

	override fun bind(messageUi: WorkboxChatMessageUi) {
		super.bind(messageUi)
		// Runs after super.bind so the shared header and status views are already set when the
		// content is rendered.
		markwon.setMarkdown(messageContent, messageUi.message.content)
		setTextColor(messageUi)
	}

	private fun setTextColor(ui: WorkboxChatMessageUi) {
		// Editing wins over status. Any status other than the three listed keeps the enabled state
		// left by the previous bind of this holder.
		if (ui.isEditing) {
			messageContent.isEnabled = false
		} else when (ui.message.status) {
			Status.Unsent,
			Status.Failed,
				-> messageContent.isEnabled = false

			Status.SentSuccessfully -> messageContent.isEnabled = true
			else -> Unit
		}
	}
}
