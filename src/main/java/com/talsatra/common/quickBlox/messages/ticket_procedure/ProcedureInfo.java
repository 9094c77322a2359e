/*
 * Holds one procedure step event exchanged in chat, serialized with Gson under snake_case and
 * camelCase keys. The constructor fixes the identity and timing fields. Value info, forwarded and
 * step-mandatory are set afterwards through setters. The getters read the stored values, except
 * for the step caption, which is built from localized string resources when step numbers are
 * present, and the action time, which is also offered as a localized time string. Whether a step
 * was skipped is read from the subtype.
 */
package com.talsatra.common.quickBlox.messages.ticket_procedure;

import androidx.annotation.Nullable;

import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTaskStep;
import com.talsatra.common.utils.DateUtils;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.fieldbitcommon.R;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProcedureInfo implements Serializable {
    /**
     * Public keys and a type value, exposed so other code can refer to the same names that the
     * annotated fields below serialize under.
     */
    public static final String PROCEDURE_CHAT_MESSAGE_TYPE_STEP_PROGRESS = "PROCEDURE_STEP_PROGRESS";
    public static final String TASK_UUID_KEY = "task_uuid";
    public static final String ACTION_TIME_KEY = "action_time";
    public static final String FORWARDED_KEY = "forwarded";
    public static final String ITEM_ID_KEY = "id";
    /**
     * Fields marked final are set once by the constructor. The three non-final ones at the end
     * stay null or false until their setters are called.
     */
    @SerializedName("type")
    private final String mType;
    @SerializedName("subtype")
    private final String mSubtype;
    @SerializedName("comment")
    private final String mComment;
    @SerializedName("name")
    private final String mName;
    @SerializedName("step_caption")
    private final String mStepCaption;
    @SerializedName("stepNumber")
    private final int mStepNumber;
    @SerializedName("actionNumber")
    private final int mActionNumber;
    @SerializedName(TASK_UUID_KEY)
    private final String mTaskUuid;
    @SerializedName(ITEM_ID_KEY)
    private final int mId;
    @SerializedName(ACTION_TIME_KEY)
    private final long mActionTime;
    @SerializedName("task_id")
    private final int mTaskId;
    @SerializedName("knowledge_procedure_id")
    private final int mKnowledgeProcedureId;
    @SerializedName("procedure_name")
    private final String mProcedureName;
    @SerializedName("value_info")
    private String mValueInfo;
    @SerializedName(FORWARDED_KEY)
    private boolean mForwarded;
    @SerializedName("step_mandatory")
    private boolean mStepMandatory;

    public ProcedureInfo(String type, String subtype, @Nullable String comment, String name, String stepCaption,
                         int stepNumber, int actionNumber, String taskUuid, int id, int taskId, long actionTime, int knowledgeProcedureId, String procedureName) {
        mType = type;
        mSubtype = subtype;
        mComment = comment;
        mName = name;
        mStepCaption = stepCaption;
        mStepNumber = stepNumber;
        mActionNumber = actionNumber;
        mTaskUuid = taskUuid;
        mId = id;
        mActionTime = actionTime;
        mTaskId = taskId;
        mKnowledgeProcedureId = knowledgeProcedureId;
        mProcedureName = procedureName;
    }

    public String getType() {
        return mType;
    }

    public String getSubtype() {
        return mSubtype;
    }

    public String getComment() {
        return mComment;
    }

    public String getName() {
        return mName;
    }

    /**
     * A positive step number takes priority over the stored caption. With step 3 and action 2 the
     * two-number resource is formatted with (3, 2). With step 3 and action 0 only the step
     * resource is used. With step 0 the raw mStepCaption is returned, even if the action number is
     * positive.
     */
    public String getStepCaption() {
        if (mStepNumber > 0) {
            if (mActionNumber > 0) {
                return ResourcesManager.getString(R.string.procedure_step_action_caption_placeholder, mStepNumber, mActionNumber);
            } else {
                return ResourcesManager.getString(R.string.procedure_step_holder, mStepNumber);
            }
        } else {
            return mStepCaption;
        }
    }

    public int getStepNumber() {
        return mStepNumber;
    }

    public int getActionNumber() {
        return mActionNumber;
    }

    public String getTaskUuid() {
        return mTaskUuid;
    }

    public int getId() {
        return mId;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public long getActionTime() {
        return mActionTime;
    }

    public int getKnowledgeProcedureId() {
        return mKnowledgeProcedureId;
    }

    /**
     * Formats mActionTime with DateUtils as a localized time of day, so the result depends on the
     * device locale.
     */
    public String getActionTimeFormattedToTime() {
        return DateUtils.toTimeStringLocalized(getActionTime());
    }

    public String getValueInfo() {
        return mValueInfo;
    }

    public void setValueInfo(String valueInfo) {
        mValueInfo = valueInfo;
    }

    public String getProcedureName() {
        return mProcedureName;
    }

    public boolean isForwarded() {
        return mForwarded;
    }

    public void setForwarded(boolean forwarded) {
        mForwarded = forwarded;
    }

    public boolean isStepMandatory() {
        return mStepMandatory;
    }

    public void setStepMandatory(boolean mandatory) {
        mStepMandatory = mandatory;
    }

    /**
     * Compares the subtype with the enum constant's name, so the match is exact and
     * case-sensitive. The subtype must not be null here, or equals will throw.
     */
    public boolean isStepSkipped() {
        return getSubtype().equals(TicketTaskStep.TicketTaskStepEvent.STEP_SKIPPED.name());
    }
}
