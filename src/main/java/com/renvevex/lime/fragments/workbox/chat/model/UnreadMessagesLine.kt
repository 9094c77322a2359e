package com.renvevex.lime.fragments.workbox.chat.model

import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import java.util.Date

/**
 * Divider row placed after the last message the user had read, before the first unread one. It
 * is not stored or sent.
 */
class UnreadMessagesLine(
    workboxId: Int,
    time: Date
) : BaseWorkboxChatMessage(
    Int.MIN_VALUE, workboxId, null, "", Type.System, Status.SentSuccessfully,
    time, time, false, false, 0, "unread_messages_line"
) {
    override val content: String
        get() = ""

    override val metadata: String
        get() = ""
}
