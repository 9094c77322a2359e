/*
 * Holds an image item's address, size, sub-type, annotations, location and a time value, filled by
 * Gson from the JSON keys on each field, on top of the KnowledgeItem data. The Parcel constructor
 * and writeToParcel call super first, then handle the six own fields in one order that both
 * methods must keep.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.talsatra.common.quickBlox.messages.MediaLocation;

/**
 * A knowledge image, with its annotations.
 */
public class KnowledgeImage extends KnowledgeItem {
    @SerializedName("url")
    private String mUri;

    @SerializedName("size")
    private long mSize;

    @SerializedName("subType")
    private String mSubType;

    /**
     * Null when the JSON has no "annotationData" key; because it is a Serializable object, it
     * passes through a Parcel by Java serialization.
     */
    @SerializedName("annotationData")
    private KnowledgeAnnotationsData mAnnotationData;

    @SerializedName("location")
    private MediaLocation mLocation;

    /**
     * Primitive long from the key "timeTaken"; 0 when the key is absent.
     */
    @SerializedName("timeTaken")
    private long mLocationTakenTime;

    public KnowledgeImage() {
    }

    protected KnowledgeImage(Parcel in) {
        super(in);
        mUri = in.readString();
        mSize = in.readLong();
        mSubType = in.readString();
        // readValue resolves classes for the annotation data and the location with this class's
        // loader; a null written by writeValue reads back as null.
        mAnnotationData = (KnowledgeAnnotationsData) in.readValue(getClass().getClassLoader());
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

    public String getSubType() {
        return mSubType;
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    public KnowledgeAnnotationsData getAnnotationData() {
        return mAnnotationData;
    }

    public void setAnnotationData(KnowledgeAnnotationsData annotationData) {
        mAnnotationData = annotationData;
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
        dest.writeString(mSubType);
        dest.writeValue(mAnnotationData);
        dest.writeValue(mLocation);
        dest.writeLong(mLocationTakenTime);
    }

    /**
     * A CREATOR of its own is needed so that a parceled image comes back as a KnowledgeImage with
     * all six extra fields.
     */
    public static final Creator<KnowledgeImage> CREATOR = new Creator<KnowledgeImage>() {
        @Override
        public KnowledgeImage createFromParcel(Parcel in) {
            return new KnowledgeImage(in);
        }

        @Override
        public KnowledgeImage[] newArray(int size) {
            return new KnowledgeImage[size];
        }
    };
}
