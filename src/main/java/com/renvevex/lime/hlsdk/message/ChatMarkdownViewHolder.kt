/*
 * Binds a plain text chat row. The message is rendered as Markdown with the injected Markwon
 * instance, with an optional date header and sender name and avatar above it. bind checks the item
 * type and lets the base holder bind. It then sets the header views inline, attaches the
 * long-press handler, and renders the text last.
 */
package com.renvevex.lime.hlsdk.message

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.misc.PictureManager
import io.noties.markwon.Markwon

class ChatMarkdownViewHolder(view: View, private val markwon: Markwon) :
    AbsChatViewHolder(view) {
    override fun bind(
        chatMessageUi: ChatMessageItem,
        showDate: Boolean,
        prevMessageYear: Int,
        showUser: Boolean
    ) {
        require(chatMessageUi is ChatMessageUi)
        super.bind(chatMessageUi, showDate, prevMessageYear, showUser)
        val chatTextView = view.findViewById<TextView>(R.id.chat_text)
        val dateTextView = view.findViewById<TextView>(R.id.date_text)
        val dateHolder = view.findViewById<View>(R.id.date_container)

        if (showDate) {
            dateTextView.text =
                if (chatMessageUi.timestamp.year == prevMessageYear)
                    chatMessageUi.timestamp.formatAsDayMonth()
                else
                    chatMessageUi.timestamp.formatAsYearMonthDayDayOfWeek()
            dateHolder.visibility = View.VISIBLE
        } else {
            dateHolder.visibility = View.GONE
        }

        if (showUser) {
            val user = view.findViewById<TextView>(R.id.user)
            val pictureManager = PictureManager.getInstance()
            pictureManager.loadAvatarIntoInCallView(
                view.context,
                view.findViewById<FrameLayout>(R.id.avatar),
                chatMessageUi.participant
            )
            view.findViewById<FrameLayout>(R.id.avatar).visibility = View.VISIBLE
            user.visibility = View.VISIBLE
            user.text = chatMessageUi.participant?.name ?: ""
        } else {
            view.findViewById<View>(R.id.user).visibility = View.GONE
            // The avatar stays INVISIBLE instead of GONE, so it keeps its space in the row when
            // the sender is hidden.
            view.findViewById<FrameLayout>(R.id.avatar).visibility = View.INVISIBLE
        }
        chatTextView.setOnLongClickListener {
            chatMessageUi.onItemLongClick(it, chatMessageUi)
            // Returning true consumes the long press so no further click handling runs.
            return@setOnLongClickListener true
        }
        markwon.setMarkdown(chatTextView, chatMessageUi.chatMessage)
    }
}
