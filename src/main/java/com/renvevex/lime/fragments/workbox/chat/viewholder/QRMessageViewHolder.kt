/*
 * Shows a QR chat message as text: bind fills the content and an optional title, then enables or
 * greys out both according to the message status. The common user-message binding runs first
 * through super.bind.
 */
package com.renvevex.lime.fragments.workbox.chat.viewholder

import android.view.View
import android.widget.TextView
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.QRWorkboxChatMessage

class QRMessageViewHolder(view: View) : UserMessageViewHolder(view) {

    private val messageContent: TextView = view.findViewById(R.id.message_content)
    private val messageTitle: TextView = view.findViewById(R.id.message_title)

    override fun bind(messageUi: WorkboxChatMessageUi) {
        super.bind(messageUi)
        // Fails with IllegalArgumentException if this holder is bound to a non-QR message, before
        // the cast below can throw.
        require(messageUi.message is QRWorkboxChatMessage)
        messageContent.text = messageUi.message.content
        val title = (messageUi.message as QRWorkboxChatMessage).title
        messageTitle.text = title
        messageTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        setTextColor(messageUi)
    }

    private fun setTextColor(ui: WorkboxChatMessageUi) {
        // While editing, only the content is disabled; the title keeps whatever enabled state the
        // previous bind of this recycled holder left.
        if (ui.isEditing) {
            messageContent.isEnabled = false
        }
        else {
            when (ui.message.status) {
                // Unsent and failed messages are both shown disabled; only successfully sent ones
                // are enabled.
                BaseWorkboxChatMessage.Status.Unsent -> {
                    messageContent.isEnabled = false
                    messageTitle.isEnabled = false
                }
                BaseWorkboxChatMessage.Status.SentSuccessfully -> {
                    messageContent.isEnabled = true
                    messageTitle.isEnabled = true
                }
                BaseWorkboxChatMessage.Status.Failed -> {
                    messageContent.isEnabled = false
                    messageTitle.isEnabled = false
                }
            }
        }
    }
}
