/*
 * Fills a chat row with the message body. When showDetails is true it also shows the formatted
 * date and the participant name; otherwise both are hidden.
 */
package com.renvevex.lime.adapters

import android.view.View
import android.widget.TextView

import com.renvevex.libballyhooj.client.models.SessionMessage
import com.renvevex.lime.R

class SessionMessageMarkdownViewHolder(view: View) : SessionMessageViewHolder(view) {
    override fun bind(sessionMessage: SessionMessage,
                      showDetails: Boolean,
                      participantName: String
    ) {
        val chatText = view.findViewById<TextView>(R.id.chat_text)
        val dateText = view.findViewById<TextView>(R.id.date_text)
        if (showDetails) {
            dateText.text = formatTimestamp(sessionMessage.timestamp)
            dateText.visibility = View.VISIBLE

            val userText = view.findViewById<TextView>(R.id.user)
            userText.visibility = View.VISIBLE
            userText.text = participantName
        } else {
            // GONE removes the date and user views from the layout, so the row shrinks to just the
            // message text.
            dateText.visibility = View.GONE

            view.findViewById<TextView>(R.id.user).visibility = View.GONE
        }

        // The body is assigned as it is, with no formatting applied here.
        chatText.text = sessionMessage.body
    }

}
