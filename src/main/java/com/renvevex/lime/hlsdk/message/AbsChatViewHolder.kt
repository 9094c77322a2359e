/*
 * Sets up the parts that every message row shares: the upload spinner, the time label and the tap
 * handler, for ChatMessageUi items only. Other item kinds return from bind before any of this. The
 * companion IDs link the adapter's view types to their layouts and holders.
 */
package com.renvevex.lime.hlsdk.message

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.renvevex.lime.hlsdk.R

abstract class AbsChatViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    open fun bind(
        chatMessageUi: ChatMessageItem,
        shouldShowDate: Boolean,
        currentYear: Int,
        shouldShowParticipantName: Boolean
    ) {
        if (chatMessageUi !is ChatMessageUi) return

        val messageContainer: ConstraintLayout = view.findViewById(R.id.message_container)
        val timestampView: TextView = view.findViewById(R.id.message_timestamp)
        // Declared nullable so that layouts without a progress bar are allowed, and the safe calls
        // below then do nothing.
        val uploadingProgress: ProgressBar? = view.findViewById(R.id.uploading_progress)

        if (chatMessageUi.isPendingMessage)
            uploadingProgress?.visibility = View.VISIBLE
        else
            uploadingProgress?.visibility = View.GONE

        val timestamp = chatMessageUi.timestamp
        timestampView.text = timestamp.formatAsHoursMinutesSeconds()

        // Timestamp
        if (chatMessageUi.isShowingTimeStamp)
            timestampView.visibility = View.VISIBLE
        else
            timestampView.visibility = View.GONE

        // The listener is set again on every bind, so a recycled row reports its current message
        // and not the one it showed before.
        messageContainer.setOnClickListener {
            chatMessageUi.onRowSelected(chatMessageUi)
        }
    }

    companion object {
        const val ID_MARKDOWN = 0
        const val ID_IMAGE = 1
        const val ID_FILE_SEARCH_RESULT = 2
        const val ID_AI_SUMMARY = 3
    }
}
