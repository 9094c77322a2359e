/*
 * The stored String of a text field, sent through an Android Parcel: LightField's part is written
 * first and then the text, and the Parcel constructor, called by CREATOR, reads them back in the
 * same order.
 */
package com.talsatra.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The stored value of a text field.
 */
public class LightTextField extends LightField<String> {

    public LightTextField() {
        super();
    }

    @SuppressWarnings("unchecked")
    protected LightTextField(Parcel in) {
        super(in);
        // Read after super(in) to match the write order; a null text comes back as null.
        setValue((String) in.readValue(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(getValue());
    }

    public static final Parcelable.Creator<LightTextField> CREATOR = new Parcelable.Creator<LightTextField>() {
        @Override
        public LightTextField createFromParcel(Parcel source) {
            return new LightTextField(source);
        }

        @Override
        public LightTextField[] newArray(int size) {
            return new LightTextField[size];
        }
    };
}
