package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAnnotationsData;

/**
 * A stored image.
 */
public class KnowledgeImageEntityDB extends KnowledgeMediaDb {
    private String mSubType;

    private KnowledgeAnnotationsData mAnnotationData;

    public KnowledgeImageEntityDB() {
    }

    protected KnowledgeImageEntityDB(Parcel in) {
        super(in);
        mSubType = in.readString();
        mAnnotationData = (KnowledgeAnnotationsData) in.readValue(getClass().getClassLoader());
    }

    public String getSubType() {
        return mSubType;
    }

    public void setSubType(String subType) {
        mSubType = subType;
    }

    public KnowledgeAnnotationsData getAnnotationData() {
        return mAnnotationData;
    }

    public void setAnnotationData(KnowledgeAnnotationsData annotationData) {
        mAnnotationData = annotationData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mSubType);
        dest.writeValue(mAnnotationData);
    }

    public static final Creator<KnowledgeImageEntityDB> CREATOR = new Creator<KnowledgeImageEntityDB>() {
        @Override
        public KnowledgeImageEntityDB createFromParcel(Parcel in) {
            return new KnowledgeImageEntityDB(in);
        }

        @Override
        public KnowledgeImageEntityDB[] newArray(int size) {
            return new KnowledgeImageEntityDB[size];
        }
    };

    public boolean hasAnnotationsInfo() {
        return mAnnotationData != null && mAnnotationData.getAnnotationsInfo() != null
                && !mAnnotationData.getAnnotationsInfo().isEmpty();
    }
}
