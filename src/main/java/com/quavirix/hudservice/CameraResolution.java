/*
 * Carries a capture size across binder as two ints. writeToParcel writes width then height, and
 * the Parcel constructor reads them in that same order, so the two must change together. CREATOR
 * is what IHudService uses to read a single argument or a typed list of these.
 */
package com.quavirix.hudservice;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * A capture size the HUD camera supports.
 */
@Keep
public class CameraResolution implements Parcelable {
    public int width;
    public int height;

    public CameraResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public CameraResolution(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraResolution> CREATOR = new Creator<CameraResolution>() {
        @Override
        public CameraResolution createFromParcel(Parcel in) {
            return new CameraResolution(in);
        }

        @Override
        public CameraResolution[] newArray(int size) {
            return new CameraResolution[size];
        }
    };
}
