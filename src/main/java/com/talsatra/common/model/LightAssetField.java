/*
 * The stored KnowledgeAsset value of an asset field, without its definition, sent through an
 * Android Parcel. writeToParcel writes LightField's part and then the value; the Parcel
 * constructor, called by CREATOR, reads them in that order.
 */
package com.talsatra.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAsset;

/**
 * The stored value of an asset field.
 */
public class LightAssetField extends LightField<KnowledgeAsset> {

    public LightAssetField() {
        super();
    }

    @SuppressWarnings("unchecked")
    protected LightAssetField(Parcel in) {
        super(in);
        // Reading the value after super(in) matches the write order; a mismatch would shift every
        // later read in the parcel.
        setValue((KnowledgeAsset) in.readValue(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(getValue());
    }

    public static final Parcelable.Creator<LightAssetField> CREATOR = new Parcelable.Creator<LightAssetField>() {
        @Override
        public LightAssetField createFromParcel(Parcel source) {
            return new LightAssetField(source);
        }

        @Override
        public LightAssetField[] newArray(int size) {
            return new LightAssetField[size];
        }
    };
}
