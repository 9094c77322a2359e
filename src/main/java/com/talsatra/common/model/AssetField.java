/*
 * Holds a custom field whose value is a KnowledgeAsset and carries it across an Android Parcel.
 * writeToParcel lets Field write its part first and then appends the value, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.talsatra.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAsset;

/**
 * A custom field whose value is an asset.
 */
public class AssetField extends Field<KnowledgeAsset> {

    public AssetField() {
        super();
    }

    @SuppressWarnings("unchecked")
    protected AssetField(Parcel in) {
        super(in);
        // Must come after super(in), because the value sits after the base fields in the parcel;
        // writeValue tagged it with its type, so a null asset reads back as null.
        setValue((KnowledgeAsset) in.readValue(getClass().getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(getValue());
    }

    public static final Parcelable.Creator<AssetField> CREATOR = new Parcelable.Creator<AssetField>() {
        @Override
        public AssetField createFromParcel(Parcel source) {
            return new AssetField(source);
        }

        @Override
        public AssetField[] newArray(int size) {
            return new AssetField[size];
        }
    };
}
