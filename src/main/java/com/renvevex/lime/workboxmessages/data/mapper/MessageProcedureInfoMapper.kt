/*
 * Copies procedure details between the ProcedureInfo model and its database row, which is tied to
 * the message that owns it. Both directions move the same sixteen values, so a saved row reads
 * back with the same procedure fields.
 */
package com.renvevex.lime.workboxmessages.data.mapper

import com.renvevex.lime.data.database.entities.message.procedure.MessageProcedureInfoDbEntity
import com.renvevex.lime.workboxmessages.data.entity.ProcedureInfo

object MessageProcedureInfoMapper {

    fun fromDbEntity(
        dbEntity : MessageProcedureInfoDbEntity?
    ) : ProcedureInfo? {
        // A null row gives null, which matches the nullable procedureInfo in TextMessageMetadata.
        dbEntity ?: return null
        // The taskUuid column maps to taskUUID. The row's messageWorkboxId and messageUuid are
        // dropped, so the result has no link to its message.
        return ProcedureInfo(
            type = dbEntity.type,
            subtype = dbEntity.subtype,
            comment = dbEntity.comment,
            name = dbEntity.name,
            stepCaption = dbEntity.stepCaption,
            stepNumber = dbEntity.stepNumber,
            actionNumber = dbEntity.actionNumber,
            taskUUID = dbEntity.taskUuid,
            taskId = dbEntity.taskId,
            procedureName = dbEntity.procedureName,
            id = dbEntity.id,
            actionTime = dbEntity.actionTime,
            valueInfo = dbEntity.valueInfo,
            stepMandatory = dbEntity.stepMandatory,
            knowledgeProcedureId = dbEntity.knowledgeProcedureId,
            forwarded = dbEntity.forwarded
        )
    }

    fun toDbEntity(
        info: ProcedureInfo,
        messageId : Int,
        messageUuid: String
    ) : MessageProcedureInfoDbEntity {
        // messageId is stored as messageWorkboxId and, together with messageUuid, ties the row to
        // its message. The caller has to supply both because ProcedureInfo holds neither.
        return MessageProcedureInfoDbEntity(
            messageWorkboxId = messageId,
            messageUuid = messageUuid,
            type = info.type,
            subtype = info.subtype,
            comment = info.comment,
            name = info.name,
            stepCaption = info.stepCaption,
            stepNumber = info.stepNumber,
            actionNumber = info.actionNumber,
            taskUuid = info.taskUUID,
            taskId = info.taskId,
            procedureName = info.procedureName,
            id = info.id,
            actionTime = info.actionTime,
            valueInfo = info.valueInfo,
            stepMandatory = info.stepMandatory,
            knowledgeProcedureId = info.knowledgeProcedureId,
            forwarded = info.forwarded
        )
    }
}
