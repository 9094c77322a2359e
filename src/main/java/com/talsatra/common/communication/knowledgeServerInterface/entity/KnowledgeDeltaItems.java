/*
 * Carries a change set of knowledge entities split into added, removed and edited lists, filled
 * from JSON by Gson or passed between Android components as a Parcelable. isEmpty tells callers
 * whether the set holds any change at all.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KnowledgeDeltaItems implements Parcelable {

    /**
     * Any of the three lists may be null when its key is missing; isEmpty and the Parcel code both
     * handle that case.
     */
    @SerializedName("added")
    private List<KnowledgeBaseEntity> mAdded;

    @SerializedName("removed")
    private List<KnowledgeBaseEntity> mRemoved;

    @SerializedName("edited")
    private List<KnowledgeBaseEntity> mEdited;

    /**
     * Parcelable
     */
    protected KnowledgeDeltaItems(Parcel in) {
        // Lists are read in the order added, removed, edited, the same order writeToParcel uses; a
        // list written as null is restored as null.
        mAdded = in.createTypedArrayList(KnowledgeBaseEntity.CREATOR);
        mRemoved = in.createTypedArrayList(KnowledgeBaseEntity.CREATOR);
        mEdited = in.createTypedArrayList(KnowledgeBaseEntity.CREATOR);
    }

    public static final Creator<KnowledgeDeltaItems> CREATOR = new Creator<KnowledgeDeltaItems>() {
        @Override
        public KnowledgeDeltaItems createFromParcel(Parcel in) {
            return new KnowledgeDeltaItems(in);
        }

        @Override
        public KnowledgeDeltaItems[] newArray(int size) {
            return new KnowledgeDeltaItems[size];
        }
    };

    public List<KnowledgeBaseEntity> getAdded() {
        return mAdded;
    }

    public void setAdded(List<KnowledgeBaseEntity> added) {
        mAdded = added;
    }

    public List<KnowledgeBaseEntity> getRemoved() {
        return mRemoved;
    }

    public void setRemoved(List<KnowledgeBaseEntity> removed) {
        mRemoved = removed;
    }

    public List<KnowledgeBaseEntity> getEdited() {
        return mEdited;
    }

    public void setEdited(List<KnowledgeBaseEntity> edited) {
        mEdited = edited;
    }

    @Override
    public String toString() {
        return "KnowledgeDeltaItems{" +
                "mAdded=" + mAdded +
                ", mRemoved=" + mRemoved +
                ", mEdited=" + mEdited +
                '}';
    }

    public KnowledgeDeltaItems() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True only when every list is null or empty; for example, a null added list, an empty edited
     * list and one removed item give false.
     */
    public boolean isEmpty() {
        return ((mAdded == null || mAdded.isEmpty()) &&
                (mEdited == null || mEdited.isEmpty()) &&
                (mRemoved == null || mRemoved.isEmpty()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order the same as in the Parcel constructor, or the lists come back under the
        // wrong names.
        dest.writeTypedList(mAdded);
        dest.writeTypedList(mRemoved);
        dest.writeTypedList(mEdited);
    }
}
