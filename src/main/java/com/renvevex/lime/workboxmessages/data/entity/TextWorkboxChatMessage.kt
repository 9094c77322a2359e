/*
 * Text chat message whose only own field is the message body. Both the displayed content and a
 * JSON metadata string are derived from that body. WorkboxMessagesSerializer.deserialize rebuilds
 * the message by reading that JSON back through TextMessageMetadata.
 */
package com.renvevex.lime.workboxmessages.data.entity

import com.google.gson.Gson
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.DeliveryStatus
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.Status
import com.renvevex.lime.workboxmessages.data.entity.BaseWorkboxChatMessage.Type
import com.renvevex.lime.workboxmessages.data.entity.metadata.TextMessageMetadata
import java.util.Date

/**
 * The type is always Type.Text, and info is passed up as the parent's procedureInfo.
 */
class TextWorkboxChatMessage(
    val message: String,
    id: Int,
    workboxId: Int,
    contact: BriefContact?,
    senderName: String,
    status: Status,
    sentTime: Date,
    editedTime: Date,
    deleted: Boolean,
    edited: Boolean,
    version: Int,
    uuid: String,
    info: ProcedureInfo? = null,
    receivedStatus: DeliveryStatus = DeliveryStatus.INVALID,
    readStatus: DeliveryStatus = DeliveryStatus.INVALID
) : UserWorkboxChatMessage(
    id, workboxId, contact, senderName, Type.Text,
    status, sentTime, editedTime, deleted, edited, version, uuid,
    info, receivedStatus, readStatus
) {

    override val content: String get() = message

    /**
     * A new Gson is built on every read, and the JSON is re-serialized each time. Only two fields
     * are written: the text and procedureInfo.
     */
    override val metadata: String get() = Gson().toJson(
        TextMessageMetadata(
            message = message,
            procedureInfo = procedureInfo
        )
    )
}
