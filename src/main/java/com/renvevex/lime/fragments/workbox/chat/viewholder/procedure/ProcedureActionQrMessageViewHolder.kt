/*
 * Binds a procedure step answered with a QR scan. After the base bind it shows the step name,
 * caption and the message text.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder.procedure

import android.view.View
import android.widget.TextView
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.fragments.workbox.chat.viewholder.UserMessageViewHolder
import com.renvevex.lime.workboxmessages.data.entity.QRWorkboxChatMessage

class ProcedureActionQrMessageViewHolder(view: View) : UserMessageViewHolder(view) {
	private val stepActionNumber: TextView = view.findViewById<TextView>(R.id.step_action_number)
	private val text: TextView = view.findViewById<TextView>(R.id.content_text)
	private val actionName: TextView = view.findViewById<TextView>(R.id.action_name)

	override fun bind(messageUi: WorkboxChatMessageUi) {
		super.bind(messageUi)

		val message = messageUi.message
		// Throws IllegalArgumentException for any message that is not a QR message, and
		// requireNotNull does the same when procedureInfo is null.
		require(message is QRWorkboxChatMessage)

		val procedureInfo = requireNotNull(message.procedureInfo)
		actionName.text = procedureInfo.name
		stepActionNumber.text = procedureInfo.stepCaption
		// Shown as stored, so an empty message leaves the text view blank.
		text.text = message.message
	}
}
