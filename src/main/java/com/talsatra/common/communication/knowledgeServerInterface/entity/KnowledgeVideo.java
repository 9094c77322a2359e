/*
 * Holds a video's link, size, location, time taken and remote thumbnail, mapped from JSON by Gson
 * and carried through a Parcel after the parent's fields. getSize and setSize fulfil the
 * KnowledgeSizeable contract inherited through KnowledgeItem.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.talsatra.common.quickBlox.messages.MediaLocation;

/**
 * A knowledge video.
 */
public class KnowledgeVideo extends KnowledgeItem {
    /**
     * Filled from the JSON key "url", even though the field and its accessors say Uri.
     */
    @SerializedName("url")
    private String mUri;

    @SerializedName("size")
    private long mSize;

    @SerializedName("location")
    private MediaLocation mLocation;

    /**
     * Filled from the JSON key "timeTaken".
     */
    @SerializedName("timeTaken")
    private long mLocationTakenTime;

    @SerializedName("remoteThumbnail")
    private String mRemoteThumbnail;

    public KnowledgeVideo() {
    }

    /**
     * Reads in the order writeToParcel writes: parent fields, link, size, location, time taken,
     * thumbnail. readValue returns null when null was written, so a video with no location
     * survives the round trip.
     */
    protected KnowledgeVideo(Parcel in) {
        super(in);
        mUri = in.readString();
        mSize = in.readLong();
        mLocation = (MediaLocation) in.readValue(getClass().getClassLoader());
        mLocationTakenTime = in.readLong();
        mRemoteThumbnail = in.readString();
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

    public String getRemoteThumbnail() {
        return mRemoteThumbnail;
    }

    public void setRemoteThumbnail(String remoteThumbnail) {
        mRemoteThumbnail = remoteThumbnail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mUri);
        dest.writeLong(mSize);
        dest.writeValue(mLocation);
        dest.writeLong(mLocationTakenTime);
        dest.writeString(mRemoteThumbnail);
    }

    public static final Creator<KnowledgeVideo> CREATOR = new Creator<KnowledgeVideo>() {
        @Override
        public KnowledgeVideo createFromParcel(Parcel in) {
            return new KnowledgeVideo(in);
        }

        @Override
        public KnowledgeVideo[] newArray(int size) {
            return new KnowledgeVideo[size];
        }
    };
}
