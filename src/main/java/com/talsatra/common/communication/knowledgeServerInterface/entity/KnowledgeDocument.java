/*
 * Holds a document item's address, size and sub-type from the JSON keys "url", "size" and
 * "subType", on top of the KnowledgeItem data. Parceling calls super first and then handles these
 * three fields in the same order in the constructor and in writeToParcel.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A knowledge document.
 */
public class KnowledgeDocument extends KnowledgeItem {
    @SerializedName("url")
    private String mUri;

    /**
     * Primitive, so 0 when the JSON has no "size" key.
     */
    @SerializedName("size")
    private long mSize;

    @SerializedName("subType")
    private String mSubType;

    public KnowledgeDocument() {
    }

    protected KnowledgeDocument(Parcel in) {
        super(in);
        mUri = in.readString();
        mSize = in.readLong();
        mSubType = in.readString();
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public String getSubType() {
        return mSubType;
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mUri);
        dest.writeLong(mSize);
        dest.writeString(mSubType);
    }

    /**
     * A CREATOR of its own makes unparceling return a KnowledgeDocument with its extra fields
     * rather than a parent type.
     */
    public static final Creator<KnowledgeDocument> CREATOR = new Creator<KnowledgeDocument>() {
        @Override
        public KnowledgeDocument createFromParcel(Parcel in) {
            return new KnowledgeDocument(in);
        }

        @Override
        public KnowledgeDocument[] newArray(int size) {
            return new KnowledgeDocument[size];
        }
    };
}
