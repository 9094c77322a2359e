/*
 * Binds a procedure step answered with a checkbox. The base fills the shared views, then the step
 * name, step caption and checked state come from the message's procedureInfo.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder.procedure

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.fragments.workbox.chat.viewholder.UserMessageViewHolder
import com.renvevex.lime.workboxmessages.data.entity.TextWorkboxChatMessage

class ProcedureActionCheckboxMessageViewHolder(view: View) : UserMessageViewHolder(view) {
	private val stepActionNumber: TextView = view.findViewById<TextView>(R.id.step_action_number)
	private val checkbox: CheckBox = view.findViewById<CheckBox>(R.id.checkbox)
	private val actionName: TextView = view.findViewById<TextView>(R.id.action_name)

	override fun bind(messageUi: WorkboxChatMessageUi) {
		super.bind(messageUi)

		val message = messageUi.message
		// Throws IllegalArgumentException if a non-text message reaches this holder.
		// requireNotNull below throws the same when procedureInfo is missing.
		require(message is TextWorkboxChatMessage)

		val procedureInfo = requireNotNull(message.procedureInfo)
		actionName.text = procedureInfo.name
		stepActionNumber.text = procedureInfo.stepCaption
		// String.toBoolean is true only for "true" in any letter case. Values such as "1" or "yes"
		// leave the box unchecked.
		checkbox.isChecked = procedureInfo.valueInfo.toBoolean()
	}
}
