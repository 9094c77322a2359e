/*
 * Carries one image's bytes across a binder call as a Parcelable: writeToParcel writes the whole
 * array and the Parcel constructor reads it back, so CREATOR can rebuild the frame on the other
 * side of IHudService.
 */
package com.quavirix.hudservice;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * One JPEG image passed to or from the HUD service.
 */
@Keep
public class ByteFrame implements Parcelable {
    public byte[] jpgBuffer;

    public ByteFrame() {
        // Starts as a zero-length array, not null, so an untouched frame still parcels an empty
        // array.
        jpgBuffer = new byte[0];
    }

    public ByteFrame(byte[] jpgBuffer) {
        this.jpgBuffer = jpgBuffer;
    }

    public ByteFrame(Parcel in) {
        jpgBuffer = in.createByteArray();
    }

    public void set_byte(byte[] bytes) {
        // Keeps the caller's array itself, with no copy.
        jpgBuffer = bytes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(jpgBuffer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ByteFrame> CREATOR = new Creator<ByteFrame>() {
        @Override
        public ByteFrame createFromParcel(Parcel in) {
            return new ByteFrame(in);
        }

        @Override
        public ByteFrame[] newArray(int size) {
            return new ByteFrame[size];
        }
    };
}
