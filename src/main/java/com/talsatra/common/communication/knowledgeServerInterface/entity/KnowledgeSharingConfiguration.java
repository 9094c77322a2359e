/*
 * Holds the organizations and groups of a sharing configuration as id-name entities. The object
 * can be Java-serialized or passed between Android components as a Parcelable.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class KnowledgeSharingConfiguration implements Serializable, Parcelable {

    @SerializedName("organizations")
    private List<BaseIdNameEntity> mOrganizations;

    @SerializedName("groups")
    private List<BaseIdNameEntity> mGroups;

    public List<BaseIdNameEntity> getOrganizations() {
        return mOrganizations;
    }

    public List<BaseIdNameEntity> getGroups() {
        return mGroups;
    }

    /**
     * Parcelable
     */

    protected KnowledgeSharingConfiguration(Parcel in) {
        // Reads organizations and then groups, the same order writeToParcel uses; a list written
        // as null is restored as null.
        mOrganizations = in.createTypedArrayList(BaseIdNameEntity.CREATOR);
        mGroups = in.createTypedArrayList(BaseIdNameEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor; swapping these two lines would put the groups
        // into the organizations list.
        dest.writeTypedList(mOrganizations);
        dest.writeTypedList(mGroups);
    }

    public static final Creator<KnowledgeSharingConfiguration> CREATOR = new Creator<KnowledgeSharingConfiguration>() {
        @Override
        public KnowledgeSharingConfiguration createFromParcel(Parcel in) {
            return new KnowledgeSharingConfiguration(in);
        }

        @Override
        public KnowledgeSharingConfiguration[] newArray(int size) {
            return new KnowledgeSharingConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the contents hold no file descriptors.
        return 0;
    }

    /**
     * Utilities
     */
    @Override
    public String toString() {
        // Both lists print through their own toString, and a null list shows as "null".
        return "KnowledgeSharingConfiguration{" +
                "mOrganizations=" + mOrganizations +
                ", mGroups=" + mGroups +
                '}';
    }
}
