package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored item with a file: its uri and size.
 */
public abstract class KnowledgeBaseUriEntityDB extends KnowledgeCustomFieldsEntityDB {
    private String mUri;

    private long mSize;

    public KnowledgeBaseUriEntityDB() {
    }

    protected KnowledgeBaseUriEntityDB(Parcel in) {
        super(in);
        mUri = in.readString();
        mSize = in.readLong();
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mUri);
        dest.writeLong(mSize);
    }

    /**
     * The uri the file is shown from: the offline copy when there is one, else the remote one.
     */
    public String getUriForView() {
        return mUri;
    }

    public String getRemoteUri() {
        return mUri;
    }
}
