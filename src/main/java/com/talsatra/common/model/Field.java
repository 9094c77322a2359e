/*
 * Extends the base field with display and metadata properties such as name, mandatory mode, hint,
 * order index and flags, and converts the default value into a FieldValue for the server. Parcel
 * writing and reading handle these properties in one fixed order after the base id and type. A
 * nested comparator sorts fields by their order index.
 */
package com.talsatra.common.model;

import android.os.Parcel;

import androidx.annotation.NonNull;

import com.talsatra.common.communication.ticketServerInterface.requests.entities.FieldValue;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

abstract public class Field<T> extends BaseField<T> {
    @SerializedName("name")
    private String mName;
    @SerializedName("updated")
    private String mUpdated;
    /**
     * Not written to the parcel here; ListField writes its value and then its default value after
     * these fields.
     */
    @SerializedName("defaultValue")
    private T mDefaultValue;

    @SerializedName("owner")
    private String mOwner;
    @SerializedName("description")
    private String mDescription;
    /**
     * Kept as raw text; getMandatory substitutes "NONE" when it is unset.
     */
    @SerializedName("mandatory")
    private String mMandatory;
    @SerializedName("hint")
    private String mHint;
    @SerializedName("orderIndex")
    private int mOrderIndex;

    @SerializedName("multiSelect")
    private boolean mMultiSelect;
    @SerializedName("displayInUI")
    private boolean mDisplayInUI;
    @SerializedName("translationKey")
    private String mTranslationKey;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getUpdated() {
        return mUpdated;
    }

    public void setUpdated(String mUpdated) {
        this.mUpdated = mUpdated;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String owner) {
        this.mOwner = owner;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    @NonNull
    public String getMandatory() {
        // Callers can rely on a non-null result, for example "NONE" for a field whose mandatory
        // mode was never set.
        return mMandatory == null ? "NONE" : mMandatory;
    }

    public void setMandatory(String mandatory) {
        this.mMandatory = mandatory;
    }

    public String getHint() {
        return mHint;
    }

    public void setHint(String hint) {
        this.mHint = hint;
    }

    public int getOrderIndex() {
        return mOrderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.mOrderIndex = orderIndex;
    }

    public boolean isMultiSelect() {
        return mMultiSelect;
    }

    public void setMultiSelect(boolean mMultiSelect) {
        this.mMultiSelect = mMultiSelect;
    }

    public boolean isDisplayInUI() {
        return mDisplayInUI;
    }

    public void setDisplayInUI(boolean mDisplayInUI) {
        this.mDisplayInUI = mDisplayInUI;
    }

    public T getDefaultValue() {
        return mDefaultValue;
    }

    public void setDefaultValue(T mDefaultValue) {
        this.mDefaultValue = mDefaultValue;
    }

    public String getTranslationKey() {
        return mTranslationKey;
    }

    public void setTranslationKey(String translationKey) {
        this.mTranslationKey = translationKey;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match Field(Parcel) exactly, after the id and type written by the
        // base class; reordering any line here shifts every later read.
        super.writeToParcel(dest, flags);
        dest.writeString(this.mName);
        dest.writeString(this.mUpdated);
        dest.writeString(this.mOwner);
        dest.writeString(this.mDescription);
        dest.writeString(this.mMandatory);
        dest.writeString(this.mHint);
        dest.writeInt(this.mOrderIndex);
        // Booleans travel as bytes 1 or 0 because they are written with writeByte.
        dest.writeByte(this.mMultiSelect ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mDisplayInUI ? (byte) 1 : (byte) 0);
        dest.writeString(this.mTranslationKey);
    }

    public Field() {
    }

    /**
     * Reads in the same order writeToParcel uses; the value and default value are left for
     * subclasses to read.
     */
    protected Field(Parcel in) {
        super(in);
        this.mName = in.readString();
        this.mUpdated = in.readString();
        this.mOwner = in.readString();
        this.mDescription = in.readString();
        this.mMandatory = in.readString();
        this.mHint = in.readString();
        this.mOrderIndex = in.readInt();
        // Any nonzero byte reads back as true.
        this.mMultiSelect = in.readByte() != 0;
        this.mDisplayInUI = in.readByte() != 0;
        this.mTranslationKey = in.readString();
    }

    /**
     * @return a FieldValue object with the same value as the default value
     */
    public FieldValue toDefaultFieldValue() {
        // getType() must not be null here, since equals is called on it directly.
        if (getType().equals("LIST")) {
            // if it's a list field, return a list of ids
            final List<ListOption> listOptions = (List<ListOption>) this.getDefaultValue();
            List<Integer> ids = new ArrayList<>();
            if (listOptions != null && !listOptions.isEmpty()) {
                for (ListOption listOption : listOptions) {
                    ids.add(listOption.getId());
                }
            }
            return new FieldValue<>(getId(), ids);
        } else {
            // otherwise, return a FieldValue with the field id, and its value
            return new FieldValue<>(getId(), (Serializable) getDefaultValue());
        }
    }

    public static class OrderIndexComparator implements Comparator<Field> {
        @Override
        public int compare(Field f1, Field f2) {
            // Sorts ascending, so index 2 comes before 5 because 2 - 5 is negative.
            return f1.getOrderIndex() - f2.getOrderIndex();
        }
    }
}
