/*
 * Binds a procedure-state message as a single text, built by getMessageFormatted from the message
 * and the item view's context.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder.procedure

import android.view.View
import android.widget.TextView

import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.fragments.workbox.chat.viewholder.UserMessageViewHolder
import com.renvevex.lime.misc.field_bit.getMessageFormatted
import com.renvevex.lime.workboxmessages.data.entity.ProcedureStateWorkboxChatMessage

class ProcedureStateMessageViewHolder(view: View) : UserMessageViewHolder(view) {
  private val messageView: TextView = view.findViewById(R.id.message)

  override fun bind(messageUi: WorkboxChatMessageUi) {
    super.bind(messageUi)

    val message = messageUi.message
    // Any message type other than ProcedureStateWorkboxChatMessage makes require throw
    // IllegalArgumentException before the text is set.
    require(message is ProcedureStateWorkboxChatMessage)
    messageView.text = message.getMessageFormatted(itemView.context)
  }
}
