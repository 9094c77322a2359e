/*
 * The stored Boolean of a yes/no field, sent through an Android Parcel: LightField's part is
 * written first and the value after it, and the Parcel constructor, called by CREATOR, reads them
 * back in that order.
 */
package com.talsatra.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The stored value of a yes/no field.
 */
public class LightCheckField extends LightField<Boolean> {

    public LightCheckField() {
        super();
    }

    @SuppressWarnings("unchecked")
    protected LightCheckField(Parcel in) {
        super(in);
        // A null Boolean survives the trip as null, because writeValue records a type tag for it
        // too.
        setValue((Boolean) in.readValue(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(getValue());
    }

    public static final Parcelable.Creator<LightCheckField> CREATOR = new Parcelable.Creator<LightCheckField>() {
        @Override
        public LightCheckField createFromParcel(Parcel source) {
            return new LightCheckField(source);
        }

        @Override
        public LightCheckField[] newArray(int size) {
            return new LightCheckField[size];
        }
    };
}
