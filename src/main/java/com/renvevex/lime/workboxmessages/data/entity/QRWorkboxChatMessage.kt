/*
 * Represents a QR message whose content is the message text and whose metadata is Gson JSON of
 * message, title and procedureInfo, built on each access. It passes the shared fields to
 * UserWorkboxChatMessage with type Type.QRMessage; info defaults to null.
 */
package com.renvevex.lime.workboxmessages.data.entity

import com.google.gson.Gson
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.workboxmessages.data.entity.metadata.QRMessageMetadata
import java.util.Date

class QRWorkboxChatMessage(val message: String,
                           val title: String?,
                           id: Int,
                           workboxId: Int,
                           contact: BriefContact?,
                           senderName: String,
                           status: Status,
                           sentTime: Date, editedTime: Date, deleted: Boolean, edited: Boolean,
                           version: Int, uuid: String, info: ProcedureInfo? = null, receivedStatus: DeliveryStatus = DeliveryStatus.INVALID,
                           readStatus: DeliveryStatus = DeliveryStatus.INVALID):
  UserWorkboxChatMessage(id, workboxId, contact, senderName, Type.QRMessage, status, sentTime, editedTime,
    deleted, edited, version, uuid, info, receivedStatus, readStatus) {

    override val content: String get() = message

    /**
     * With Gson's default settings, null fields are left out, so a null title or procedureInfo
     * produces JSON without that key.
     */
    override val metadata: String get() = Gson().toJson(QRMessageMetadata(
      message,
      title,
      procedureInfo))
}
