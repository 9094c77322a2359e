/*
 * Carries a chat message that reports a procedure's state change for a user, with its name,
 * comment and task identifiers, serialized through Gson. Search matching applies only to new or
 * canceled procedures. Cloning uses a Gson round trip, so the copy holds exactly what Gson writes
 * and reads back for this class.
 */
package com.talsatra.common.quickBlox.messages.ticket_procedure;

import android.text.TextUtils;

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.quickBlox.messages.AbsUserChatMessage;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ProcedureStateChatMessage extends AbsUserChatMessage {
    /**
     * Public key names that other code can use. Their values match the serialized names of the
     * state and UUID fields.
     */
    public static final String PROCEDURE_UUID_KEY = "procedure_uuid";
    public static final String PROCEDURE_STATE_KEY = "procedure_state";

    @SerializedName("procedure_state")
    private ProcedureState mProcedureState;

    @SerializedName("procedure_name")
    private String mProcedureName;

    /**
     * The JSON key "procedure_id" fills mTaskId, so on the wire the task id travels under the
     * procedure key.
     */
    @SerializedName("procedure_id")
    private int mTaskId;
    @SerializedName("procedure_uuid")
    private String mTaskUuid;
    @SerializedName("comment")
    private String mComment;
    @SerializedName("knowledge_procedure_id")
    private int mKnowledgeProcedureId;

    public ProcedureStateChatMessage(ProcedureState state, int userId, String procedureName, String comment, int taskId, String taskUuid, int knowledgeProcedureId) {
        super(MessageType.ProcedureState, userId);
        mProcedureName = procedureName;
        mProcedureState = state;
        mComment = comment;
        mTaskId = taskId;
        mTaskUuid = taskUuid;
        mKnowledgeProcedureId = knowledgeProcedureId;
    }

    public String getProcedureName() {
        return mProcedureName;
    }

    public ProcedureState getProcedureState() {
        return mProcedureState;
    }

    public String getComment() {
        return mComment;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public String getTaskUuid() {
        return mTaskUuid;
    }

    public int getKnowledgeProcedureId() { return mKnowledgeProcedureId; }

    public void setProcedureState(ProcedureState procedureState) {
        mProcedureState = procedureState;
    }

    public void setProcedureName(String procedureName) {
        mProcedureName = procedureName;
    }

    /**
     * Only NEW or CANCELED messages can match. The name and comment are lowercased but
     * searchRequest is not, so a request with capitals never matches; callers must pass it
     * lowercased. An empty or null comment is skipped, but mProcedureName must be non-null.
     */
    @Override
    public boolean searchText(String searchRequest) {
        return (mProcedureState == ProcedureState.NEW || mProcedureState == ProcedureState.CANCELED)
                && (mProcedureName.toLowerCase().contains(searchRequest)
                    || !TextUtils.isEmpty(mComment) && mComment.toLowerCase().contains(searchRequest));
    }

    /**
     * Only canceled procedures report that they need a participant name.
     */
    public boolean requiresParticipantName() {
        return getProcedureState() == ProcedureState.CANCELED;
    }

    /**
     * Serializing to JSON and parsing back gives an independent instance, but only data that Gson
     * writes for this class survives, including the inherited fields it serializes.
     */
    @Override
    public AbsChatMessage clone(Gson gson) {
        return gson.fromJson(gson.toJson(this), ProcedureStateChatMessage.class);
    }
}
