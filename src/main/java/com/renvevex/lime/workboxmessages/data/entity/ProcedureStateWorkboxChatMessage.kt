/*
 * Represents a chat message that reports a procedure's state, handing the common fields to
 * BaseWorkboxChatMessage with the type fixed to Type.ProcedureState. content exposes only
 * procedureState.name. metadata serializes the procedure fields plus that same name to JSON with a
 * new Gson on each read. Both are getters over val properties, so they are recomputed on every
 * access but never change.
 */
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
  workboxId: Int, contact: BriefContact?, senderName: String,
  status: Status,
  sentTime: Date,
  editedTime: Date,
  deleted: Boolean,
  edited: Boolean,
  version: Int,
  uuid: String,
  receivedStatus: DeliveryStatus = DeliveryStatus.INVALID,
  readStatus: DeliveryStatus = DeliveryStatus.INVALID
) : BaseWorkboxChatMessage(
  id, workboxId, contact, senderName, Type.ProcedureState, status, sentTime, editedTime, deleted, edited, version, uuid,
  receivedStatus,
  readStatus
) {

    override val content: String get() {
        return procedureState.name
    }

    /**
     * Arguments are passed by position, so their order must match the
     * ProcedureStateMessageMetadata constructor; the state goes in as its name string, not as the
     * object.
     */
    override val metadata: String get() {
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
