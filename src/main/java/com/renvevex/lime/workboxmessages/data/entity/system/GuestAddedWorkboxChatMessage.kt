/*
 * Models the system chat message that reports a guest being added to a workbox. The constructor
 * fixes the subtype to GuestAdded and forwards the metadata and every common message field, in
 * order, to SystemWorkboxChatMessage. Only action and inviteType stay in this class. The delivery
 * and read statuses default to INVALID when callers leave them out.
 */
package com.renvevex.lime.workboxmessages.data.entity.system

import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.SystemWorkboxChatMessage
import com.renvevex.lime.workboxmessages.data.entity.SystemWorkboxMessageSubtype
import com.renvevex.lime.workboxmessages.data.entity.metadata.SystemMessageMetadata
import java.util.Date

class GuestAddedWorkboxChatMessage (
    val action: String,
    val inviteType: String,
    innerMetadata: SystemMessageMetadata,
    id: Int,
    workboxId: Int,
    contact: BriefContact?,
    senderName: String,
    status: BaseWorkboxChatMessage.Status,
    sentTime: Date,
    editedTime: Date,
    deleted: Boolean,
    edited: Boolean,
    version: Int,
    uuid: String,
    receivedStatus: BaseWorkboxChatMessage.DeliveryStatus = BaseWorkboxChatMessage.DeliveryStatus.INVALID,
    readStatus: BaseWorkboxChatMessage.DeliveryStatus = BaseWorkboxChatMessage.DeliveryStatus.INVALID
) : SystemWorkboxChatMessage (
    SystemWorkboxMessageSubtype.GuestAdded,
    innerMetadata,
    id, workboxId, contact,
    senderName, status, sentTime,
    editedTime, deleted, edited,
    version, uuid, receivedStatus, readStatus
) {
    /**
     * These are the known inviteType values, but nothing in this class checks inviteType against
     * them, so any string is accepted.
     */
    companion object {
        const val INVITE_TYPE_EMAIL = "email"
        const val INVITE_TYPE_PHONE = "phone"
        const val INVITE_TYPE_EMAIL_AND_PHONE = "email_and_phone"
    }

}
