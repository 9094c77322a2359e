/*
 * A String custom field that crosses an Android Parcel: writeToParcel writes Field's part and then
 * the text, and the Parcel constructor, reached through CREATOR, reads them in that same order.
 */
package com.talsatra.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text custom field.
 */
public class TextField extends Field<String> {

    public TextField() {
        super();
    }

    @SuppressWarnings("unchecked")
    protected TextField(Parcel in) {
        super(in);
        // The text follows the base fields in the parcel, so it is read only after super(in) has
        // consumed them.
        setValue((String) in.readValue(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(getValue());
    }

    public static final Parcelable.Creator<TextField> CREATOR = new Parcelable.Creator<TextField>() {
        @Override
        public TextField createFromParcel(Parcel source) {
            return new TextField(source);
        }

        @Override
        public TextField[] newArray(int size) {
            return new TextField[size];
        }
    };
}
