package com.talsatra.common.communication.ticketServerInterface.requests.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A custom field's value as sent to the server: the field id and its value.
 */
public class FieldValue<T> implements Serializable {
    @SerializedName("id")
    private final long mId;
    @SerializedName("value")
    private final T mValue;

    public FieldValue(long id, T value) {
        mId = id;
        mValue = value;
    }

    public long getId() {
        return mId;
    }

    public T getValue() {
        return mValue;
    }
}
