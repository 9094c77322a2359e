/*
 * Binds a chat row that shows an AI-generated summary as rendered Markdown inside a scrollable
 * text box. The row can also show a date header, a sender name and avatar, and a button that
 * passes the summary's keywords on. bind checks the item type, lets the base holder bind first,
 * then sets up the header views and finally the summary. The summary's touch listener and the
 * inner SummaryScrollDetector share the parent's disallow-intercept flag: every touch claims it,
 * and the detector hands it back once the text cannot scroll further.
 */
package com.renvevex.lime.hlsdk.message

import android.annotation.SuppressLint
import android.text.method.ScrollingMovementMethod
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.misc.PictureManager
import io.noties.markwon.Markwon

class AiSummaryMessageViewHolder(view: View, private val markwon: Markwon) :
    AbsChatViewHolder(view) {

    private fun showInfoViews(
        showDate: Boolean, showUser: Boolean,
        dateContainer: View, avatarHolder: FrameLayout, user: TextView
    ) {
        dateContainer.visibility = if (showDate) View.VISIBLE else View.GONE
        user.visibility = if (showUser) View.VISIBLE else View.GONE
        // The avatar becomes INVISIBLE rather than GONE, so it still takes up its space in the row
        // when the sender is hidden.
        avatarHolder.visibility = if (showUser) View.VISIBLE else View.INVISIBLE
    }

    private fun setupInfoViews(
        showDate: Boolean, fileMessageUi: AiSummaryMessageUi,
        prevMessageYear: Int, showUser: Boolean
    ) {
        val dateTextView = view.findViewById<TextView>(R.id.date_text)
        val dateContainer = view.findViewById<View>(R.id.date_container)
        val user = view.findViewById<TextView>(R.id.user)
        val avatarHolder = view.findViewById<FrameLayout>(R.id.avatar)

        showInfoViews(showDate, showUser, dateContainer, avatarHolder, user)

        if (showDate) {
            // A message from the same year as the previous one gets the short day-month form;
            // otherwise the longer form with year and weekday is used.
            dateTextView.text =
                if (fileMessageUi.timestamp.year == prevMessageYear)
                    fileMessageUi.timestamp.formatAsDayMonth()
                else
                    fileMessageUi.timestamp.formatAsYearMonthDayDayOfWeek()
        }

        if (showUser) {
            user.text = fileMessageUi.participant?.name ?: ""
            PictureManager.getInstance()
                .loadAvatarIntoInCallView(
                    view.context,
                    avatarHolder,
                    fileMessageUi.participant
                )
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showSummary(fileMessageUi: AiSummaryMessageUi) {

        val summaryTextView = view.findViewById<TextView>(R.id.message)
        markwon.setMarkdown(summaryTextView, fileMessageUi.message)
        summaryTextView.movementMethod = ScrollingMovementMethod()

        val gestureDetector = GestureDetector(itemView.context, SummaryScrollDetector(summaryTextView))
        // Every touch first stops the parent list from intercepting, so drags scroll the text.
        // Returning false lets the TextView still handle the event itself through its
        // ScrollingMovementMethod.
        summaryTextView.setOnTouchListener { _, event ->
            itemView.parent.requestDisallowInterceptTouchEvent(true)
            gestureDetector.onTouchEvent(event)
            return@setOnTouchListener false
        }

        view.findViewById<View>(R.id.find_quick_knowledge_button).setOnClickListener {
            // Null keywords are passed on as an empty value.
            fileMessageUi.onFindQuickKnowledgeClick(fileMessageUi.keywords.orEmpty())
        }
    }

    override fun bind(
        chatMessageUi: ChatMessageItem,
        showDate: Boolean,
        prevMessageYear: Int,
        showUser: Boolean
    ) {
        require(chatMessageUi is AiSummaryMessageUi)
        super.bind(chatMessageUi, showDate, prevMessageYear, showUser)
        val fileMessageUi = chatMessageUi

        setupInfoViews(showDate, fileMessageUi, prevMessageYear, showUser)
        showSummary(fileMessageUi)
    }

    inner class SummaryScrollDetector(private val textView: TextView) :
        GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // distanceY is positive when the finger moves up, so 12.0 becomes direction 12 and
            // asks whether the text can scroll further down. At the bottom it cannot, so the
            // parent may intercept again and the list takes over the drag.
            if (!textView.canScrollVertically(distanceY.toInt()))
                itemView.parent.requestDisallowInterceptTouchEvent(false)
            return false
        }
    }
}
