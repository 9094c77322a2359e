package com.renvevex.lime.workbox

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.customfields.data.BaseCustomField
import com.renvevex.lime.customfields.data.value.BaseCustomFieldValue
import java.util.Date

/**
 * unreadMessageCount is the only var; because it is a constructor property, changing it in place
 * also changes equals and hashCode.
 */
data class Workbox(
    val id: Int,
    val token: String?,
    val lastActiveAt: Date,
    val reportedAt: Date,
    val createdBy: BriefContact,
    var unreadMessageCount: Int,
    val status: Status,
    val participants: List<Participant>,
    val closedAt: Date?,
    val title: String?,
    val customFields: List<BaseCustomField>,
    val customFieldValues: List<BaseCustomFieldValue<*>>,
    val proceduresCount: Int,
    val procedures: List<TicketTask>,
    val guests: List<Guest>
) {
    /**
     * Shared constants, not per-instance data.
     */
    companion object {
        const val TYPE = "workbox"
        const val VERSION = "v2"
    }
}
