package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.model.ListOption;
import com.talsatra.common.quickBlox.messages.TextChatMessage;
import com.talsatra.common.quickBlox.messages.ticket_procedure.ProcedureInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An action of a running procedure's step: the knowledge action and the value (of type T) the user
 * gave it.
 */
public class TicketTaskAction<T> extends KnowledgeProcedureStepActionEntityDB {
    @SerializedName("value")
    private T mValue;
    @SerializedName("action_time")
    private long mActionTime;

    public TicketTaskAction(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
    }

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
        mActionTime = System.currentTimeMillis();
    }

    /**
     * Sets a value given at another time (as read back from the task's values file).
     */
    public void setValue(T value, long actionTime) {
        mValue = value;
        mActionTime = actionTime;
    }

    public long getActionTime() {
        return mActionTime;
    }

    /**
     * The chat message telling the action was taken: the action's name, with the procedure info
     * (type PROCEDURE_ACTION, the action type as subtype) of its step and task. The step's action
     * count is not part of the message.
     */
    public TextChatMessage generateChatMessage(int stepNumber, String stepCaption, int actionNumber, int actionCount,
                                               String taskUuid, int jobId, int procedureId, String procedureName) {
        TextChatMessage chatMessage = new TextChatMessage(getName(), 0);
        ProcedureInfo procedureInfo = new ProcedureInfo("PROCEDURE_ACTION", getActionType(), null, getName(), stepCaption,
                stepNumber, actionNumber, taskUuid, getItemId() == null ? 0 : getItemId(), jobId, mActionTime, procedureId,
                procedureName);
        chatMessage.setProcedureInfo(procedureInfo);
        return chatMessage;
    }

    public void resetValue() {
        mValue = null;
        mActionTime = 0;
    }

    /**
     * Taken once it holds a value; an empty list or text counts as not taken.
     */
    public boolean isActionTaken() {
        if (mValue == null) {
            return false;
        }
        if (mValue instanceof Collection) {
            return !((Collection<?>) mValue).isEmpty();
        }
        if (mValue instanceof CharSequence) {
            return ((CharSequence) mValue).length() > 0;
        }
        return true;
    }

    /**
     * Media actions wait for their local file to be uploaded; others have nothing to upload.
     */
    public boolean isActionReadyForUploading() {
        return false;
    }

    public boolean isLocalFilePresent() {
        return false;
    }

    /**
     * The options shown to the user: the named ones.
     */
    public List<ListOption> getVisibleListOptions() {
        List<ListOption> visible = new ArrayList<>();
        if (getListOptions() != null) {
            for (ListOption option : getListOptions()) {
                if (option.getName() != null && !option.getName().isEmpty()) {
                    visible.add(option);
                }
            }
        }
        return visible;
    }

    /**
     * Builds the ticket task action of a knowledge action, by its action type.
     */
    public static class TicketTaskActionFactory {

        public static TicketTaskAction<?> fromKnowledgeAction(KnowledgeProcedureStepActionEntityDB action) {
            String type = action.getActionType() == null ? "" : action.getActionType();
            switch (type) {
                case "TAKE_IMAGE":
                    return new TakeImageTaskAction(action);
                case "RECORD_VIDEO":
                    return new RecordVideoTaskAction(action);
                case "RECORD_AUDIO":
                    return new RecordAudioTaskAction(action);
                case "SIGNATURE":
                    return new SignatureTaskAction(action);
                case "TEXT_INPUT":
                    return new TextInputTaskAction(action);
                case "CHECKBOX":
                    return new CheckBoxTaskAction(action);
                case "SELECT_OPTION":
                    return new SelectOptionTaskAction(action);
                case "SCAN_BARCODE":
                    return new ScanBarcodeTaskAction(action);
                case "BRANCHING":
                    return new BranchingTaskAction(action);
                default:
                    return new TicketTaskAction<>(action);
            }
        }
    }
}
