/*
 * An audio entity with no fields of its own. Its Parcel constructor and writeToParcel defer to
 * KnowledgeMediaDb, and its CREATOR makes Android rebuild the parcel as this type rather than the
 * parent.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored audio recording.
 */
public class KnowledgeAudioEntityDB extends KnowledgeMediaDb {
    public KnowledgeAudioEntityDB() {
    }

    protected KnowledgeAudioEntityDB(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<KnowledgeAudioEntityDB> CREATOR = new Creator<KnowledgeAudioEntityDB>() {
        @Override
        public KnowledgeAudioEntityDB createFromParcel(Parcel in) {
            return new KnowledgeAudioEntityDB(in);
        }

        @Override
        public KnowledgeAudioEntityDB[] newArray(int size) {
            return new KnowledgeAudioEntityDB[size];
        }
    };
}
