package com.talsatra.common.model;

import android.os.Parcel;

/**
 * The stored value of a custom field: its id, type and value, without the field's definition.
 */
public abstract class LightField<T> extends BaseField<T> {

    public LightField() {
        super();
    }

    protected LightField(Parcel in) {
        super(in);
    }
}
