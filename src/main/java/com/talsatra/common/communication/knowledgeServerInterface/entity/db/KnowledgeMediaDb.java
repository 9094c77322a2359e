/*
 * Adds where and when a media item was taken to the uri and size fields, for the image and video
 * subclasses; being abstract, it has no CREATOR of its own. Its fields go into the parcel after
 * the uri fields and before any subclass field. The location comes first as a nullable value, then
 * the taken time.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;
import com.talsatra.common.quickBlox.messages.MediaLocation;

/**
 * A stored media item: where and when it was taken.
 */
public abstract class KnowledgeMediaDb extends KnowledgeBaseUriEntityDB {
    private MediaLocation mLocation;

    private long mLocationTakenTime;

    public KnowledgeMediaDb() {
    }

    protected KnowledgeMediaDb(Parcel in) {
        super(in);
        mLocation = (MediaLocation) in.readValue(getClass().getClassLoader());
        mLocationTakenTime = in.readLong();
    }

    public MediaLocation getLocation() {
        return mLocation;
    }

    public void setLocation(MediaLocation location) {
        mLocation = location;
    }

    public long getLocationTakenTime() {
        return mLocationTakenTime;
    }

    public void setLocationTakenTime(long locationTakenTime) {
        mLocationTakenTime = locationTakenTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mLocation);
        dest.writeLong(mLocationTakenTime);
    }
}
