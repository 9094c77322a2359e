package com.renvevex.lime.workboxmessages.data.entity

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState
import com.google.gson.Gson
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.lime.workboxmessages.data.entity.metadata.ProcedureStateMessageMetadata
import java.util.Date

class ProcedureStateWorkboxChatMessage(

  val procedureName: String,
  val procedureState: ProcedureState,
  val comment: String?,
  val procedureId: Int,
  val procedureUuid: String,
  val knowledgeProcedureId: Int,
  val assigneeId: Int,
  val assigneeName: String?,
  id: Int,
  chatId: Int, contact: BriefContact?, senderName: String,
  status: Status,
  sentTime: Date,
  editedTime: Date,
  isPinned: Boolean,
  isSilent: Boolean,
  order: Int,
  uuid: String,
  receivedStatus: DeliveryStatus = DeliveryStatus.INVALID,
  readStatus: DeliveryStatus = DeliveryStatus.INVALID
) : BaseWorkboxChatMessage(
  id, chatId, contact, senderName, Type.ProcedureState, status, sentTime, editedTime, isPinned, isSilent, order, uuid,
  receivedStatus,
  readStatus
) {

    /**
     * The content is the enum constant name, so renaming a ProcedureState constant changes the
     * content stored for new messages.
     */
    override fun getContent(): String {
        return procedureState.name
    }

    /**
     * A new Gson is built per call. With default Gson settings, a null comment or assigneeName is
     * left out of the JSON rather than written as null.
     */
    override fun getMetadata(): String {
        return Gson().toJson(
            ProcedureStateMessageMetadata(
                procedureName,
                procedureState.name,
                comment,
                procedureId,
                procedureUuid,
                knowledgeProcedureId,
                assigneeId,
                assigneeName
            )
        )
    }

}
