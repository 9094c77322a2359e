/*
 * Holds a stored procedure: version details, size, delta time and its ordered list of steps, on
 * top of the custom-field item it extends. The steps travel inside the parcel as one list value
 * after the scalar fields. Callers can read the steps directly, get them as a fresh list of base
 * entities for generic lists, or find one step's position by item id.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeSizeable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored procedure with its steps.
 */
public class KnowledgeProcedureEntityDB extends KnowledgeCustomFieldsEntityDB implements KnowledgeSizeable {
    private int mVersion;

    private String mVersionDescription;

    private long mSize;

    private long mDeltaTime;

    /**
     * Starts as an empty list, so a new procedure has no steps rather than null; setProcedureSteps
     * or a parcel holding null can still make it null, which the helper methods below tolerate.
     */
    private List<KnowledgeProcedureStepEntityDB> mProcedureSteps = new ArrayList<>();

    public KnowledgeProcedureEntityDB() {
    }

    protected KnowledgeProcedureEntityDB(Parcel in) {
        super(in);
        mVersion = in.readInt();
        mVersionDescription = in.readString();
        mSize = in.readLong();
        mDeltaTime = in.readLong();
        // Read last, matching writeToParcel, which writes the step list after the version,
        // description, size and delta time.
        mProcedureSteps = (List<KnowledgeProcedureStepEntityDB>) in.readValue(getClass().getClassLoader());
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public String getVersionDescription() {
        return mVersionDescription;
    }

    public void setVersionDescription(String versionDescription) {
        mVersionDescription = versionDescription;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getDeltaTime() {
        return mDeltaTime;
    }

    public void setDeltaTime(long deltaTime) {
        mDeltaTime = deltaTime;
    }

    public List<KnowledgeProcedureStepEntityDB> getProcedureSteps() {
        return mProcedureSteps;
    }

    public void setProcedureSteps(List<KnowledgeProcedureStepEntityDB> procedureSteps) {
        mProcedureSteps = procedureSteps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mVersion);
        dest.writeString(mVersionDescription);
        dest.writeLong(mSize);
        dest.writeLong(mDeltaTime);
        dest.writeValue(mProcedureSteps);
    }

    public static final Creator<KnowledgeProcedureEntityDB> CREATOR = new Creator<KnowledgeProcedureEntityDB>() {
        @Override
        public KnowledgeProcedureEntityDB createFromParcel(Parcel in) {
            return new KnowledgeProcedureEntityDB(in);
        }

        @Override
        public KnowledgeProcedureEntityDB[] newArray(int size) {
            return new KnowledgeProcedureEntityDB[size];
        }
    };

    /**
     * The steps as base entities, for lists that show any knowledge item.
     */
    public List<KnowledgeBaseEntityDB> getStepsWrappedInBaseEntities() {
        // Builds a new list on each call, so adding to or removing from it leaves the procedure's
        // own steps unchanged; a null step list gives an empty result.
        List<KnowledgeBaseEntityDB> steps = new ArrayList<>();
        if (mProcedureSteps != null) {
            steps.addAll(mProcedureSteps);
        }
        return steps;
    }

    /**
     * The place of the step among this procedure's steps, matched by item id; 0 (the first step)
     * when the step is null or not one of them.
     */
    public int getStepIndex(KnowledgeProcedureStepEntityDB step) {
        List<KnowledgeProcedureStepEntityDB> steps = getProcedureSteps();
        if (step == null || steps == null) {
            return 0;
        }
        // Scans in order by item id and skips steps whose id is null. With step ids A, B, C, a
        // step with id C returns 2, while a step with id D falls through to 0, the same result as
        // the first step.
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getItemId() != null && steps.get(i).getItemId().equals(step.getItemId())) {
                return i;
            }
        }
        return 0;
    }
}
