package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAudio;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeImage;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureAction;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureStep;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeVideo;
import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskMediaAction;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.utils.s3uploader.S3Manager;
import com.talsatra.fieldbitcommon.R;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * A procedure run in a ticket: which procedure and version, its state and times, and its steps
 * with the values the user gave their actions.
 */
public class TicketTask implements Serializable {
    private static final String JSON_TYPE_ACTION = "PROCEDURE_ACTION";

    @SerializedName("id")
    private int mTicketTaskId;
    @SerializedName("uuid")
    private String mTaskUuid;
    @SerializedName("ticketId")
    private int mTicketId;
    @SerializedName("procedureId")
    private int mProcedureId;
    @SerializedName("procedureName")
    private String mProcedureName;
    @SerializedName("procedureVersion")
    private int mProcedureVersion;
    @SerializedName("versionDescription")
    private String mVersionDescription;
    @SerializedName("state")
    private ProcedureState mProcedureState;
    @SerializedName("stateUpdateTime")
    private long mStateUpdateTime;
    @SerializedName("procedureUrl")
    private String mProcedureUrl;
    @SerializedName("valuesUrl")
    private String mProcedureValuesUrl;
    @SerializedName("bucketName")
    private String mBucketName;
    @SerializedName("startedTime")
    private long mTaskStartedTime;
    @SerializedName("finishedTime")
    private long mTaskFinishedTime;
    @SerializedName("attachedTime")
    private long mAttachedTime;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("steps")
    private List<TicketTaskStep> mSteps;
    @SerializedName("offline")
    private boolean mOffline;
    @SerializedName("deleted")
    private boolean mDeleted;
    private long mLastSyncTime;
    @SerializedName("ownerId")
    private int mOwnerId;

    public TicketTask() {
    }

    /**
     * A task as the workbox server lists it. The knowledge items come from the steps
     * (getKnowledgeItems), so the item list sent apart from them is not kept.
     */
    public TicketTask(int ticketId, int procedureId, int procedureVersion, String procedureUrl,
                      String procedureValuesUrl, ProcedureState procedureState, List<TicketTaskStep> steps,
                      String taskUuid, String procedureName, long taskStartedTime, long taskFinishedTime,
                      String versionDescription, List<KnowledgeBaseEntityDB> knowledgeItems, long lastSyncTime,
                      long stateUpdateTime, boolean offline, long attachedTime, boolean deleted,
                      String bucketName, int ticketTaskId, int ownerId) {
        mTicketId = ticketId;
        mProcedureId = procedureId;
        mProcedureVersion = procedureVersion;
        mProcedureUrl = procedureUrl;
        mProcedureValuesUrl = procedureValuesUrl;
        mProcedureState = procedureState;
        mSteps = new ArrayList<>(steps);
        mTaskUuid = taskUuid;
        mProcedureName = procedureName;
        mTaskStartedTime = taskStartedTime;
        mTaskFinishedTime = taskFinishedTime;
        mVersionDescription = versionDescription;
        mLastSyncTime = lastSyncTime;
        mStateUpdateTime = stateUpdateTime;
        mOffline = offline;
        mAttachedTime = attachedTime;
        mDeleted = deleted;
        mBucketName = bucketName;
        mTicketTaskId = ticketTaskId;
        mOwnerId = ownerId;
    }

    /**
     * A new task running the stored procedure in the ticket (workbox): a fresh uuid, state NEW,
     * attached now, one step per procedure step (the stored procedure's when the entity holds
     * none). The current user's own copy keeps the steps' media download progress (its media are
     * on this device); another assignee's starts afresh.
     */
    public static TicketTask fromKnowledgeProcedure(KnowledgeProcedureEntityDB procedure, int ticketId,
                                                    boolean isAssigneeCurrentUser) {
        TicketTask task = new TicketTask();
        task.mTaskUuid = UUID.randomUUID().toString();
        // where the run's values (the steps' answers) are kept
        task.mProcedureValuesUrl = S3Manager.getValuesUrlFromTicketTaskUuid(task.mTaskUuid);
        task.mTicketId = ticketId;
        task.mProcedureId = procedure.getItemId() == null ? 0 : procedure.getItemId();
        task.mProcedureName = procedure.getName();
        task.mProcedureVersion = procedure.getVersion();
        task.mVersionDescription = procedure.getVersionDescription();
        task.setProcedureState(ProcedureState.NEW);
        task.mAttachedTime = task.mStateUpdateTime;
        List<TicketTaskStep> steps = new ArrayList<>();
        List<KnowledgeProcedureStepEntityDB> procedureSteps = procedure.getProcedureSteps();
        if (procedureSteps == null || procedureSteps.isEmpty()) {
            // a list's or a link's entity holds no steps: the stored procedure's, as its screen
            // shows them
            procedureSteps = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getProcedureSteps(task.mProcedureId);
        }
        for (KnowledgeProcedureStepEntityDB step : procedureSteps) {
            steps.add(new TicketTaskStep(step, isAssigneeCurrentUser));
        }
        task.mSteps = steps;
        task.sortStepsAndReturn();
        return task;
    }

    public int getOwnerId() {
        return mOwnerId;
    }

    public int getTicketTaskId() {
        return mTicketTaskId;
    }

    public void setTicketTaskId(int ticketTaskId) {
        mTicketTaskId = ticketTaskId;
    }

    public String getTaskUuid() {
        return mTaskUuid;
    }

    public void setTaskUuid(String taskUuid) {
        mTaskUuid = taskUuid;
    }

    public int getTicketId() {
        return mTicketId;
    }

    public void setTicketId(int ticketId) {
        mTicketId = ticketId;
    }

    public int getProcedureId() {
        return mProcedureId;
    }

    public void setProcedureId(int procedureId) {
        mProcedureId = procedureId;
    }

    public String getProcedureName() {
        return mProcedureName;
    }

    public void setProcedureName(String procedureName) {
        mProcedureName = procedureName;
    }

    public int getProcedureVersion() {
        return mProcedureVersion;
    }

    public void setProcedureVersion(int procedureVersion) {
        mProcedureVersion = procedureVersion;
    }

    public String getVersionDescription() {
        return mVersionDescription;
    }

    public void setVersionDescription(String versionDescription) {
        mVersionDescription = versionDescription;
    }

    public ProcedureState getProcedureState() {
        return mProcedureState;
    }

    /**
     * Also stamps the time the state changed.
     */
    public void setProcedureState(ProcedureState procedureState) {
        mProcedureState = procedureState;
        mStateUpdateTime = System.currentTimeMillis();
    }

    /**
     * Sets the state with the time it changed at (as the server reports it).
     */
    public void setProcedureState(ProcedureState procedureState, long stateUpdateTime) {
        mProcedureState = procedureState;
        mStateUpdateTime = stateUpdateTime;
    }

    /**
     * A state no later action changes: ended, canceled or deleted.
     */
    public boolean isInUnalteredState() {
        return mProcedureState != null && !ProcedureState.getActiveProcedureStates().contains(mProcedureState);
    }

    public long getStateUpdateTime() {
        return mStateUpdateTime;
    }

    public void setStateUpdateTime(long stateUpdateTime) {
        mStateUpdateTime = stateUpdateTime;
    }

    public String getProcedureUrl() {
        return mProcedureUrl;
    }

    public void setProcedureUrl(String procedureUrl) {
        mProcedureUrl = procedureUrl;
    }

    public String getProcedureValuesUrl() {
        return mProcedureValuesUrl;
    }

    public void setProcedureValuesUrl(String procedureValuesUrl) {
        mProcedureValuesUrl = procedureValuesUrl;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void setBucketName(String bucketName) {
        mBucketName = bucketName;
    }

    public long getTaskStartedTime() {
        return mTaskStartedTime;
    }

    public void setTaskStartedTime(long taskStartedTime) {
        mTaskStartedTime = taskStartedTime;
    }

    public long getTaskFinishedTime() {
        return mTaskFinishedTime;
    }

    public void setTaskFinishedTime(long taskFinishedTime) {
        mTaskFinishedTime = taskFinishedTime;
    }

    public long getAttachedTime() {
        return mAttachedTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public List<TicketTaskStep> getSteps() {
        return mSteps;
    }

    public void setSteps(List<TicketTaskStep> steps) {
        mSteps = steps;
    }

    public boolean isOffline() {
        return mOffline;
    }

    public void setOffline(boolean offline) {
        mOffline = offline;
    }

    public boolean isDeleted() {
        return mDeleted || mProcedureState == ProcedureState.DELETED;
    }

    public void setDeleted(boolean deleted) {
        mDeleted = deleted;
    }

    public long getLastSyncTime() {
        return mLastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        mLastSyncTime = lastSyncTime;
    }

    public boolean isNew() {
        return mProcedureState == null || mProcedureState == ProcedureState.NEW;
    }

    public boolean isFinished() {
        return mProcedureState == ProcedureState.ENDED;
    }

    public boolean isCanceled() {
        return mProcedureState == ProcedureState.CANCELED;
    }

    /**
     * Running: started, paused or resumed.
     */
    public boolean isInWorkingState() {
        return ProcedureState.getActiveProcedureStates().contains(mProcedureState) && !isNew();
    }

    /**
     * The steps in their order, sorted in place.
     */
    public List<TicketTaskStep> sortStepsAndReturn() {
        if (mSteps == null) {
            mSteps = new ArrayList<>();
        }
        Comparator<TicketTaskStep> byOrder = Comparator.comparingInt(step -> step.getOrderIndex() == null ? 0 : step.getOrderIndex());
        // sorted only when out of order: a sort counts as a change to the list, which the database's
        // thread may be writing out at that moment (the task's body)
        for (int i = 1; i < mSteps.size(); i++) {
            if (byOrder.compare(mSteps.get(i - 1), mSteps.get(i)) > 0) {
                Collections.sort(mSteps, byOrder);
                break;
            }
        }
        return mSteps;
    }

    public int getTotalStepsCount() {
        return mSteps == null ? 0 : mSteps.size();
    }

    public int getCompletedStepsCount() {
        int count = 0;
        if (mSteps != null) {
            for (TicketTaskStep step : mSteps) {
                if (step.isFinished()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The step the task starts on: the first in order, made active if it is pending so that its
     * start can be told. Null without steps.
     */
    public TicketTaskStep getInitialActiveStep() {
        List<TicketTaskStep> steps = sortStepsAndReturn();
        if (steps == null || steps.isEmpty()) {
            return null;
        }
        TicketTaskStep step = steps.get(0);
        if (step.isPending()) {
            step.setState(TicketTaskStep.TicketTaskState.ACTIVE);
        }
        return step;
    }

    /**
     * After a step finished (completed or skipped): the step that follows, made active if it is
     * pending. That is the step its branching action chose, else the next in order; null after
     * the last step.
     */
    public TicketTaskStep onStepFinished(TicketTaskStep finishedStep) {
        List<TicketTaskStep> steps = sortStepsAndReturn();
        if (steps == null) {
            return null;
        }
        TicketTaskStep next = null;
        int branchStepId = finishedStep.getNextBranchingStepId();
        if (branchStepId != -1) {
            for (TicketTaskStep step : steps) {
                if (step.getItemId() != null && step.getItemId() == branchStepId) {
                    next = step;
                    break;
                }
            }
        } else {
            int index = steps.indexOf(finishedStep);
            if (index >= 0 && index + 1 < steps.size()) {
                next = steps.get(index + 1);
            }
        }
        if (next != null && next.isPending()) {
            next.setState(TicketTaskStep.TicketTaskState.ACTIVE);
        }
        return next;
    }

    /**
     * The step is done again: its actions and comment are cleared and it is active.
     */
    public void onStepWasRedo(TicketTaskStep step) {
        step.redoStep();
    }

    /**
     * The display number of the step holding the action; 0 when no step holds it.
     */
    public int getStepNumberForAction(TicketTaskAction<?> action) {
        TicketTaskStep step = getStepForAction(action);
        return step == null ? 0 : step.getOrderIndexForDisplay();
    }

    /**
     * The action's number within its step, from 1; 0 when no step holds it.
     */
    public int getActionNumberForDisplay(TicketTaskAction<?> action) {
        TicketTaskStep step = getStepForAction(action);
        return step == null ? 0 : step.getActions().indexOf(action) + 1;
    }

    /**
     * Where the action stands, as "step.action" (e.g. step 3, action 2).
     */
    public String getStepActionPointCaption(TicketTaskAction<?> action) {
        return ResourcesManager.getString(R.string.procedure_step_action_caption_placeholder,
                getStepNumberForAction(action), getActionNumberForDisplay(action));
    }

    private TicketTaskStep getStepForAction(TicketTaskAction<?> action) {
        if (mSteps == null) {
            return null;
        }
        for (TicketTaskStep step : mSteps) {
            List<KnowledgeProcedureStepActionEntityDB> actions = step.getActions();
            if (actions != null && actions.contains(action)) {
                return step;
            }
        }
        return null;
    }

    /**
     * The knowledge items (not the actions) the steps show.
     */
    public List<KnowledgeBaseEntityDB> getKnowledgeItems() {
        List<KnowledgeBaseEntityDB> items = new ArrayList<>();
        for (TicketTaskStep step : sortStepsAndReturn()) {
            if (step.getStepItems() == null) {
                continue;
            }
            for (KnowledgeBaseEntityDB item : step.getStepItems()) {
                if (!(item instanceof KnowledgeProcedureStepActionEntityDB)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * The ids of the knowledge items the procedure uses.
     */
    public List<Integer> getKnowledgeProcedureResourcesIds() {
        List<Integer> ids = new ArrayList<>();
        for (KnowledgeBaseEntityDB item : getKnowledgeItems()) {
            if (item.getItemId() != null && !ids.contains(item.getItemId())) {
                ids.add(item.getItemId());
            }
        }
        return ids;
    }

    /**
     * The items with a file (image, video, audio, document).
     */
    public List<KnowledgeBaseUriEntityDB> getKnowledgeMediaItems() {
        List<KnowledgeBaseUriEntityDB> media = new ArrayList<>();
        for (KnowledgeBaseEntityDB item : getKnowledgeItems()) {
            if (item instanceof KnowledgeBaseUriEntityDB) {
                media.add((KnowledgeBaseUriEntityDB) item);
            }
        }
        return media;
    }

    /**
     * The media items whose offline copy is not downloaded yet (download status 2 means done).
     */
    public List<KnowledgeBaseUriEntityDB> getNotDownloadedKnowledgeMediaItems() {
        List<KnowledgeBaseUriEntityDB> media = new ArrayList<>();
        for (KnowledgeBaseUriEntityDB item : getKnowledgeMediaItems()) {
            if (item.getOfflineDownloadStatus() == null || item.getOfflineDownloadStatus() != 2) {
                media.add(item);
            }
        }
        return media;
    }

    /**
     * Sets the value of the task's action with the given action's id and returns that action, or
     * null when the task has no such action.
     */
    @SuppressWarnings("unchecked")
    public TicketTaskAction<?> updateTicketTaskActionWithMediaValue(TicketTaskAction<?> action, Object value) {
        for (TicketTaskStep step : sortStepsAndReturn()) {
            for (KnowledgeProcedureStepActionEntityDB stepAction : step.getActions()) {
                if (stepAction instanceof TicketTaskAction && stepAction.getItemId() != null
                        && stepAction.getItemId().equals(action.getItemId())) {
                    TicketTaskAction<Object> taskAction = (TicketTaskAction<Object>) stepAction;
                    taskAction.setValue(value);
                    step.updateAction(taskAction);
                    return taskAction;
                }
            }
        }
        return null;
    }

    /**
     * The latest time a value was given to any action, or the state change time when later.
     */
    public long getLatestActionTime() {
        long latest = mStateUpdateTime;
        if (mSteps != null) {
            for (TicketTaskStep step : mSteps) {
                latest = Math.max(latest, step.getStepUpdatedTime());
                for (KnowledgeProcedureStepActionEntityDB action : step.getActions()) {
                    if (action instanceof TicketTaskAction) {
                        latest = Math.max(latest, ((TicketTaskAction<?>) action).getActionTime());
                    }
                }
            }
        }
        return latest;
    }

    /**
     * The values of the run as uploaded: each step's state and comment, and each taken action's
     * value, as read back by updateStateFromValuesJson.
     */
    public JSONArray getValuesJSON() {
        JSONArray values = new JSONArray();
        for (TicketTaskStep step : sortStepsAndReturn()) {
            JSONObject stepJson = step.getValueJson();
            if (stepJson != null) {
                values.put(stepJson);
            }
            for (KnowledgeProcedureStepActionEntityDB stepAction : step.getActions()) {
                if (!(stepAction instanceof TicketTaskAction) || ((TicketTaskAction<?>) stepAction).getValue() == null) {
                    continue;
                }
                TicketTaskAction<?> action = (TicketTaskAction<?>) stepAction;
                try {
                    JSONObject actionJson = new JSONObject();
                    actionJson.put("type", JSON_TYPE_ACTION);
                    actionJson.put("id", action.getItemId());
                    actionJson.put("timestamp", action.getActionTime());
                    actionJson.put("value", JSONObject.wrap(action.getValue()));
                    values.put(actionJson);
                } catch (JSONException e) {
                    // org.json only throws for non-finite numbers, which none of these are.
                }
            }
        }
        return values;
    }

    /**
     * Applies the values file of the run: step states and comments, and action values newer than
     * the local ones.
     */
    @SuppressWarnings("unchecked")
    public void updateStateFromValuesJson(JSONArray valuesJson) throws JSONException {
        List<TicketTaskStep> steps = sortStepsAndReturn();
        for (int i = 0; i < valuesJson.length(); i++) {
            JSONObject valueJson = valuesJson.getJSONObject(i);
            if (!JSON_TYPE_ACTION.equals(valueJson.optString("type"))) {
                for (TicketTaskStep step : steps) {
                    step.checkStepValueJsonAndUpdateIfNeeded(valueJson);
                }
                continue;
            }
            int actionId = valueJson.getInt("id");
            long actionTime = valueJson.getLong("timestamp");
            for (TicketTaskStep step : steps) {
                for (KnowledgeProcedureStepActionEntityDB stepAction : step.getActions()) {
                    if (stepAction instanceof TicketTaskAction && stepAction.getItemId() != null
                            && stepAction.getItemId() == actionId
                            && actionTime > ((TicketTaskAction<?>) stepAction).getActionTime()) {
                        ((TicketTaskAction<Object>) stepAction).setValue(fromJsonValue(valueJson.get("value")), actionTime);
                    }
                }
            }
        }
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.get(i)));
            }
            return list;
        }
        return value;
    }

    /**
     * Forgets the local files of the media actions (the task no longer needs them); their values
     * keep the uploaded urls.
     */
    public void dropLocalFilesReferences() {
        if (mSteps == null) {
            return;
        }
        for (TicketTaskStep step : mSteps) {
            for (KnowledgeProcedureStepActionEntityDB action : step.getActions()) {
                if (action instanceof TicketTaskMediaAction) {
                    ((TicketTaskMediaAction) action).setLocalFile(null);
                }
            }
        }
    }

    /**
     * Rebuilds a task known only from the server: its fields come from the server copy and its
     * steps, with their items and actions, from the procedure it runs.
     */
    public static TicketTask restore(TicketTask fromServer, KnowledgeProcedure procedure) {
        TicketTask task = new TicketTask();
        task.mTicketTaskId = fromServer.mTicketTaskId;
        task.mTaskUuid = fromServer.mTaskUuid;
        task.mTicketId = fromServer.mTicketId;
        task.mProcedureId = procedure.getId();
        task.mProcedureName = procedure.getName();
        task.mProcedureVersion = procedure.getVersion();
        task.mVersionDescription = procedure.getVersionDescription();
        task.mProcedureState = fromServer.mProcedureState;
        task.mStateUpdateTime = fromServer.mStateUpdateTime;
        task.mProcedureUrl = fromServer.mProcedureUrl;
        task.mProcedureValuesUrl = fromServer.mProcedureValuesUrl;
        task.mBucketName = fromServer.mBucketName;
        task.mTaskStartedTime = fromServer.mTaskStartedTime;
        task.mTaskFinishedTime = fromServer.mTaskFinishedTime;
        task.mAttachedTime = fromServer.mAttachedTime;
        task.mTitle = fromServer.mTitle;
        task.mOffline = fromServer.mOffline;
        task.mDeleted = fromServer.mDeleted;
        task.mLastSyncTime = fromServer.mLastSyncTime;
        task.mOwnerId = fromServer.mOwnerId;

        List<KnowledgeBaseEntity> items = procedure.getItems() == null ? new ArrayList<>() : procedure.getItems();
        DataBaseManager.KnowledgeEntitiesManager mappers = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        List<TicketTaskStep> steps = new ArrayList<>();
        for (KnowledgeBaseEntity item : items) {
            if (!(item instanceof KnowledgeProcedureStep)) {
                continue;
            }
            KnowledgeProcedureStepEntityDB step = mappers.getProcedureStepsMapper().fromRawEntityToDB((KnowledgeProcedureStep) item);
            // The step's items in the order the stored procedure gives them: actions first.
            List<KnowledgeBaseEntityDB> stepItems = new ArrayList<>();
            for (KnowledgeBaseEntity child : items) {
                if (child instanceof KnowledgeProcedureAction && Integer.valueOf(item.getId()).equals(child.getParentId())) {
                    stepItems.add(mappers.getProcedureActionsMapper().fromRawEntityToDB((KnowledgeProcedureAction) child));
                }
            }
            for (KnowledgeBaseEntity child : items) {
                if (child instanceof KnowledgeProcedureAction || child instanceof KnowledgeProcedureStep
                        || !Integer.valueOf(item.getId()).equals(child.getParentId())) {
                    continue;
                }
                if (child instanceof KnowledgeImage) {
                    stepItems.add(mappers.getKnowledgeImageMapper().fromRawEntityToDB((KnowledgeImage) child));
                } else if (child instanceof KnowledgeDocument) {
                    stepItems.add(mappers.getKnowledgeDocumentMapper().fromRawEntityToDB((KnowledgeDocument) child));
                } else if (child instanceof KnowledgeAudio) {
                    stepItems.add(mappers.getKnowledgeAudioMapper().fromRawEntityToDB((KnowledgeAudio) child));
                } else if (child instanceof KnowledgeVideo) {
                    stepItems.add(mappers.getKnowledgeVideoMapper().fromRawEntityToDB((KnowledgeVideo) child));
                } else {
                    stepItems.add(mappers.getKnowledgeBaseEntityMapper().fromRawEntityToDB(child));
                }
            }
            step.setStepItems(stepItems);
            steps.add(new TicketTaskStep(step, false));
        }
        task.mSteps = steps;
        task.sortStepsAndReturn();
        return task;
    }
}
