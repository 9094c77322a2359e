package com.renvevex.lime.fragments.workbox.chat.model

import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import java.text.DateFormat
import java.util.Date

/**
 * Day separator row placed before the first message of each day. It is not stored or sent: its
 * content is the day written in the device's date format.
 */
class DateWorkboxChatMessage(
    val date: Date,
    workboxId: Int
) : BaseWorkboxChatMessage(
    Int.MIN_VALUE + 1 + (date.time / 86_400_000L).toInt(), workboxId, null, "", Type.System, Status.SentSuccessfully,
    date, date, false, false, 0, "date_${date.time}"
) {
    override val content: String
        get() = DateFormat.getDateInstance(DateFormat.MEDIUM).format(date)

    override val metadata: String
        get() = ""
}
