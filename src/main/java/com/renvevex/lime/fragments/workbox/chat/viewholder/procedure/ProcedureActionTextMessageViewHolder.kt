/*
 * Binds a text message tied to a procedure action by showing the action name, the step caption and
 * the message text.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder.procedure

import android.view.View
import android.widget.TextView

import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.fragments.workbox.chat.viewholder.UserMessageViewHolder
import com.renvevex.lime.workboxmessages.data.entity.TextWorkboxChatMessage

class ProcedureActionTextMessageViewHolder(view: View) : UserMessageViewHolder(view) {
  private val stepActionNumber: TextView = view.findViewById(R.id.step_action_number)
  private val text: TextView = view.findViewById(R.id.content_text)
  private val actionName: TextView = view.findViewById(R.id.action_name)

  override fun bind(messageUi: WorkboxChatMessageUi) {
    super.bind(messageUi)

    val message = messageUi.message
    // Throws IllegalArgumentException unless the message is a TextWorkboxChatMessage with
    // procedure info. The smart cast then gives access to procedureInfo and to the message text.
    require(message is TextWorkboxChatMessage)
    val procedureInfo = requireNotNull(message.procedureInfo)
    actionName.text = procedureInfo.name
    stepActionNumber.text = procedureInfo.stepCaption
    text.text = message.message
  }
}
