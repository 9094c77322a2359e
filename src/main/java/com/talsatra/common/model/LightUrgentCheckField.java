/*
 * The stored Boolean of the urgent flag, sent through an Android Parcel. writeToParcel writes
 * LightField's part and then the value, and the Parcel constructor, called by CREATOR, reads them
 * back in that order.
 */
package com.talsatra.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The stored value of the urgent flag.
 */
public class LightUrgentCheckField extends LightField<Boolean> {

    public LightUrgentCheckField() {
        super();
    }

    @SuppressWarnings("unchecked")
    protected LightUrgentCheckField(Parcel in) {
        super(in);
        // Reading the value after super(in) mirrors writeToParcel; a null flag reads back as null,
        // not false.
        setValue((Boolean) in.readValue(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(getValue());
    }

    public static final Parcelable.Creator<LightUrgentCheckField> CREATOR = new Parcelable.Creator<LightUrgentCheckField>() {
        @Override
        public LightUrgentCheckField createFromParcel(Parcel source) {
            return new LightUrgentCheckField(source);
        }

        @Override
        public LightUrgentCheckField[] newArray(int size) {
            return new LightUrgentCheckField[size];
        }
    };
}
