/*
 * Holds a procedure's version number, version text, size and list of items, mapped from JSON by
 * Gson and passed between Android components through a Parcel. The parent's fields come first in
 * the parcel, followed by this class's four fields in a fixed order that the Parcel constructor
 * and writeToParcel must both follow.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * A procedure: its steps come as items.
 */
public class KnowledgeProcedure extends KnowledgeCustomFieldsHolderItem {
    @SerializedName("version")
    private int mVersion;

    @SerializedName("versionDescription")
    private String mVersionDescription;

    @SerializedName("size")
    private long mSize;

    @SerializedName("items")
    private List<KnowledgeBaseEntity> mItems;

    public KnowledgeProcedure() {
    }

    /**
     * Reads in the exact order writeToParcel writes: parent fields, version, description, size,
     * items. A new field must go at the same position on both sides.
     */
    protected KnowledgeProcedure(Parcel in) {
        super(in);
        mVersion = in.readInt();
        mVersionDescription = in.readString();
        mSize = in.readLong();
        // readValue restores the list that writeValue wrote, including null, and loads its
        // elements with this class's loader. The cast to the list type is not checked at runtime.
        mItems = (List<KnowledgeBaseEntity>) in.readValue(getClass().getClassLoader());
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public String getVersionDescription() {
        return mVersionDescription;
    }

    public void setVersionDescription(String versionDescription) {
        mVersionDescription = versionDescription;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public List<KnowledgeBaseEntity> getItems() {
        return mItems;
    }

    public void setItems(List<KnowledgeBaseEntity> items) {
        mItems = items;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mVersion);
        dest.writeString(mVersionDescription);
        dest.writeLong(mSize);
        dest.writeValue(mItems);
    }

    /**
     * Android looks up this static CREATOR so that a parcel comes back as a KnowledgeProcedure
     * rather than as its parent type.
     */
    public static final Creator<KnowledgeProcedure> CREATOR = new Creator<KnowledgeProcedure>() {
        @Override
        public KnowledgeProcedure createFromParcel(Parcel in) {
            return new KnowledgeProcedure(in);
        }

        @Override
        public KnowledgeProcedure[] newArray(int size) {
            return new KnowledgeProcedure[size];
        }
    };
}
