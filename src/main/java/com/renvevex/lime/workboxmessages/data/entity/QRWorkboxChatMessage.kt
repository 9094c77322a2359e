package com.renvevex.lime.workboxmessages.data.entity

import com.google.gson.Gson
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.workboxmessages.data.entity.metadata.QRMessageMetadata
import java.util.Date

class QRWorkboxChatMessage(val message: String,
                           val title: String?,
                           id: Int,
                           chatId: Int,
                           contact: BriefContact?,
                           senderName: String,
                           status: Status,
                           sentTime: Date, editedTime: Date, isPinned: Boolean, isSilent: Boolean,
                           order: Int, uuid: String, info: ProcedureInfo? = null, receivedStatus: DeliveryStatus = DeliveryStatus.INVALID,
                           readStatus: DeliveryStatus = DeliveryStatus.INVALID):
  UserWorkboxChatMessage(id, chatId, contact, senderName, Type.QRMessage, status, sentTime, editedTime,
    isPinned, isSilent, order, uuid, info, receivedStatus, readStatus) {

    /**
     * The content is the raw scanned text; the title travels only in the metadata.
     */
    override fun getContent(): String = message

    /**
     * procedureInfo is the info passed through to UserWorkboxChatMessage. Default Gson drops it
     * from the JSON when it is null.
     */
    override fun getMetadata(): String = Gson().toJson(QRMessageMetadata(
      message,
      title,
      procedureInfo))
}
