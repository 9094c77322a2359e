/*
 * Holds a document item: the uri and size it inherits, plus a free-text subtype, and moves it
 * through an Android Parcel. The parcel constructor reads the parent's fields first and the
 * subtype last, matching writeToParcel. A new field must therefore be added to both methods at the
 * same place.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored document.
 */
public class KnowledgeDocumentEntityDB extends KnowledgeBaseUriEntityDB {
    private String mSubType;

    public KnowledgeDocumentEntityDB() {
    }

    protected KnowledgeDocumentEntityDB(Parcel in) {
        super(in);
        mSubType = in.readString();
    }

    public String getSubType() {
        return mSubType;
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mSubType);
    }

    public static final Creator<KnowledgeDocumentEntityDB> CREATOR = new Creator<KnowledgeDocumentEntityDB>() {
        @Override
        public KnowledgeDocumentEntityDB createFromParcel(Parcel in) {
            return new KnowledgeDocumentEntityDB(in);
        }

        @Override
        public KnowledgeDocumentEntityDB[] newArray(int size) {
            return new KnowledgeDocumentEntityDB[size];
        }
    };
}
