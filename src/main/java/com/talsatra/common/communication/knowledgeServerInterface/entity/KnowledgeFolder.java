/*
 * Adds per-type child counts to the base item data and parcels them after the base fields. The
 * counts object is only Serializable, so writeValue stores it with Java serialization and
 * readValue gives it back, or null when the folder had none.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

/**
 * A knowledge folder.
 */
public class KnowledgeFolder extends KnowledgeBaseEntity {
    @SerializedName("entitiesCount")
    private KnowledgeFolderEntitiesCount mEntitiesCount;

    public KnowledgeFolder() {
    }

    protected KnowledgeFolder(Parcel in) {
        super(in);
        // readValue uses this class's loader to resolve KnowledgeFolderEntitiesCount while
        // deserializing it.
        mEntitiesCount = (KnowledgeFolderEntitiesCount) in.readValue(getClass().getClassLoader());
    }

    public KnowledgeFolderEntitiesCount getEntitiesCount() {
        return mEntitiesCount;
    }

    public void setEntitiesCount(KnowledgeFolderEntitiesCount entitiesCount) {
        mEntitiesCount = entitiesCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mEntitiesCount);
    }

    public static final Creator<KnowledgeFolder> CREATOR = new Creator<KnowledgeFolder>() {
        @Override
        public KnowledgeFolder createFromParcel(Parcel in) {
            return new KnowledgeFolder(in);
        }

        @Override
        public KnowledgeFolder[] newArray(int size) {
            return new KnowledgeFolder[size];
        }
    };
}
