/*
 * Wraps one Bitmap so it can be passed as a Parcelable. writeToParcel writes only the bitmap, and
 * the Parcel constructor, reached through CREATOR, reads it back from the same position, so the
 * two must stay in step.
 */
package com.quavirix.hudservice;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class ImageFrame implements Parcelable {
    public Bitmap imageBitmap;

    public ImageFrame(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public ImageFrame(Parcel in) {
        // Reads exactly what writeToParcel wrote, so any new field needs a matching read in the
        // same order.
        imageBitmap = Bitmap.CREATOR.createFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field is dereferenced here, so imageBitmap must be non-null before parceling, and
        // the caller's flags are not passed on.
        imageBitmap.writeToParcel(dest,0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageFrame> CREATOR = new Creator<ImageFrame>() {
        @Override
        public ImageFrame createFromParcel(Parcel in) {
            return new ImageFrame(in);
        }

        @Override
        public ImageFrame[] newArray(int size) {
            return new ImageFrame[size];
        }
    };

}
