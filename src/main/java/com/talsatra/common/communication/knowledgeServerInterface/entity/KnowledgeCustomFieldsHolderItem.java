/*
 * Adds a list of custom field values to the item data of KnowledgeBaseEntity and exposes them
 * through CustomFieldsHolder, using the item id as the holder id. In a Parcel the list follows all
 * base fields, and subclasses such as KnowledgeArSceneNode and KnowledgeAsset place their own
 * fields after it.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.talsatra.common.communication.interfaces.entity.CustomFieldsHolder;
import com.talsatra.common.model.BaseField;
import java.util.List;

/**
 * A knowledge item that holds custom field values.
 */
public class KnowledgeCustomFieldsHolderItem extends KnowledgeBaseEntity implements CustomFieldsHolder {
    @SerializedName("fields")
    private List<? extends BaseField> mFields;

    public KnowledgeCustomFieldsHolderItem() {
    }

    protected KnowledgeCustomFieldsHolderItem(Parcel in) {
        super(in);
        // Unchecked cast: the list comes back with whatever elements writeValue wrote, or as null.
        mFields = (List<? extends BaseField>) in.readValue(getClass().getClassLoader());
    }

    public List<? extends BaseField> getFields() {
        return mFields;
    }

    public void setFields(List<? extends BaseField> fields) {
        mFields = fields;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mFields);
    }

    public static final Creator<KnowledgeCustomFieldsHolderItem> CREATOR = new Creator<KnowledgeCustomFieldsHolderItem>() {
        @Override
        public KnowledgeCustomFieldsHolderItem createFromParcel(Parcel in) {
            return new KnowledgeCustomFieldsHolderItem(in);
        }

        @Override
        public KnowledgeCustomFieldsHolderItem[] newArray(int size) {
            return new KnowledgeCustomFieldsHolderItem[size];
        }
    };

    /**
     * The holder id is the item id from KnowledgeBaseEntity, so the two never differ.
     */
    @Override
    public int getHolderId() {
        return getId();
    }
}
