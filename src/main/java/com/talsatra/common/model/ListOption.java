/*
 * Holds a selectable option with an id, a display name and a translation key, which can be
 * parcelled, serialized and sorted. Equality and hash code use only the id, while ordering uses
 * only the name, with null names first.
 */
package com.talsatra.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListOption implements Parcelable, Serializable, Comparable<ListOption> {
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("translationKey")
    private String mTranslationKey;

    public ListOption(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTranslationKey() {
        return mTranslationKey;
    }

    public void setTranslationKey(String mTranslationKey) {
        this.mTranslationKey = mTranslationKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.mTranslationKey);
    }

    protected ListOption(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.mTranslationKey = in.readString();
    }

    public static final Parcelable.Creator<ListOption> CREATOR = new Parcelable.Creator<ListOption>() {
        @Override
        public ListOption createFromParcel(Parcel source) {
            return new ListOption(source);
        }

        @Override
        public ListOption[] newArray(int size) {
            return new ListOption[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ListOption) {
            // The name is ignored, so (3, "A") equals (3, "B").
            return ((ListOption) obj).getId() == this.id;
        }
        // A non-ListOption object falls back to Object identity, which is false here.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int compareTo(@NonNull ListOption l) {
        // XOR is true when exactly one name is null; the null one sorts first.
        if (this.name == null ^ l.name == null) {
            return (this.name == null) ? -1 : 1;
        } // here both names are null or both are set
        // Both names null compare as equal.
        if (this.name == null)
            return 0;
        return this.name.compareTo(l.name);
    }
}
