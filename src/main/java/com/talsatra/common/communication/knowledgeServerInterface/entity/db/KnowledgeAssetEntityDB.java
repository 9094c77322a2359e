/*
 * Stores an asset's address, optional coordinates, external identifier and image link on top of
 * the custom-fields entity, and carries them through a Parcel after the parent's fields.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored asset.
 */
public class KnowledgeAssetEntityDB extends KnowledgeCustomFieldsEntityDB {
    private String mAddress;

    /**
     * Boxed so that a missing coordinate stays null instead of reading as 0.0, which is a real
     * position.
     */
    private Double mLatitude;

    private Double mLongitude;

    private String mExternalIdentifier;

    private String mImageUrl;

    public KnowledgeAssetEntityDB() {
    }

    /**
     * Fields are read in the order writeToParcel writes them. Latitude and longitude go through
     * readValue so that null survives, and a cast back to Double recovers them.
     */
    protected KnowledgeAssetEntityDB(Parcel in) {
        super(in);
        mAddress = in.readString();
        mLatitude = (Double) in.readValue(getClass().getClassLoader());
        mLongitude = (Double) in.readValue(getClass().getClassLoader());
        mExternalIdentifier = in.readString();
        mImageUrl = in.readString();
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public String getExternalIdentifier() {
        return mExternalIdentifier;
    }

    public void setExternalIdentifier(String externalIdentifier) {
        mExternalIdentifier = externalIdentifier;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mAddress);
        // writeValue tags the value's type, which lets readValue return either null or the Double;
        // writeDouble could not carry null.
        dest.writeValue(mLatitude);
        dest.writeValue(mLongitude);
        dest.writeString(mExternalIdentifier);
        dest.writeString(mImageUrl);
    }

    /**
     * Lets Android rebuild the parcel as an asset rather than as its parent type.
     */
    public static final Creator<KnowledgeAssetEntityDB> CREATOR = new Creator<KnowledgeAssetEntityDB>() {
        @Override
        public KnowledgeAssetEntityDB createFromParcel(Parcel in) {
            return new KnowledgeAssetEntityDB(in);
        }

        @Override
        public KnowledgeAssetEntityDB[] newArray(int size) {
            return new KnowledgeAssetEntityDB[size];
        }
    };
}
