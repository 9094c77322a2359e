/*
 * Binds the message that closes a procedure. The procedure state picks the caption text, the icon
 * and which of the completed or uncompleted labels is visible. The formatted message text and the
 * procedure name are then set. The comments block is shown only when the message has a non-empty
 * comment.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder.procedure

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.fragments.workbox.chat.viewholder.UserMessageViewHolder
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.hlsdk.misc.extensions.show
import com.renvevex.lime.misc.field_bit.getMessageFormatted
import com.renvevex.lime.workboxmessages.data.entity.ProcedureStateWorkboxChatMessage

class ProcedureFinishMessageViewHolder(view: View) : UserMessageViewHolder(view) {
  private val messageView: TextView = view.findViewById(R.id.message)
  private val procedureIcon: ImageView = view.findViewById(R.id.procedure_icon)
  private val procedureCaption: TextView = view.findViewById(R.id.procedure_caption)
  private val procedureName: TextView = view.findViewById(R.id.procedure_name)
  private val commentsLayout: View = view.findViewById(R.id.comments_layout)
  private val comment: TextView = view.findViewById(R.id.comments_body)
  private val completedLabel: View = view.findViewById(R.id.completed_label)
  private val uncompletedLabel: View = view.findViewById(R.id.uncompleted_label)

  override fun bind(messageUi: WorkboxChatMessageUi) {
    super.bind(messageUi)

    val message = messageUi.message
    // Throws IllegalArgumentException for any message that isn't a
    // ProcedureStateWorkboxChatMessage.
    require(message is ProcedureStateWorkboxChatMessage)

    // CANCELED and ENDED each set the caption, the icon and both labels. Any other state sets none
    // of them, so a recycled view keeps whatever the previous item bound there.
    if (message.procedureState == ProcedureState.CANCELED) {
      procedureCaption.text =
        itemView.context.getString(R.string.procedure_canceled_event)
      procedureIcon.setImageResource(R.drawable.ic_task_skipped)
      uncompletedLabel.show()
      completedLabel.hide()
    } else if (message.procedureState == ProcedureState.ENDED) {
      procedureCaption.text = itemView.context.getString(R.string.procedure_done_event)
      procedureIcon.setImageResource(R.drawable.ic_task_completed)
      uncompletedLabel.hide()
      completedLabel.show()
    }
    messageView.text = message.getMessageFormatted(itemView.context)
    procedureName.text = message.procedureName

    val comment = message.comment
    // A null comment and an empty comment both hide the block. Visibility is set on every bind, so
    // a recycled row never keeps another message's comment on screen.
    if (comment.isNullOrEmpty()) {
      commentsLayout.hide()
    } else {
      commentsLayout.show()
      this.comment.text = message.comment
    }
  }
}
