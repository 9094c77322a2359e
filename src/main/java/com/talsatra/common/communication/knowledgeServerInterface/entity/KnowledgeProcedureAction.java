/*
 * Describes one action in a procedure: its action type, a text input type, whether several choices
 * may be picked, and the options to choose from. The public constants are the JSON keys Gson maps
 * onto the fields. The Parcel code writes and reads these fields after the parent entity's own
 * fields.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.talsatra.common.model.ListOption;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeProcedureAction extends KnowledgeBaseEntity {
    public static final String ACTION_TYPE = "actionType";
    public static final String TEXT_INPUT_TYPE = "textType";
    public static final String IS_MULTI_SELECT = "multiSelect";
    public static final String LIST_OPTIONS = "options";

    @SerializedName(ACTION_TYPE)
    private String mActionType;

    @SerializedName(TEXT_INPUT_TYPE)
    private String mTextInputType;

    @SerializedName(IS_MULTI_SELECT)
    private boolean mMultiSelect;

    @SerializedName(LIST_OPTIONS)
    private List<ListOption> mListOptions;

    public KnowledgeProcedureAction() {
    }

    public String getActionType() {
        return mActionType;
    }

    public String getTextInputType() {
        return mTextInputType;
    }

    public boolean isMultiSelect() {
        return mMultiSelect;
    }

    public List<ListOption> getListOptions() {
        return mListOptions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mActionType);
        dest.writeString(mTextInputType);
        dest.writeByte((byte) (mMultiSelect ? 1 : 0));
        // A presence byte comes before the options so that null and an empty list stay distinct
        // after unparceling: 0 means null with nothing after it, and 1 means a list follows.
        if (mListOptions == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(mListOptions);
        }
    }

    public static final Creator<KnowledgeProcedureAction> CREATOR = new Creator<KnowledgeProcedureAction>() {
        @Override
        public KnowledgeProcedureAction createFromParcel(Parcel in) {
            return new KnowledgeProcedureAction(in);
        }

        @Override
        public KnowledgeProcedureAction[] newArray(int size) {
            return new KnowledgeProcedureAction[size];
        }
    };

    /**
     * Reads back in writeToParcel's order: parent fields, action type, text input type,
     * multi-select byte, then the presence byte and the list if there is one.
     */
    protected KnowledgeProcedureAction(Parcel in) {
        super(in);
        mActionType = in.readString();
        mTextInputType = in.readString();
        mMultiSelect = in.readByte() != 0;
        // Only a marker of 1 leads to reading a list; any other byte leaves the options null.
        if (in.readByte() == 1) {
            mListOptions = new ArrayList<>();
            in.readList(mListOptions, ListOption.class.getClassLoader());
        } else {
            mListOptions = null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Adds only a class label; all the values shown come from the parent's toString.
        return "KnowledgeProcedureAction{} " + super.toString();
    }
}
