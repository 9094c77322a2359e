/*
 * Binds a file search result chat message to its row. bind checks the item type and lets the base
 * class bind first. It then fills the date and participant header, and finally the search term and
 * file grid. Every bind looks the views up again by id and builds a new adapter, so nothing
 * carries over from an earlier bind of a recycled holder.
 */
package com.renvevex.lime.hlsdk.message

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.message.ai.view.AiFileSearchResultItemAdapter
import com.renvevex.lime.hlsdk.misc.PictureManager

/**
 * 文件搜索结果消息视图持有者，用于展示和绑定文件搜索结果消息。
 * 继承自AbsChatViewHolder，处理消息的UI展示和数据绑定。
 *
 * @param view 视图本身。
 */
class FileSearchResultViewHolder(view: View) : AbsChatViewHolder(view) {

    // 设置信息视图（日期和头像等）
    private fun setupInfoViews(
        showDate: Boolean,
        ui: FileSearchResultMessageUi,
        currentYear: Int,
        showParticipant: Boolean
    ) {
        val dateText = view.findViewById<TextView>(R.id.date_text)
        val dateContainer = view.findViewById<View>(R.id.date_container)
        val userView = view.findViewById<TextView>(R.id.user)
        val avatarLayout = view.findViewById<FrameLayout>(R.id.avatar)
        showInfoViews(showDate, showParticipant, dateContainer, avatarLayout, userView)
        // The date text is only written when the date is shown; a hidden container keeps whatever
        // text it held from an earlier bind.
        if (showDate)
            dateText.text =
                ui.timestamp.let {
                    // A timestamp from currentYear shows day and month only; any other year uses
                    // the longer format with year and weekday.
                    if (it.year == currentYear)
                        it.formatAsDayMonth()
                    else
                        it.formatAsYearMonthDayDayOfWeek()
                }
        if (showParticipant) {
            // A null participant or null name gives an empty label.
            userView.text = ui.participant?.name.orEmpty()
            // The avatar loads only when the participant is shown, and a null participant is
            // passed on unchanged.
            PictureManager.getInstance().loadAvatarIntoInCallView(view.context, avatarLayout, ui.participant)
        }
    }

    // 展示文件搜索结果
    private fun showFiles(ui: FileSearchResultMessageUi) {
        view.findViewById<TextView>(R.id.search_term).text = ui.searchResult.searchTerm
        val isEmpty = ui.searchResult.foundFiles.isEmpty()
        // The empty label is visible only when foundFiles has no entries; the list still gets an
        // adapter, fed that empty list.
        view.findViewById<TextView>(R.id.empty_view).visibility = if (!isEmpty) View.GONE else View.VISIBLE
        view.findViewById<RecyclerView>(R.id.files_list).adapter = AiFileSearchResultItemAdapter(
            ui.searchResult, ui.onFileClick,
            view.context.resources.getInteger(R.integer.ai_file_search_grid_span_count) * 2
        ).apply { submitList(ui.searchResult.foundFiles) }
    }

    // 设置信息视图的可见性
    private fun showInfoViews(
        showDate: Boolean,
        showParticipant: Boolean,
        dateContainer: View,
        avatarLayout: FrameLayout,
        userView: TextView
    ) {
        dateContainer.visibility = if (showDate) View.VISIBLE else View.GONE
        userView.visibility = if (showParticipant) View.VISIBLE else View.GONE
        // Unlike the name, the avatar becomes INVISIBLE rather than GONE, so it keeps its layout
        // space when hidden.
        avatarLayout.visibility = if (showParticipant) View.VISIBLE else View.INVISIBLE
    }

    // 绑定消息数据到视图
    override fun bind(
        chatMessageUi: ChatMessageItem,
        showDate: Boolean,
        currentYear: Int,
        showParticipant: Boolean
    ) {
        // Any other item type throws IllegalArgumentException before the base bind or any view is
        // touched.
        require(chatMessageUi is FileSearchResultMessageUi)
        super.bind(chatMessageUi, showDate, currentYear, showParticipant)
        setupInfoViews(showDate, chatMessageUi, currentYear, showParticipant)
        showFiles(chatMessageUi)
    }
}
