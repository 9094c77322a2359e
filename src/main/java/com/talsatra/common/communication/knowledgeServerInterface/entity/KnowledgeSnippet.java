/*
 * Adds a delta time and a size to the parent's custom-field item; Gson reads them from JSON and
 * they are written to a Parcel after the parent's fields.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A knowledge snippet: a container of items with custom fields.
 */
public class KnowledgeSnippet extends KnowledgeCustomFieldsHolderItem {
    @SerializedName("deltaTime")
    private long mDeltaTime;

    @SerializedName("size")
    private long mSize;

    public KnowledgeSnippet() {
    }

    /**
     * Both longs are read in the order writeToParcel writes them, delta time then size. If the two
     * sides disagree, the values silently swap, because both are longs and nothing fails.
     */
    protected KnowledgeSnippet(Parcel in) {
        super(in);
        mDeltaTime = in.readLong();
        mSize = in.readLong();
    }

    public long getDeltaTime() {
        return mDeltaTime;
    }

    public void setDeltaTime(long deltaTime) {
        mDeltaTime = deltaTime;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mDeltaTime);
        dest.writeLong(mSize);
    }

    public static final Creator<KnowledgeSnippet> CREATOR = new Creator<KnowledgeSnippet>() {
        @Override
        public KnowledgeSnippet createFromParcel(Parcel in) {
            return new KnowledgeSnippet(in);
        }

        @Override
        public KnowledgeSnippet[] newArray(int size) {
            return new KnowledgeSnippet[size];
        }
    };
}
