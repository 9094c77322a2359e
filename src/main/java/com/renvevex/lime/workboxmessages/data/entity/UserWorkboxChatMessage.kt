/*
 * Abstract layer between BaseWorkboxChatMessage and the user-sent message kinds. It adds only the
 * nullable procedureInfo and passes every other argument through to the base in the same order.
 */
package com.renvevex.lime.workboxmessages.data.entity

import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.DeliveryStatus
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.Status
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.Type
import java.util.Date

/**
 * Each subclass supplies its own Type. Both delivery statuses default to INVALID when a caller
 * omits them.
 */
abstract class UserWorkboxChatMessage(
    id: Int,
    workboxId: Int,
    contact: BriefContact?,
    senderName: String,
    type: Type,
    status: Status,
    sentTime: Date,
    editedTime: Date,
    deleted: Boolean,
    edited: Boolean,
    version: Int,
    uuid: String,
    val procedureInfo: ProcedureInfo?,
    receivedStatus: DeliveryStatus = DeliveryStatus.INVALID,
    readStatus: DeliveryStatus = DeliveryStatus.INVALID
) : BaseWorkboxChatMessage(
    id, workboxId, contact,
    senderName, type, status, sentTime, editedTime,
    deleted, edited, version, uuid,
    receivedStatus, readStatus
)
