/*
 * The chosen ListOption values of a list field, sent through an Android Parcel. writeToParcel
 * writes LightField's part and then the whole list as one value; the Parcel constructor, called by
 * CREATOR, reads them in that same order.
 */
package com.talsatra.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The stored value of a list field: the chosen options.
 */
public class LightListField extends LightField<List<ListOption>> {

    public LightListField() {
        super();
    }

    @SuppressWarnings("unchecked")
    protected LightListField(Parcel in) {
        super(in);
        // The cast is unchecked: readValue rebuilds a List, and nothing here checks that its
        // elements are ListOption.
        setValue((List<ListOption>) in.readValue(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(getValue());
    }

    public static final Parcelable.Creator<LightListField> CREATOR = new Parcelable.Creator<LightListField>() {
        @Override
        public LightListField createFromParcel(Parcel source) {
            return new LightListField(source);
        }

        @Override
        public LightListField[] newArray(int size) {
            return new LightListField[size];
        }
    };
}
