package com.renvevex.lime.fragments.workbox.chat.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talsatra.common.utils.ImageManager
import com.renvevex.lime.R
import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.MediaWorkboxChatMessage
import java.net.URLDecoder

abstract class MediaMessageViewHolder(
        view: View,
) : UserMessageViewHolder(view) {

    protected val messageContent: ImageView = view.findViewById(R.id.message_content)
    private val messagePlaceholder: ImageView = view.findViewById(R.id.message_placeholder)
    private val messageFilename: TextView = view.findViewById(R.id.message_filename)
    private val messageDescription: TextView = view.findViewById(R.id.message_description)
    protected val messageActionIcon: ImageView = view.findViewById(R.id.message_action_icon)

    override fun bind(messageUi: WorkboxChatMessageUi) {
        super.bind(messageUi)

        bindMedia(messageUi)
        // Hidden again on every bind. It is protected, so a subclass can show it after calling
        // super.bind.
        messageActionIcon.visibility = View.GONE

        if (messageUi.message is MediaWorkboxChatMessage) {
            messageFilename.text = (messageUi.message as MediaWorkboxChatMessage).filename

            val description = (messageUi.message as MediaWorkboxChatMessage).description
            // A null or empty description is collapsed so it takes no space.
            if (!description.isNullOrEmpty()) {
                messageDescription.visibility = View.VISIBLE
                messageDescription.text = (messageUi.message as MediaWorkboxChatMessage).description
            } else {
                messageDescription.visibility = View.GONE
            }
        }
    }

    /**
     * Both branches set both visibilities because holders are reused, so exactly one of content
     * and placeholder stays visible.
     */
    private fun bindMedia(ui: WorkboxChatMessageUi) {
        val imageUrl = getImageUrl(ui.message)

        if (imageUrl.isNullOrEmpty()) {
            messagePlaceholder.setImageResource(getEmptyPlaceholderId())
            messageContent.visibility = View.GONE
            messagePlaceholder.visibility = View.VISIBLE
        } else {
            messageContent.visibility = View.VISIBLE
            messagePlaceholder.visibility = View.GONE
            // The content view starts with this type's icon rather than whatever it showed for an
            // earlier message.
            messageContent.setImageResource(getEmptyPlaceholderId())
            ImageManager.displayImage(
                    // The URL is handed to the image loader as given
                    imageUrl,
                    messageContent,
            )
        }
    }

    /**
     * For messages where there is no media, a placeholder icon is shown.
     * The Resource ID for the icon has been provided corresponding to each media type
     */
    abstract fun getEmptyPlaceholderId(): Int

    /**
     * The url to show is returned by the specific viewholder.
     * If url is blank, a default placeholder icon is shown("getEmptyPlaceholderId" is used for fetching icon Resource id)
     */
    abstract fun getImageUrl(message: BaseWorkboxChatMessage): String?
}
