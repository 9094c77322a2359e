/*
 * The Boolean urgent flag as a full custom field, carried across an Android Parcel: Field's part
 * is written first and the value after it, and the Parcel constructor, reached through CREATOR,
 * reads them back in that order.
 */
package com.talsatra.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The urgent flag of a ticket, a yes/no custom field.
 */
public class UrgentCheckField extends Field<Boolean> {

    public UrgentCheckField() {
        super();
    }

    @SuppressWarnings("unchecked")
    protected UrgentCheckField(Parcel in) {
        super(in);
        // Must follow super(in) to match the write order; a null flag reads back as null.
        setValue((Boolean) in.readValue(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(getValue());
    }

    public static final Parcelable.Creator<UrgentCheckField> CREATOR = new Parcelable.Creator<UrgentCheckField>() {
        @Override
        public UrgentCheckField createFromParcel(Parcel source) {
            return new UrgentCheckField(source);
        }

        @Override
        public UrgentCheckField[] newArray(int size) {
            return new UrgentCheckField[size];
        }
    };
}
