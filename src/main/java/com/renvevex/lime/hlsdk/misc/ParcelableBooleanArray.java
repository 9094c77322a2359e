/*
 * Makes a SparseBooleanArray passable through Parcels by writing its size followed by each key and
 * value, and rebuilding it in the same order through CREATOR and the Parcel constructor.
 */
package com.renvevex.lime.hlsdk.misc;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

public class ParcelableBooleanArray extends SparseBooleanArray
    implements Parcelable {

  public ParcelableBooleanArray() {
    super();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(size());
    for (int i=0; i < size(); i++) {
      out.writeInt(keyAt(i));
      // writeValue tags each value as a Boolean, so the reader must use readValue and cast back;
      // key and value order must match the loop in the Parcel constructor.
      out.writeValue(valueAt(i));
    }
  }

  public static Parcelable.Creator<ParcelableBooleanArray> CREATOR =
      new Parcelable.Creator<ParcelableBooleanArray>() {
        @Override
        public ParcelableBooleanArray createFromParcel(Parcel in) {
          return new ParcelableBooleanArray(in);
        }

        @Override
        public ParcelableBooleanArray[] newArray(int size) {
          return new ParcelableBooleanArray[size];
        }
      };

  public ParcelableBooleanArray(Parcel in) {
    int count = in.readInt();
    for (int i=0; i < count; i++) {
      put(in.readInt(), (Boolean)in.readValue(getClass().getClassLoader()));
    }
  }
}
