/*
 * Holds one chat row's display data (text, timestamp, sender, optional attachment and origin
 * message) together with the callbacks the row fires on selection, click, long click and image
 * analysis; isPendingMessage stays true until serverId is set.
 */
package com.renvevex.lime.hlsdk.message

import android.content.Context
import android.view.View
import com.renvevex.libballyhooj.message.BaseMessage
import com.renvevex.libballyhooj.message.MessageAttachment
import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable

/**
 * The callbacks and the mutable isShowingTimeStamp and isDownloading flags are constructor
 * properties, so they take part in the generated equals and hashCode.
 */
data class ChatMessageUi(
    override val id: String,
    override val serverId: String?,
    val chatMessage: String,
    override val timestamp: Timestamp,
    override val participant: AbstractNamedAvatarIdentifiable?,
    var isShowingTimeStamp: Boolean,
    val messageAttachment: MessageAttachment?,
    val isMessageFromCurrentUser: Boolean,
    val origin: BaseMessage? = null,
    val onRowSelected: (ChatMessageUi) -> Unit,
    val onItemLongClick: (View, ChatMessageUi) -> Unit,
    val onItemClick: (ChatMessageUi, Context) -> Unit,
    val onAnalyzeImageClick: (ChatMessageUi, Context) -> Unit,
    var isDownloading: Boolean = false
) : ChatMessageItem {
    // A message is pending until the server has assigned it an id
    val isPendingMessage: Boolean
        get() = serverId == null

}
