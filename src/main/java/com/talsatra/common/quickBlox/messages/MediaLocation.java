/*
 * A place given by latitude, longitude and an optional address, carried in JSON under the keys in
 * its annotations and serializable as a whole.
 */
package com.talsatra.common.quickBlox.messages;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Where a media item was taken.
 */
public class MediaLocation implements Serializable {
    @SerializedName("latitude")
    private double mLatitude;

    @SerializedName("longitude")
    private double mLongitude;

    @SerializedName("address")
    private String mAddress;

    /**
     * Used by Gson and by callers; latitude and longitude stay 0.0 and the address stays null
     * until set.
     */
    public MediaLocation() {
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }
}
