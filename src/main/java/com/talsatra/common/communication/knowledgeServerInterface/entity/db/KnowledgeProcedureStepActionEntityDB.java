/*
 * Holds one action of a procedure step: its action type, text input type, a multi-select flag and
 * list options. It can be copied field by field or rebuilt from a parcel. In the parcel, its
 * fields follow the base entity's in the same order writeToParcel uses.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;
import com.talsatra.common.model.ListOption;
import java.util.List;

/**
 * A stored action of a procedure step.
 */
public class KnowledgeProcedureStepActionEntityDB extends KnowledgeBaseEntityDB {
    private String mActionType;

    private String mTextInputType;

    private boolean mMultiSelect;

    private List<ListOption> mListOptions;

    public KnowledgeProcedureStepActionEntityDB() {
    }

    /**
     * In this copy constructor the list options are assigned by reference, so the copy and the
     * original share one list and a change to its contents shows in both.
     */
    public KnowledgeProcedureStepActionEntityDB(KnowledgeProcedureStepActionEntityDB other) {
        super(other);
        mActionType = other.mActionType;
        mTextInputType = other.mTextInputType;
        mMultiSelect = other.mMultiSelect;
        mListOptions = other.mListOptions;
    }

    protected KnowledgeProcedureStepActionEntityDB(Parcel in) {
        super(in);
        mActionType = in.readString();
        mTextInputType = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        mMultiSelect = in.readByte() != 0;
        // Read after the byte, matching writeToParcel; readValue returns null when null was
        // written, so the list options may be null.
        mListOptions = (List<ListOption>) in.readValue(getClass().getClassLoader());
    }

    public String getActionType() {
        return mActionType;
    }

    public void setActionType(String actionType) {
        mActionType = actionType;
    }

    public String getTextInputType() {
        return mTextInputType;
    }

    public void setTextInputType(String textInputType) {
        mTextInputType = textInputType;
    }

    public boolean isMultiSelect() {
        return mMultiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        mMultiSelect = multiSelect;
    }

    public List<ListOption> getListOptions() {
        return mListOptions;
    }

    public void setListOptions(List<ListOption> listOptions) {
        mListOptions = listOptions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mActionType);
        dest.writeString(mTextInputType);
        dest.writeByte((byte) (mMultiSelect ? 1 : 0));
        dest.writeValue(mListOptions);
    }

    public static final Creator<KnowledgeProcedureStepActionEntityDB> CREATOR = new Creator<KnowledgeProcedureStepActionEntityDB>() {
        @Override
        public KnowledgeProcedureStepActionEntityDB createFromParcel(Parcel in) {
            return new KnowledgeProcedureStepActionEntityDB(in);
        }

        @Override
        public KnowledgeProcedureStepActionEntityDB[] newArray(int size) {
            return new KnowledgeProcedureStepActionEntityDB[size];
        }
    };
}
