package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.BranchingTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;
import com.talsatra.common.model.ListOption;
import com.talsatra.common.quickBlox.messages.TextChatMessage;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;
import com.talsatra.common.quickBlox.messages.ticket_procedure.ProcedureInfo;
import com.talsatra.common.utils.KnowledgeUtil;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.fieldbitcommon.R;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class representing a step of a ticket task.
 */
public class TicketTaskStep extends KnowledgeProcedureStepEntityDB {
    
    /**
     * These keys are shared by getValueJson and checkStepValueJsonAndUpdateIfNeeded, so both sides
     * keep the same format.
     */
    private static final String JSON_TYPE_VALUE = "PROCEDURE_STEP";
    private static final String JSON_KEY_COMMENT = "comment";
    private static final String JSON_KEY_VALUE = "value";
    private static final String JSON_KEY_TIMESTAMP = "timestamp";

    /**
     * Enum containing the possible states of a ticket task step.
     */
    public enum TicketTaskState {
        PENDING,
        COMPLETED,
        SKIPPED,
        ACTIVE,
    }
    
    /**
     * Enum containing the values possible for a ticket task step event.
     */
    public enum TicketTaskStepEvent {
        STEP_COMPLETED,
        STEP_SKIPPED,
        STEP_STARTED
    }
    
    @SerializedName("step_state")
    private TicketTaskState mState;
    @SerializedName("step_comment")
    private String mStepComment;
    @SerializedName("update_time")
    private long mStepUpdatedTime;
    
    /**
     * Copies the other step and turns each procedure action item into a task action. Other items
     * are kept, optionally with their offline download status reset.
     */
    public TicketTaskStep(KnowledgeProcedureStepEntityDB other, boolean keepDownloadProgress) {
        super(other);

        List<KnowledgeBaseEntityDB> newStepItems = new ArrayList<>();
        for (KnowledgeBaseEntityDB entity : getStepItems()) {
            // The type match ignores case; action items skip the download status reset below.
            if (entity.getType().equalsIgnoreCase("PROCEDURE_ACTION")) {
                //noinspection ConstantConditions
                newStepItems.add(TicketTaskAction.TicketTaskActionFactory.fromKnowledgeAction((KnowledgeProcedureStepActionEntityDB) entity));
                continue;
            }
            
            if (!keepDownloadProgress) {
                //Reset the offline download status of the attachment.
                entity.setOfflineDownloadStatus(0);
            }
            
            newStepItems.add(entity);
        }

        // Replaces the inherited item list with the rebuilt one.
        setStepItems(newStepItems);
    }
    
    /**
     * Completes the step if all actions are done.
     *
     * @return boolean true if the step gets completed. False otherwise.
     */
    public boolean finishStep() {
        //Check if all actions are done. We can then complete the step.
        if (areAllActionsDone()) {
            // setState also stamps the update time, because COMPLETED is not ACTIVE.
            setState(TicketTaskState.COMPLETED);
            return true;
        }

        return false;
    }
    
    /**
     * Checks if all of the actions are done. Ignores mandatory flag.
     *
     * @return boolean setting whether all actions are done.
     */
    private boolean areAllActionsDone() {
        // With no actions this returns true, so such a step completes at once. Every action must
        // be a TicketTaskAction or the cast fails.
        for (KnowledgeProcedureStepActionEntityDB action : getActions()) {
            if (!((TicketTaskAction) action).isActionTaken()) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Marks the step as active again, resetting its actions and comment.
     */
    public void redoStep() {
        // The time is set explicitly because setState skips it for ACTIVE.
        resetAllActions();
        mStepComment = null;
        setStepUpdatedTimeToCurrent();
        setState(TicketTaskState.ACTIVE);
    }

    /**
     * Return the step id for the next step to be shown after this step.
     * <p>
     * Uses the first branching action whose selected value matches one of its list options.
     *
     * @return Integer id value for the next step, or -1 if none is found.
     */
    public int getNextBranchingStepId() {
        // Actions are checked in order, and the first branching action with a matching option
        // decides; later ones are ignored.
        List<KnowledgeProcedureStepActionEntityDB> actions = getActions();
        if (CollectionUtils.isEmpty(actions)) {
            return -1;
        }

        for (KnowledgeProcedureStepActionEntityDB action : actions) {
            if (action instanceof BranchingTaskAction) {
                TicketTaskAction branchAction = (BranchingTaskAction) action;
                if (!CollectionUtils.isEmpty((Collection<?>) branchAction.getValue())) {
                    // The value is expected to be an ArrayList whose first element is the Integer
                    // id of the selected option; only that first element is used.
                    int branchId = (Integer) ((ArrayList<?>) branchAction.getValue()).get(0);
                    for (ListOption option : action.getListOptions()) {
                        if (option.getId() == branchId) {
                            return BranchActionUtils.INSTANCE.getNextStepIdFromBranchValue(option);
                        }
                    }
                }
            }
        }

        // Reached when no branching action has a value matching any of its options.
        return -1;
    }

    /**
     * Resets the values of all the step actions.
     */
    private void resetAllActions() {
        for (KnowledgeProcedureStepActionEntityDB action : getActions()) {
            ((TicketTaskAction) action).resetValue();
        }
    }

    /**
     * Skips the step.
     *
     * @param stepComment String representing the comment provided for skipping the step.
     */
    public void skipStep(String stepComment) {
        // Skipping keeps the action values as they are; only the comment and state change.
        mStepComment = stepComment; //can be null
        setState(TicketTaskState.SKIPPED);
    }
    
    /** @return TicketTaskState the state of the current step. */
    public TicketTaskState getState() {
        // A missing state, as after deserialisation without step_state, is stored as PENDING, so
        // this getter also writes the field.
        if (mState == null) {
            mState = TicketTaskState.PENDING;
        }
        return mState;
    }

    /** Returns a boolean setting whether the step is active or not. */
    public boolean isActive() {
        return getState().equals(TicketTaskState.ACTIVE);
    }

    /** Returns a boolean setting whether the step is pending or not. */
    public boolean isPending() {
        return getState().equals(TicketTaskState.PENDING);
    }
    
    /** Returns a boolean setting whether the step is finished (skipped or completed) or not.  */
    public boolean isFinished() {
        return getState().equals(TicketTaskState.COMPLETED) || getState().equals(TicketTaskState.SKIPPED);
    }
    
    /** Returns a boolean setting whether the step is skipped or not. */
    public boolean isSkipped() {
        return getState().equals(TicketTaskState.SKIPPED);
    }

    /** @return boolean setting whether current step is completed. */
    public boolean isCompleted() {
        return getState().equals(TicketTaskState.COMPLETED);
    }

    /** @return the timestamp(in milliseconds) when the procedure step has been last updated. */
    public long getStepUpdatedTime() {
        return mStepUpdatedTime;
    }

    private void setStepUpdatedTime(long timestamp) {
        mStepUpdatedTime = timestamp;
    }

    /**
     * Sets {@link TicketTaskStep#mStepUpdatedTime} as {@link System#currentTimeMillis()} which is UTC based.
     */
    private void setStepUpdatedTimeToCurrent() {
        setStepUpdatedTime(System.currentTimeMillis());
    }

    /** Gets the count of uncompleted actions. */
    public int getUncompletedActionsCount() {
        int uncompletedActionsCount = 0;
        // A completed step reports zero even if some actions were never taken; a skipped step
        // still counts them.
        if (getState().equals(TicketTaskState.COMPLETED)) {
            return 0;
        }

        //Check for uncompleted actions;
        for (KnowledgeProcedureStepActionEntityDB action : getActions()) {
            if (!((TicketTaskAction) action).isActionTaken()) {
                uncompletedActionsCount++;
            }
        }

        return uncompletedActionsCount;
    }

    /** Returns a boolean setting whether step has uncompleted actions. */
    public boolean hasUncompletedActions() {
        return getUncompletedActionsCount() > 0;
    }

    /**
     * Sets the state of the step and if the state is not an active one update the step updated time as well.
     *
     * @param state TicketTaskState state of the step.
     */
    public void setState(TicketTaskState state) {
        mState = state;
        // ACTIVE leaves the time untouched; callers that need it updated, like redoStep, set it
        // themselves.
        if (state != TicketTaskState.ACTIVE) {
            setStepUpdatedTimeToCurrent();
        }
    }

    /** @return String comment for the step. */
    public String getStepComment() {
        return mStepComment;
    }

    /**
     * Get the AR supported image attachments of the step as {@link ImageChatMessage}.
     *
     * @return - List<ImageChatMessage></> - all AR supported step image attachments as {@link ImageChatMessage}.
     */
    public List<ImageChatMessage> getARImageItemsAsMessages() {
        List<ImageChatMessage> imageChatMessages = new ArrayList<>();
        for (KnowledgeBaseEntityDB entity : getStepItems()) {
            if (entity.getType().equals("IMAGE")) {
                KnowledgeImageEntityDB image = (KnowledgeImageEntityDB) entity;
                // Only images that carry annotations and whose subtype is also IMAGE are
                // converted.
                if (image.hasAnnotationsInfo() && image.getSubType().equals("IMAGE")) {
                    imageChatMessages.add(KnowledgeUtil.convertToImageChatMessage(image, true));
                }
            }
        }

        return imageChatMessages;
    }

    /**
     * Returns every IMAGE item, with no annotation or subtype filter.
     */
    public ArrayList<KnowledgeBaseEntityDB> getKnowledgeImages() {
        ArrayList<KnowledgeBaseEntityDB> images = new ArrayList<>();
        for (KnowledgeBaseEntityDB entity : getStepItems()) {
            if (entity.getType().equals("IMAGE")) {
                images.add(entity);
            }
        }

        return images;
    }
    
    /**
     * Generate the chat message describing the current state of the step.
     * <p>
     * It contains the information about state and when it has been updated at.
     *
     * @param senderId int id used as the sender of the chat message.
     * @param participatingUserName String name of the participating user.
     * @param ticketId int id of the ticket.
     * @param participatingUserId int id of the participating user.
     * @param accountName String name of the account.
     * @return {@link TextChatMessage} carrying the {@link ProcedureInfo} of the step, or null if the state has no event.
     */
    @Nullable
    public TextChatMessage generateChatMessage(int senderId, String participatingUserName, int ticketId, int participatingUserId, String accountName) {
        String messageText;
        // PENDING has no message, so the method returns null for a step that has not started.
        switch (getState()) {
            case SKIPPED:
                //noinspection VariableNotUsedInsideIf
                if (TextUtils.isEmpty(getStepComment())) {
                    messageText = ResourcesManager.getString(R.string.ticket_procedure_step_skipped_chat_message_without_comment, getOrderIndexForDisplay(), getName());
                } else {
                    messageText = ResourcesManager.getString(R.string.ticket_procedure_step_skipped_chat_message_ph, getOrderIndexForDisplay(), getName(), getStepComment());
                }
                break;
            case COMPLETED:
                messageText = ResourcesManager.getString(R.string.ticket_procedure_step_completed_chat_message_ph, getOrderIndexForDisplay(), getName());
                break;
            case ACTIVE:
                messageText = ResourcesManager.getString(R.string.ticket_procedure_step_started_chat_message_ph, getOrderIndexForDisplay(), getName());
                break;
            default:
                messageText = null;
                break;
        }


        if (messageText == null) {
            return null;
        }

        TextChatMessage chatMessage = new TextChatMessage(messageText, senderId);

        // The event comes from the same state as the text, so both describe one change.
        TicketTaskStepEvent event = getStepEventFromState();
        if (event == null) {
            return null;
        }
        ProcedureInfo procedureInfo = new ProcedureInfo("PROCEDURE_STEP_PROGRESS", event.name(), getStepComment(), getName(), ResourcesManager.getString(R.string.procedure_step_holder, getOrderIndexForDisplay()),
                getOrderIndexForDisplay(), 0, participatingUserName, getItemId(), ticketId, getStepUpdatedTime(), participatingUserId, accountName);
        procedureInfo.setStepMandatory(isMandatory());
        chatMessage.setProcedureInfo(procedureInfo);

        return chatMessage;
    }
    
    /**
     * Gets the step event from it's current state. (e.g. SKIPPED -> STEP_SKIPPED).
     *
     * @return TicketTaskStepEvent the event that corresponds to the step state.
     */
    private TicketTaskStepEvent getStepEventFromState() {
        TicketTaskStepEvent stepEvent = null;
        switch (getState()) {
            case SKIPPED:
                stepEvent = TicketTaskStepEvent.STEP_SKIPPED;
                break;
            case COMPLETED:
                stepEvent = TicketTaskStepEvent.STEP_COMPLETED;
                break;
            case ACTIVE:
                stepEvent = TicketTaskStepEvent.STEP_STARTED;
                break;
        }

        return stepEvent;
    }
    
    /**
     * Update the given action with the values stored for it in the model.
     *
     * @param action {@link TicketTaskAction} action to be updated.
     */
    public void updateAction(TicketTaskAction action) {
        //noinspection SuspiciousMethodCalls
        int entityIndex = mStepItems.indexOf(action);
        if (entityIndex >= 0) {
            mStepItems.set(entityIndex, action);
        }

        if (mActions != null) {
            //noinspection SuspiciousMethodCalls
            int actionIndex = mActions.indexOf(action);
            if (actionIndex >= 0) {
                mActions.set(actionIndex, action);
            }
        }
    }

    /**
     * Converts the step into a JSON value.
     */
    public JSONObject getValueJson() {
        try {
            JSONObject valueJson = new JSONObject();
            valueJson.put("type", JSON_TYPE_VALUE);
            // org.json drops the key when the value is null, so the reader's has() check fails and
            // it keeps its own comment.
            valueJson.put(JSON_KEY_COMMENT, mStepComment);//Comment can be null. That will be ignored.
            valueJson.put("id", getItemId());
            valueJson.put(JSON_KEY_TIMESTAMP, mStepUpdatedTime);
            // The enum is written by its name, which valueOf reads back; a PENDING step has no
            // event, so the key is left out.
            valueJson.put(JSON_KEY_VALUE, getStepEventFromState());

            return valueJson;
        } catch (JSONException e) {
            // Callers get null instead of an exception when building fails.
            return null;
        }
    }

    /**
     * Checks if passed JSON is relevant for this step. It's using the "id" key.
     * <p>
     * Checks if JSON contains newer updates and it updates the current step accordingly. It doesn't change step name, only state and comment. Also updates the step updated time.
     *
     * @param jsonObject JSONObject returned from backend.
     * @throws JSONException if parsing fails.
     */
    public void checkStepValueJsonAndUpdateIfNeeded(@Nullable JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        // getInt throws if the id is missing, so a JSON without one fails rather than being
        // skipped.
        if (jsonObject.getInt("id") != getItemId()) {
            return;
        }

        long updateTime = jsonObject.getLong(JSON_KEY_TIMESTAMP);
        // Only strictly newer updates apply; an equal timestamp keeps the local values. Fields are
        // set directly rather than via setState, so the server timestamp is not replaced with the
        // current time.
        if (updateTime > mStepUpdatedTime) { //Has been updated.
            // Without a comment key the local comment stays as it is.
            if (jsonObject.has(JSON_KEY_COMMENT)) {
                mStepComment = jsonObject.getString(JSON_KEY_COMMENT);
            }

            mStepUpdatedTime = updateTime;
            // An unknown value throws IllegalArgumentException here, unlike getEventFromString. A
            // missing one throws JSONException after the comment and time were already changed.
            TicketTaskStepEvent event = TicketTaskStepEvent.valueOf(jsonObject.getString(JSON_KEY_VALUE));
            switch (event) {
                case STEP_COMPLETED:
                    mState = TicketTaskState.COMPLETED;
                    break;
                case STEP_SKIPPED:
                    mState = TicketTaskState.SKIPPED;
                    break;
                case STEP_STARTED:
                    mState = TicketTaskState.ACTIVE;
                    break;
            }
        }
    }
    
    /**
     * Instantiates a {@link TicketTaskStepEvent} from string.
     *
     * @param name string which represents the enum value.
     * @return {@link TicketTaskStepEvent} enum for the string.
     */
    @Nullable
    public static TicketTaskStepEvent getEventFromString(String name) {
        try {
            return TicketTaskStepEvent.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // Parcelable

    protected TicketTaskStep(Parcel in) {
        // Fields must be read in the order writeToParcel writes them, after the superclass data.
        super(in);
        //noinspection unchecked
        mState = (TicketTaskState) in.readValue(TicketTaskState.class.getClassLoader());
        mStepComment = in.readString();
        mStepUpdatedTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue accepts a null state; it reads back as null, and getState then treats it as
        // PENDING.
        dest.writeValue(mState);
        dest.writeString(mStepComment);
        dest.writeLong(mStepUpdatedTime);
    }

    public static final Parcelable.Creator<TicketTaskStep> CREATOR = new Parcelable.Creator<TicketTaskStep>() {
        @Override
        public TicketTaskStep createFromParcel(Parcel in) {
            return new TicketTaskStep(in);
        }

        @Override
        public TicketTaskStep[] newArray(int size) {
            return new TicketTaskStep[size];
        }
    };
}
