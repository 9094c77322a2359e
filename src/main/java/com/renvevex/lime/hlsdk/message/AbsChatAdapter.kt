/*
 * Turns a list of chat items into rows: each item gets a view type, and each row is bound using
 * flags that depend on the item before it. getItemViewType maps the item's kind to an ID from
 * AbsChatViewHolder. onCreateViewHolder inflates the layout for that ID and builds the matching
 * holder, handing the same markwon instance to markdown and AI-summary holders. onBindViewHolder
 * then compares the row with the previous item to decide whether the date and sender name are
 * shown. Subclasses can override imageRes to use a different image layout.
 */
package com.renvevex.lime.hlsdk.message

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import com.renvevex.libballyhooj.utils.HLMarkdownUtils
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.views.chatbox.HLImageSchemeHandler
import io.noties.markwon.Markwon
import io.noties.markwon.image.ImagesPlugin
import io.noties.markwon.linkify.LinkifyPlugin
import java.util.Calendar

abstract class AbsChatAdapter(
    context: Context,
    private val resourceRepository: ResourceRepository
)
    : ListAdapter<ChatMessageItem, AbsChatViewHolder>(BaseChatMessageDiffCallback())
{
    /**
     * Read once, on first access, and kept for the adapter's lifetime, so an adapter still alive
     * after New Year keeps passing the old year.
     */
    private val currentYear by lazy { Calendar.getInstance().get(Calendar.YEAR) }

    /**
     * Built once per adapter and shared by every markdown and summary row, and its image handler
     * resolves images through resourceRepository.
     */
    private val markwon = Markwon.builder(context)
        .usePlugin(ImagesPlugin.create { plugin ->
            plugin.addSchemeHandler(HLImageSchemeHandler(resourceRepository, context))
        })
        .usePlugin(LinkifyPlugin.create())
        .build()

    open val imageRes: Int
        get() = R.layout.chat_image_incoming

    private fun getImageViewHolder(view: View): AbsChatViewHolder {
        return ChatImageViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is ChatMessageUi -> {
                // Attachment messages use the image row, and any other ChatMessageUi is rendered
                // as markdown.
                if (!HLMarkdownUtils.isAttachmentMessage(item.chatMessage)) AbsChatViewHolder.ID_MARKDOWN else AbsChatViewHolder.ID_IMAGE
            }
            is FileSearchResultMessageUi -> {
                AbsChatViewHolder.ID_FILE_SEARCH_RESULT
            }
            is AiSummaryMessageUi -> {
                AbsChatViewHolder.ID_AI_SUMMARY
            }
        }
    }

    override fun onBindViewHolder(holder: AbsChatViewHolder, position: Int) {
        val chatMessageUi = getItem(position)
        // Position 0 has no predecessor, so it always counts as a new sender; otherwise the two
        // participants are compared with !=.
        val isFirstMessageFromSender = if (position != 0) {
            getItem(position - 1)?.participant != chatMessageUi.participant
        } else true
        val isDateDifferentFromPrevious = isDateDifferentFromPrevious(position)
        // A new day shows the name even when the same sender continues, so a sender's first
        // message after midnight is labelled again.
        val showParticipantName = isDateDifferentFromPrevious || isFirstMessageFromSender

        holder.bind(
            chatMessageUi = chatMessageUi,
            shouldShowDate = isDateDifferentFromPrevious,
            currentYear = currentYear,
            shouldShowParticipantName = showParticipantName
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbsChatViewHolder {
        val rowView = LayoutInflater.from(parent.context).inflate(
            when (viewType) {
                AbsChatViewHolder.ID_IMAGE -> imageRes
                AbsChatViewHolder.ID_FILE_SEARCH_RESULT -> R.layout.chat_ai_file_search_result
                AbsChatViewHolder.ID_AI_SUMMARY -> R.layout.chat_ai_summary_message
                else -> R.layout.chat_markdown_incoming
            },
            parent,
            false
        )

        return when (viewType) {
            AbsChatViewHolder.ID_IMAGE -> {
                getImageViewHolder(rowView)
            }
            AbsChatViewHolder.ID_FILE_SEARCH_RESULT -> {
                FileSearchResultViewHolder(rowView)
            }
            AbsChatViewHolder.ID_AI_SUMMARY -> {
                AiSummaryMessageViewHolder(rowView, markwon)
            }
            else -> {
                ChatMarkdownViewHolder(rowView, markwon)
            }
        }
    }

    private fun isDateDifferentFromPrevious(position: Int): Boolean {
        if (position == 0) return true

        // Formatted day strings are compared, so 09:00 and 23:59 on one date match and return
        // false.
        val currentDate = getItem(position)?.timestamp?.formatAsYearMonthDayDayOfWeek()
        val previous = getItem(position - 1)?.timestamp?.formatAsYearMonthDayDayOfWeek()

        return currentDate != previous
    }
}
