/*
 * Holds an audio item's address, size, location and a time value, filled by Gson from the JSON
 * keys shown and parceled after the fields of KnowledgeItem. The Parcel constructor and
 * writeToParcel call super first and then handle the four own fields in the same order, so the two
 * methods must change together.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.talsatra.common.quickBlox.messages.MediaLocation;

/**
 * A knowledge audio recording.
 */
public class KnowledgeAudio extends KnowledgeItem {
    @SerializedName("url")
    private String mUri;

    @SerializedName("size")
    private long mSize;

    @SerializedName("location")
    private MediaLocation mLocation;

    /**
     * Filled from the JSON key "timeTaken"; as a primitive long it is 0 when that key is absent.
     */
    @SerializedName("timeTaken")
    private long mLocationTakenTime;

    public KnowledgeAudio() {
    }

    protected KnowledgeAudio(Parcel in) {
        super(in);
        mUri = in.readString();
        mSize = in.readLong();
        // writeValue needs MediaLocation to be a type Parcel can write, such as Parcelable or
        // Serializable, or it throws at runtime; a null location is written as a null tag and read
        // back as null.
        mLocation = (MediaLocation) in.readValue(getClass().getClassLoader());
        mLocationTakenTime = in.readLong();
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mUri);
        dest.writeLong(mSize);
        dest.writeValue(mLocation);
        dest.writeLong(mLocationTakenTime);
    }

    public static final Creator<KnowledgeAudio> CREATOR = new Creator<KnowledgeAudio>() {
        @Override
        public KnowledgeAudio createFromParcel(Parcel in) {
            return new KnowledgeAudio(in);
        }

        @Override
        public KnowledgeAudio[] newArray(int size) {
            return new KnowledgeAudio[size];
        }
    };
}
