/*
 * Holds one procedure step: mandatory and conditional flags plus a list of step items of any
 * entity type, which can include actions. The actions are filtered out of that list on first use
 * and cached in a transient field, which setStepItems clears. The flags and items travel through a
 * parcel after the base fields.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stored procedure step with its items (media and actions).
 */
public class KnowledgeProcedureStepEntityDB extends KnowledgeBaseEntityDB {
    private boolean mMandatory;

    private boolean mConditional;

    protected List<KnowledgeBaseEntityDB> mStepItems;

    /** The actions among the step items, collected on first use; not serialized. */
    protected transient List<KnowledgeProcedureStepActionEntityDB> mActions;

    public KnowledgeProcedureStepEntityDB() {
    }

    /**
     * Shares the same step item list with the original and leaves the action cache empty, so the
     * copy builds its own cache on its first getActions call.
     */
    public KnowledgeProcedureStepEntityDB(KnowledgeProcedureStepEntityDB other) {
        super(other);
        mMandatory = other.mMandatory;
        mConditional = other.mConditional;
        mStepItems = other.mStepItems;
    }

    protected KnowledgeProcedureStepEntityDB(Parcel in) {
        super(in);
        mMandatory = in.readByte() != 0;
        mConditional = in.readByte() != 0;
        mStepItems = (List<KnowledgeBaseEntityDB>) in.readValue(getClass().getClassLoader());
    }

    public boolean isMandatory() {
        return mMandatory;
    }

    public void setMandatory(boolean mandatory) {
        mMandatory = mandatory;
    }

    public boolean isConditional() {
        return mConditional;
    }

    public void setConditional(boolean conditional) {
        mConditional = conditional;
    }

    public List<KnowledgeBaseEntityDB> getStepItems() {
        return mStepItems;
    }

    public void setStepItems(List<KnowledgeBaseEntityDB> stepItems) {
        mStepItems = stepItems;
        // Clearing the cache makes the next getActions call filter the new list; editing the old
        // list in place instead keeps the earlier result.
        mActions = null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (mMandatory ? 1 : 0));
        dest.writeByte((byte) (mConditional ? 1 : 0));
        dest.writeValue(mStepItems);
    }

    public static final Creator<KnowledgeProcedureStepEntityDB> CREATOR = new Creator<KnowledgeProcedureStepEntityDB>() {
        @Override
        public KnowledgeProcedureStepEntityDB createFromParcel(Parcel in) {
            return new KnowledgeProcedureStepEntityDB(in);
        }

        @Override
        public KnowledgeProcedureStepEntityDB[] newArray(int size) {
            return new KnowledgeProcedureStepEntityDB[size];
        }
    };

    public boolean isMandatoryStep() {
        return mMandatory;
    }

    /**
     * The step's actions, in item order.
     */
    public List<KnowledgeProcedureStepActionEntityDB> getActions() {
        // Builds the cache once: for items [image, action a1, video, action a2] it holds [a1, a2],
        // and a null item list gives an empty list. Later calls return the same list object.
        if (mActions == null) {
            mActions = new ArrayList<>();
            if (mStepItems != null) {
                for (KnowledgeBaseEntityDB item : mStepItems) {
                    if (item instanceof KnowledgeProcedureStepActionEntityDB) {
                        mActions.add((KnowledgeProcedureStepActionEntityDB) item);
                    }
                }
            }
        }
        return mActions;
    }

    /**
     * The step number shown to the user: the order index counted from 1.
     */
    public int getOrderIndexForDisplay() {
        // getOrderIndex is treated as a nullable number: index 0 shows as 1, index 4 as 5, and a
        // null index also shows as 1.
        return getOrderIndex() == null ? 1 : getOrderIndex() + 1;
    }
}
