/*
 * Binds a procedure-state message by showing only its procedure name, after the parent bind has
 * run.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder.procedure

import android.view.View
import android.widget.TextView

import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.fragments.workbox.chat.viewholder.UserMessageViewHolder
import com.renvevex.lime.workboxmessages.data.entity.ProcedureStateWorkboxChatMessage

class ProcedureForwardMessageViewHolder(view: View) : UserMessageViewHolder(view) {
  private val procedureName: TextView = view.findViewById(R.id.procedure_name)

  override fun bind(messageUi: WorkboxChatMessageUi) {
    super.bind(messageUi)

    val message = messageUi.message
    // Throws IllegalArgumentException if the adapter hands over any other message type.
    require(message is ProcedureStateWorkboxChatMessage)
    procedureName.text = message.procedureName
  }
}
