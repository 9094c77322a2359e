/*
 * Adds two flags, mandatory and conditional, to a base entity; Gson reads them from JSON and they
 * travel in a Parcel after the parent's fields.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * One step of a procedure.
 */
public class KnowledgeProcedureStep extends KnowledgeBaseEntity {
    @SerializedName("mandatory")
    private boolean mMandatory;

    @SerializedName("conditional")
    private boolean mConditional;

    public KnowledgeProcedureStep() {
    }

    protected KnowledgeProcedureStep(Parcel in) {
        super(in);
        // Each boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        // Mandatory must stay ahead of conditional to match writeToParcel.
        mMandatory = in.readByte() != 0;
        mConditional = in.readByte() != 0;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (mMandatory ? 1 : 0));
        dest.writeByte((byte) (mConditional ? 1 : 0));
    }

    /**
     * Lets Android rebuild a parcel as this step type.
     */
    public static final Creator<KnowledgeProcedureStep> CREATOR = new Creator<KnowledgeProcedureStep>() {
        @Override
        public KnowledgeProcedureStep createFromParcel(Parcel in) {
            return new KnowledgeProcedureStep(in);
        }

        @Override
        public KnowledgeProcedureStep[] newArray(int size) {
            return new KnowledgeProcedureStep[size];
        }
    };

    /**
     * Returns the same flag as isMandatory.
     */
    public boolean isMandatoryStep() {
        return mMandatory;
    }
}
