/*
 * Holds a stored snippet with its custom fields plus a delta time and a size, and carries it
 * across an Android Parcel. After the parent's fields, the parcel holds the delta time and then
 * the size as longs. The parcel constructor reads them in that order, and CREATOR uses it to
 * rebuild instances.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeSizeable;

/**
 * A stored snippet.
 */
public class KnowledgeSnippetEntityDB extends KnowledgeCustomFieldsEntityDB implements KnowledgeSizeable {
    private long mDeltaTime;

    private long mSize;

    public KnowledgeSnippetEntityDB() {
    }

    protected KnowledgeSnippetEntityDB(Parcel in) {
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

    /**
     * Returns the stored size as set or parceled, or 0 until then.
     */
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

    public static final Creator<KnowledgeSnippetEntityDB> CREATOR = new Creator<KnowledgeSnippetEntityDB>() {
        @Override
        public KnowledgeSnippetEntityDB createFromParcel(Parcel in) {
            return new KnowledgeSnippetEntityDB(in);
        }

        @Override
        public KnowledgeSnippetEntityDB[] newArray(int size) {
            return new KnowledgeSnippetEntityDB[size];
        }
    };
}
