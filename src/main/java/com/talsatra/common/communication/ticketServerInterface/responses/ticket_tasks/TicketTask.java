package com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks;

import com.talsatra.common.communication.knowledgeServerInterface.entity.ProcedureState;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;
import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A procedure run in a ticket: which procedure and version, its state and times, and its steps
 * with the values the user gave their actions.
 */
public class TicketTask implements Serializable {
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

    public TicketTask() {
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
        Collections.sort(mSteps, Comparator.comparingInt(step -> step.getOrderIndex() == null ? 0 : step.getOrderIndex()));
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
     * The values of the run as uploaded: its state and each step's value.
     */
    public JSONObject getValuesJSON() {
        JSONObject values = new JSONObject();
        try {
            values.put("uuid", mTaskUuid);
            values.put("state", mProcedureState == null ? null : mProcedureState.name());
            JSONArray steps = new JSONArray();
            for (TicketTaskStep step : sortStepsAndReturn()) {
                JSONObject stepJson = step.getValueJson();
                if (stepJson != null) {
                    steps.put(stepJson);
                }
            }
            values.put("steps", steps);
        } catch (org.json.JSONException e) {
            // org.json only throws for non-finite numbers, which none of these are.
        }
        return values;
    }
}
