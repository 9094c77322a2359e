/*
 * Binds the message for a finished procedure step. The step event, parsed from the procedure
 * info's subtype, chooses the system message text, the icon and the completed or uncompleted
 * label. For a skipped step the sender's name is set in bold inside that text. After that, the
 * step title, the step name and the optional comment block are filled the same way for every
 * event.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder.procedure

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep
import com.talsatra.common.utils.KnowledgeUtil
import com.talsatra.common.utils.TextUtils
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.fragments.workbox.chat.viewholder.UserMessageViewHolder
import com.renvevex.lime.hlsdk.misc.extensions.hide
import com.renvevex.lime.hlsdk.misc.extensions.show
import com.renvevex.lime.workboxmessages.data.entity.TextWorkboxChatMessage

class ProcedureStepFinishMessageViewHolder(view: View) : UserMessageViewHolder(view) {
  private val messageView: TextView = view.findViewById(R.id.message)
  private val stepIcon: ImageView = view.findViewById(R.id.step_icon)
  private val stepCaption: TextView = view.findViewById(R.id.step_caption)
  private val stepName: TextView = view.findViewById(R.id.step_name)
  private val commentsLayout: View = view.findViewById(R.id.comments_layout)
  private val comment: TextView = view.findViewById(R.id.comments_body)
  private val completedLabel: View = view.findViewById(R.id.completed_label)
  private val uncompletedLabel: View = view.findViewById(R.id.uncompleted_label)

  override fun bind(messageUi: WorkboxChatMessageUi) {
    super.bind(messageUi)

    val message = messageUi.message
    require(message is TextWorkboxChatMessage)
    // Both the type check and a non-null procedureInfo are preconditions, and either failing
    // throws IllegalArgumentException.
    val procedureInfo = requireNotNull(message.procedureInfo)
    when (TicketTaskStep.getEventFromString(procedureInfo.subtype)) {
      TicketTaskStep.TicketTaskStepEvent.STEP_COMPLETED -> {
        messageView.text = messageView.context.getString(
          R.string.procedure_step_completed_system_message,
          procedureInfo.stepCaption,
          formatShortMessageDate(message.sentTime)
        )
        stepIcon.setImageResource(R.drawable.ic_task_completed)
        uncompletedLabel.hide()
        completedLabel.show()
      }
      TicketTaskStep.TicketTaskStepEvent.STEP_SKIPPED -> {
        val string =
          messageView.context.getString(R.string.procedure_step_skipped_system_message)
        val sender = message.sender
        // The name comes from the sender object when one is present, otherwise from the message's
        // senderName.
        val name = sender?.name ?: message.senderName
        // Position of the sender name in the formatted text, shown in bold
        val substringStart = string.indexOf("%s", 2) + procedureInfo.stepCaption.length - 2
        val nameLength = name.length
        val text = String.format(
          string,
          procedureInfo.stepCaption, name,
          formatShortMessageDate(message.sentTime)
        )
        messageView.text = TextUtils.spanBoldText(substringStart, nameLength, text)
        stepIcon.setImageResource(R.drawable.ic_task_skipped)
        uncompletedLabel.show()
        completedLabel.hide()
      }
      else -> Unit
    }
    // For events other than completed or skipped, the when block sets nothing, so the message
    // text, icon and labels stay as last bound. The lines below run for every event.
    stepCaption.text = KnowledgeUtil.getStepTitle(
      itemView.context, procedureInfo.stepCaption,
      procedureInfo.stepMandatory
    )
    stepName.text = procedureInfo.name

    val comment = procedureInfo.comment
    if (comment.isNullOrEmpty()) {
      commentsLayout.hide()
    } else {
      commentsLayout.show()
      this.comment.text = procedureInfo.comment
    }
  }
}
