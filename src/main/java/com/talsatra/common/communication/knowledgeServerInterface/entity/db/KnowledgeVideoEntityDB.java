/*
 * A video item with only the uri, size, location and taken-time fields of its parents, so its
 * parcel form is theirs. The CREATOR rebuilds a KnowledgeVideoEntityDB, so the type survives the
 * round trip.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored video.
 */
public class KnowledgeVideoEntityDB extends KnowledgeMediaDb {
    public KnowledgeVideoEntityDB() {
    }

    protected KnowledgeVideoEntityDB(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<KnowledgeVideoEntityDB> CREATOR = new Creator<KnowledgeVideoEntityDB>() {
        @Override
        public KnowledgeVideoEntityDB createFromParcel(Parcel in) {
            return new KnowledgeVideoEntityDB(in);
        }

        @Override
        public KnowledgeVideoEntityDB[] newArray(int size) {
            return new KnowledgeVideoEntityDB[size];
        }
    };
}
