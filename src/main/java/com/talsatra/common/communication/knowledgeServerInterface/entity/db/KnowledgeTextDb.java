/*
 * A text item that adds no fields to the base entity, so its parcel form is the base entity's
 * alone. It exists to give Parcel a CREATOR that rebuilds it as this type.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored text item.
 */
public class KnowledgeTextDb extends KnowledgeBaseEntityDB {
    public KnowledgeTextDb() {
    }

    protected KnowledgeTextDb(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<KnowledgeTextDb> CREATOR = new Creator<KnowledgeTextDb>() {
        @Override
        public KnowledgeTextDb createFromParcel(Parcel in) {
            return new KnowledgeTextDb(in);
        }

        @Override
        public KnowledgeTextDb[] newArray(int size) {
            return new KnowledgeTextDb[size];
        }
    };
}
