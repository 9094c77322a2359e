/*
 * Describes an asset with an address, coordinates, an external identifier and an image address,
 * read by Gson from JSON and passed between components as a Parcel. It inherits the item fields
 * and custom fields. Its Parcel constructor and writeToParcel handle those first through super,
 * then its own five fields in the same order in both methods.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * An asset: a place or object the AR scenes belong to.
 */
public class KnowledgeAsset extends KnowledgeCustomFieldsHolderItem {
    @SerializedName("address")
    private String mAddress;

    /**
     * Boxed so that a missing "latitude" key stays null instead of becoming 0.0, which is itself a
     * valid coordinate; the longitude works the same way.
     */
    @SerializedName("latitude")
    private Double mLatitude;

    @SerializedName("longitude")
    private Double mLongitude;

    @SerializedName("externalIdentifier")
    private String mExternalIdentifier;

    @SerializedName("imageUrl")
    private String mImageUrl;

    public KnowledgeAsset() {
    }

    protected KnowledgeAsset(Parcel in) {
        super(in);
        mAddress = in.readString();
        // readValue and writeValue store a type tag with each value, so a null coordinate survives
        // the round trip, which readDouble could not do.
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
        dest.writeValue(mLatitude);
        dest.writeValue(mLongitude);
        dest.writeString(mExternalIdentifier);
        dest.writeString(mImageUrl);
    }

    /**
     * Gives Android a factory that builds a KnowledgeAsset, not a parent type, from a Parcel.
     */
    public static final Creator<KnowledgeAsset> CREATOR = new Creator<KnowledgeAsset>() {
        @Override
        public KnowledgeAsset createFromParcel(Parcel in) {
            return new KnowledgeAsset(in);
        }

        @Override
        public KnowledgeAsset[] newArray(int size) {
            return new KnowledgeAsset[size];
        }
    };
}
