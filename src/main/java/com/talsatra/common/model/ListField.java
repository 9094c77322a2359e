package com.talsatra.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListField extends Field<List<ListOption>> {

    /**
     * Not written to the parcel, so a parceled copy always starts with false.
     */
    private boolean mSkipDefault;

    @SerializedName("options")
    private List<ListOption> options;

    public List<ListOption> getOptions() {
        return options;
    }

    public void setOptions(List<ListOption> options) {
        this.options = options;
    }

    /**
     * Value, then default value, written after Field's data. The parcel constructor reads them
     * back in that same order. A null list comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(getValue());
        dest.writeTypedList(getDefaultValue());
    }

    public ListField() {
        super();
    }

    protected ListField(Parcel in) {
        super(in);
        setValue(in.createTypedArrayList(ListOption.CREATOR));
        setDefaultValue(in.createTypedArrayList(ListOption.CREATOR));
    }

    public static final Parcelable.Creator<ListField> CREATOR = new Parcelable.Creator<ListField>() {
        @Override
        public ListField createFromParcel(Parcel source) {
            return new ListField(source);
        }

        @Override
        public ListField[] newArray(int size) {
            return new ListField[size];
        }
    };

    /**
     * For example, with no value, a default of [A] and showDefault true, this returns [A], or null
     * once skip is set.
     */
    public List<ListOption> getFieldDisplayValue(boolean showDefault) {
        // without a value, the default value is shown only if requested and not skipped
        return getValue() != null ? getValue() : (showDefault && !shouldSkipDefault()) ? getDefaultValue() : null;
    }

    /**
     * We don't always want to show the default value.
     * If skipDefault() is set to true, then display nothing and not the default value
     */
    public void setSkipDefault(boolean skipDefault) {
        this.mSkipDefault = skipDefault;
    }

    public boolean shouldSkipDefault() {
        return mSkipDefault;
    }

}
