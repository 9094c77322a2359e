/*
 * Shows a chat message announcing that a procedure step has started. After the base binding, bind
 * fills a localized template with the step caption, procedure name and short sent time, then bolds
 * the name inside the result.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder.procedure

import android.view.View
import android.widget.TextView
import com.talsatra.common.utils.TextUtils
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.fragments.workbox.chat.viewholder.UserMessageViewHolder
import com.renvevex.lime.workboxmessages.data.entity.TextWorkboxChatMessage

class ProcedureStepStartMessageViewHolder(view: View) : UserMessageViewHolder(view) {

    private val messageView: TextView = view.findViewById(R.id.message)

    override fun bind(messageUi: WorkboxChatMessageUi) {
        super.bind(messageUi)
        val message = messageUi.message
        // Only text messages that carry procedureInfo are valid here; anything else throws
        // IllegalArgumentException.
        require(message is TextWorkboxChatMessage)

        val procedureInfo = requireNotNull(message.procedureInfo)

        val messageText = run {
            val context = messageView.context

            // Bold offset example: with template "%s of %s at %s" and caption "Step 1" (6 chars),
            // the second "%s" is at index 6, so 6 + 6 - 2 = 10, where the name starts once the
            // first "%s" is replaced.
            val stepStartedBody =
                context.getString(R.string.procedure_step_started_system_message)

            // Bold the procedure name: it starts where the second placeholder sits once the step caption is filled in
            TextUtils.spanBoldText(
                procedureInfo.stepCaption.length + stepStartedBody.indexOf(
                    "%s",
                    startIndex = 2
                ) - 2,
                procedureInfo.name.length,
                stepStartedBody.format(
                    procedureInfo.stepCaption,
                    procedureInfo.name,
                    formatShortMessageDate(message.sentTime)
                )
            )
        }

        messageView.text = messageText
    }

}
