/*
 * Holds a procedure state message's metadata, which Gson fills from snake_case JSON keys. It
 * identifies the procedure by an integer id, a uuid string and a separate knowledge procedure id.
 */
package com.renvevex.lime.workboxmessages.data.entity.metadata

import com.google.gson.annotations.SerializedName

/**
 * Only comment and assigneeName are nullable; assigneeId is a plain Int, so a name can be null
 * even when an id is present.
 */
data class ProcedureStateMessageMetadata(@SerializedName("procedure_name") val procedureName: String,
                                         @SerializedName("procedure_state") val procedureState: String,
                                         @SerializedName("comment") val comment: String?,
                                         @SerializedName("procedure_id") val procedureId: Int,
                                         @SerializedName("procedure_uuid") val procedureUuid: String,
                                         @SerializedName("knowledge_procedure_id") val knowledgeProcedureId: Int,
                                         @SerializedName("assignee_id") val assigneeId: Int,
                                         @SerializedName("assignee_name") val assigneeName: String?)
