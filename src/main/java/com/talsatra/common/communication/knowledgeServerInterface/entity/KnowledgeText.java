/*
 * A text entity that adds no fields of its own. Its Parcel constructor and writeToParcel only pass
 * through to the parent, and its CREATOR lets Android rebuild it as this type.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A knowledge text item.
 */
public class KnowledgeText extends KnowledgeBaseEntity {
    public KnowledgeText() {
    }

    protected KnowledgeText(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<KnowledgeText> CREATOR = new Creator<KnowledgeText>() {
        @Override
        public KnowledgeText createFromParcel(Parcel in) {
            return new KnowledgeText(in);
        }

        @Override
        public KnowledgeText[] newArray(int size) {
            return new KnowledgeText[size];
        }
    };
}
