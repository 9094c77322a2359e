/*
 * Holds a stored image: the media and uri fields it inherits, a subtype and optional annotation
 * data, and exposes them through the ImageWithAnnotationsHolder methods. The subtype and
 * annotation data travel in the parcel after the parent's fields. The path of the drawn annotation
 * image stays only in memory.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAnnotationsData;
import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo;
import com.talsatra.common.utils.preview.ImageWithAnnotationsHolder;

/**
 * A stored image.
 */
public class KnowledgeImageEntityDB extends KnowledgeMediaDb implements ImageWithAnnotationsHolder {
    private String mSubType;

    /** The local image of the annotations once drawn; not stored. */
    private transient String mAnnotationImagePath;

    private KnowledgeAnnotationsData mAnnotationData;

    public KnowledgeImageEntityDB() {
    }

    /**
     * The annotation data is read with readValue, so a null written by writeToParcel comes back as
     * null rather than failing.
     */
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

    /**
     * True only when annotation data exists, its info is non-null and that info does not report
     * itself empty; any missing level gives false.
     */
    public boolean hasAnnotationsInfo() {
        return mAnnotationData != null && mAnnotationData.getAnnotationsInfo() != null
                && !mAnnotationData.getAnnotationsInfo().isEmpty();
    }

    @Override
    public Object getImageItemId() {
        return getItemId();
    }

    @Override
    public AnnotationsInfo getAnnotationsInfo() {
        // An image with no annotation data yields null here instead of throwing.
        return mAnnotationData == null ? null : mAnnotationData.getAnnotationsInfo();
    }

    /**
     * Because the field is transient and not written to the parcel, an image rebuilt from a parcel
     * returns null here until the path is set again.
     */
    @Override
    public String getAnnotationImagePath() {
        return mAnnotationImagePath;
    }

    @Override
    public void setAnnotationImagePath(String annotationImagePath) {
        mAnnotationImagePath = annotationImagePath;
    }
}
