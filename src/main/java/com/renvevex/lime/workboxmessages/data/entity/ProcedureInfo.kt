/*
 * Holds one procedure step action as parsed by Gson, with each property bound to the snake_case
 * JSON key named in its SerializedName annotation. QRWorkboxChatMessage accepts one as its
 * optional info argument.
 */
package com.renvevex.lime.workboxmessages.data.entity

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these properties by reflection rather than through Kotlin null checks, so a key
 * missing from the JSON can leave a non-null String here as null; only comment and valueInfo are
 * declared nullable.
 */
data class ProcedureInfo (

    @SerializedName("type")
    val type: String,

    @SerializedName("subtype")
    val subtype: String,

    @SerializedName("comment")
    val comment: String?,

    @SerializedName("name")
    val name: String,

    @SerializedName("step_caption")
    val stepCaption: String,

    @SerializedName("step_number")
    val stepNumber: Int,

    @SerializedName("action_number")
    val actionNumber: Int,

    @SerializedName("task_uuid")
    val taskUUID: String,

    @SerializedName("task_id")
    val taskId: Int,

    @SerializedName("procedure_name")
    val procedureName: String,

    @SerializedName("id")
    val id: Int,

    @SerializedName("action_time")
    val actionTime: Long,

    @SerializedName("value_info")
    val valueInfo: String?,

    @SerializedName("step_mandatory")
    val stepMandatory: Boolean,

    @SerializedName("knowledge_procedure_id")
    val knowledgeProcedureId: Int,

    @SerializedName("forwarded")
    val forwarded: Boolean
) {
    companion object {
        /**
         * Compile-time constant, reachable without an instance.
         */
        const val PROCEDURE_CHAT_MESSAGE_TYPE_STEP_PROGRESS = "PROCEDURE_STEP_PROGRESS"
    }
}
