/*
 * Builds chat rows in one pass over the messages. It carries the previous message forward to
 * detect day changes and runs of messages from one sender. workboxId must be set before map runs:
 * it selects the workbox whose creator is looked up, and it tags every inserted date and unread
 * row. Inserted rows are built by row, which gives them no sender name, avatar or error mark. Real
 * messages also carry edit, failure, delivery and read state.
 */
package com.renvevex.lime.fragments.workbox.chat.model

import com.renvevex.lime.fragments.workbox.chat.WorkboxChatMessageUi
import com.renvevex.lime.workbox.WorkboxRepository
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.UserWorkboxChatMessage
import java.util.Calendar
import java.util.Date
import javax.inject.Inject

/**
 * Turns the stored messages of one workbox, oldest first, into the rows of the chat list: a
 * DateWorkboxChatMessage before the first message of each day, an UnreadMessagesLine before the
 * first message newer than the last read one that the current user did not send, and the sender
 * header shown only on the first of several user messages in a row from the same sender on the
 * same day.
 */
class WorkboxMessageMapper @Inject constructor(
    private val workboxRepository: WorkboxRepository
) {
    /**
     * Starts at -1 and is read by every map call; set it to the open workbox first.
     */
    var workboxId: Int = -1

    suspend fun map(
        messages: List<BaseWorkboxChatMessage>,
        lastReadMessageId: Int?,
        messageIdOnEdit: Int?,
        onClickListener: (BaseWorkboxChatMessage) -> Unit,
        onLongClickListener: (BaseWorkboxChatMessage) -> Unit,
        currentUserId: Int? = null
    ): List<WorkboxChatMessageUi> {
        val workboxCreator = workboxRepository.getLocalWorkboxById(workboxId)?.createdBy?.name
        // Sized for the messages plus two extra rows; more date rows just grow the list.
        val result = ArrayList<WorkboxChatMessageUi>(messages.size + 2)
        var previous: BaseWorkboxChatMessage? = null
        var unreadLineAdded = false
        for (message in messages) {
            // The first message always opens a day. Messages at 23:50 and 00:10 local time each
            // get a date row.
            val newDay = previous == null || !isSameDay(previous.sentTime, message.sentTime)
            if (newDay) {
                result.add(row(DateWorkboxChatMessage(startOfDay(message.sentTime), workboxId), workboxCreator, onClickListener, onLongClickListener))
            }
            // Added at most once, before the first message whose id exceeds lastReadMessageId and
            // whose sender id differs from currentUserId. No line appears when lastReadMessageId
            // is null. For example, with lastReadMessageId 40 and messages 39, 41 and 42 from
            // others, the line goes between 39 and 41. With currentUserId null, a message with no
            // sender never qualifies.
            if (!unreadLineAdded && lastReadMessageId != null && message.id > lastReadMessageId && message.sender?.id != currentUserId) {
                unreadLineAdded = true
                result.add(row(UnreadMessagesLine(workboxId, message.sentTime), workboxCreator, onClickListener, onLongClickListener))
            }
            // A new day breaks a run, so the first message of each day shows its avatar. A
            // non-user message also breaks a run. The unread line does not, because previous is
            // the last message, not the last row.
            val sameSenderAsPrevious = !newDay && previous is UserWorkboxChatMessage &&
                message is UserWorkboxChatMessage && previous.sender?.id == message.sender?.id
            result.add(
                WorkboxChatMessageUi(
                    message = message,
                    senderName = message.sender?.name ?: message.senderName,
                    showAvatar = !sameSenderAsPrevious,
                    showErrorFailed = message.status == BaseWorkboxChatMessage.Status.Failed,
                    workboxCreator = workboxCreator,
                    onClickListener = onClickListener,
                    onLongClickListener = onLongClickListener,
                    isEditing = messageIdOnEdit != null && message.id == messageIdOnEdit,
                    receivedStatus = message.receivedStatus,
                    readStatus = message.readStatus
                )
            )
            previous = message
        }
        return result
    }

    /**
     * Same as the main map with the arguments reordered and currentUserId left null.
     */
    suspend fun map(
        messages: List<BaseWorkboxChatMessage>,
        onClickListener: (BaseWorkboxChatMessage) -> Unit,
        onLongClickListener: (BaseWorkboxChatMessage) -> Unit,
        messageIdOnEdit: Int?,
        lastReadMessageId: Int?
    ): List<WorkboxChatMessageUi> = map(messages, lastReadMessageId, messageIdOnEdit, onClickListener, onLongClickListener)

    private fun row(
        message: BaseWorkboxChatMessage,
        workboxCreator: String?,
        onClickListener: (BaseWorkboxChatMessage) -> Unit,
        onLongClickListener: (BaseWorkboxChatMessage) -> Unit
    ) = WorkboxChatMessageUi(message, "", false, false, workboxCreator, onClickListener, onLongClickListener)

    /**
     * Calendar.getInstance uses the device's default time zone, so day boundaries follow the
     * phone's clock settings.
     */
    private fun startOfDay(date: Date): Date = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.time

    /**
     * Compares the two midnights: 09:00 and 22:30 on the same date both become 00:00 and match.
     */
    private fun isSameDay(first: Date, second: Date): Boolean = startOfDay(first) == startOfDay(second)
}
