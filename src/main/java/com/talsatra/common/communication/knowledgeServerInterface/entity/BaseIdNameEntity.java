/*
 * Holds an id and a name that Gson fills from the JSON keys "id" and "name". The same object can
 * be passed between Android components either by Java serialization or as a Parcel. writeToParcel
 * and the Parcel constructor must handle the two fields in the same order: the long id first, then
 * the name.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * An id and a name (a group or an organization).
 */
public class BaseIdNameEntity implements Serializable, Parcelable {
    @SerializedName("id")
    private long mId;

    @SerializedName("name")
    private String mName;

    public BaseIdNameEntity() {
    }

    /**
     * Rebuilds an instance from a Parcel, reading the long before the string to mirror
     * writeToParcel.
     */
    protected BaseIdNameEntity(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
    }

    public static final Creator<BaseIdNameEntity> CREATOR = new Creator<BaseIdNameEntity>() {
        @Override
        public BaseIdNameEntity createFromParcel(Parcel in) {
            return new BaseIdNameEntity(in);
        }

        @Override
        public BaseIdNameEntity[] newArray(int size) {
            return new BaseIdNameEntity[size];
        }
    };
}
