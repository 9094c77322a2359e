/*
 * Binds a procedure step answered by a selection. After the base bind it shows the step name,
 * caption and the selected text.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder.procedure

import android.view.View
import android.widget.TextView
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.fragments.workbox.chat.viewholder.UserMessageViewHolder
import com.renvevex.lime.workboxmessages.data.entity.TextWorkboxChatMessage

class ProcedureActionSelectMessageViewHolder(view: View) : UserMessageViewHolder(view) {
	private val stepActionNumber: TextView = view.findViewById<TextView>(R.id.step_action_number)
	private val text: TextView = view.findViewById<TextView>(R.id.content_text)
	private val actionName: TextView = view.findViewById<TextView>(R.id.action_name)

	override fun bind(messageUi: WorkboxChatMessageUi) {
		super.bind(messageUi)

		val message = messageUi.message
		// Throws IllegalArgumentException if a non-text message is routed here. requireNotNull
		// throws the same when procedureInfo is null.
		require(message is TextWorkboxChatMessage)

		val procedureInfo = requireNotNull(message.procedureInfo)
		actionName.text = procedureInfo.name
		stepActionNumber.text = procedureInfo.stepCaption
		// An empty selection shows the localized R.string.none text instead of a blank line; a
		// blank string of spaces is shown as is.
		text.text = message.message.ifEmpty { itemView.context.getString(R.string.none) }
	}
}
