/*
 * A Boolean custom field that crosses an Android Parcel: writeToParcel writes Field's part and
 * then the value, and the Parcel constructor, reached through CREATOR, reads them in that same
 * order.
 */
package com.talsatra.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A yes/no custom field.
 */
public class CheckField extends Field<Boolean> {

    public CheckField() {
        super();
    }

    @SuppressWarnings("unchecked")
    protected CheckField(Parcel in) {
        super(in);
        // writeValue tagged the value with its type, so a null Boolean comes back as null rather
        // than false.
        setValue((Boolean) in.readValue(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(getValue());
    }

    public static final Parcelable.Creator<CheckField> CREATOR = new Parcelable.Creator<CheckField>() {
        @Override
        public CheckField createFromParcel(Parcel source) {
            return new CheckField(source);
        }

        @Override
        public CheckField[] newArray(int size) {
            return new CheckField[size];
        }
    };
}
