/*
 * Adapts a Ticket into a WorkboxListItem. The m-prefixed constructor properties default to values
 * read from the ticket once, when the DTO is built. The interface overrides read the wrapped
 * ticket on every call instead. If the ticket's values change after construction, or a caller
 * passes explicit m-values, the properties and the overrides can report different data.
 */
package com.talsatra.common.communication.ticketServerInterface.responses

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask

/**
 * Any m-property can be supplied explicitly to override the ticket's value. As a data class,
 * equals, hashCode and copy cover the ticket and all m-properties, so two DTOs for the same ticket
 * compare unequal if any override differs.
 */
data class TicketDto(
    val ticket: Ticket,
    val mTicketId: Int = ticket.ticketId,
    val mRoomId: String? = ticket.roomId,
    val mEventsRoomId: String? = ticket.eventsRoomId,
    val mIsPrivateChannels: Boolean = ticket.isPrivateChannels,
    val mParticipateList: List<Ticket.Participant>? = ticket.participateList,
    val mStatus: Ticket.Status? = ticket.status,
    val mCreator: Ticket.Creator? = ticket.creator,
    val mCreatedAt: Long = ticket.createdAt,
    val mAssignedAt: Long = ticket.assignedAt,
    val mClosedAt: Long = ticket.closedAt,
    val mLastMessageTime: Long = ticket.lastMessageTime,
    val mMessageCount: Int = ticket.messageCount,
    val mFields: List<Any>? = ticket.fields,
    val mPossibleParticipants: List<String>? = ticket.possibleParticipants,
    val mUnreadMessageCount: Long = ticket.unreadMessageCount,
    val mType: Ticket.Type? = ticket.type,
    val mDeviceUserTicket: Boolean = ticket.isDeviceUserTicket,
    val mTicketTasks: List<TicketTask>? = ticket.ticketTasks,
    val mProceduresCount: Int = ticket.proceduresCount,
    val mDuration: Long = ticket.duration,
    val mDeletedMessages: List<String>? = ticket.deletedMessages,
    val mDeletedMessagesServerUpdateTime: Long = ticket.deletedMessagesServerUpdateTime,
    val mDeletedMessagesLocalUpdateTime: Long = ticket.deletedMessagesLocalUpdateTime,
    val mTicketOfflineSyncRequired: Boolean = ticket.isTicketOfflineSyncRequired,
    val mLoadingStatus: Ticket.LoadingStatus? = ticket.loadingStatus,
    val mSeenMessageCount: Int = ticket.seenMessageCount,
    val mDiagramsCount: Int = ticket.diagramsCount,
    val mSeenDiagramsCount: Int = ticket.unSeenDiagramsCount,
    val mReadOnly: Boolean = ticket.isReadOnly
): WorkboxListItem {
    // The list-item methods ignore the m-properties and delegate straight to the ticket, so
    // overriding an m-value has no effect on what the workbox list sees.
    override fun isIncomingRequest(): Boolean {
        return ticket.isIncomingRequest
    }

    override fun isMemo(): Boolean {
        return ticket.isMemo
    }

    override fun isOutgoingRequest(): Boolean {
        return ticket.isOutgoingRequest
    }

    override fun getCanBeReopened(): Boolean {
        return ticket.canBeReopened
    }

    override fun getCreationTime(): Long {
        return ticket.creationTime
    }

    override fun getDescription(): String? {
        return ticket.description
    }

    override fun getItemId(): Int {
        return ticket.itemId
    }

    override fun getLastActiveAt(): Long {
        return ticket.lastActiveAt
    }

    override fun getTitle(): String {
        return ticket.title
    }

    override fun getUnreadMessagesCount(): Int {
        return ticket.unreadMessagesCount
    }

}
