/*
 * Represents a node of an AR scene as Gson reads it from the server JSON, on top of the item data
 * and custom fields it inherits. Parceling is layered: the Parcel constructor and writeToParcel
 * first let KnowledgeCustomFieldsHolderItem and KnowledgeBaseEntity handle their fields, then
 * handle this class's ten fields in one fixed order. A field added here must be written and read
 * at the same position in both methods, or every later value is read from the wrong bytes.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * A node (a pinned point) of an AR scene.
 */
public class KnowledgeArSceneNode extends KnowledgeCustomFieldsHolderItem implements Serializable {
    @SerializedName("assetParent")
    private int mAssetParent;

    @SerializedName("color")
    private String mColor;

    @SerializedName("healthLevel")
    private int mHealthLevel;

    @SerializedName("healthStatus")
    private String mHealthStatus;

    @SerializedName("mobileIdentifier")
    private String mMobileIdentifier;

    @SerializedName("url")
    private String mUri;

    @SerializedName("alert")
    private boolean mAlert;

    @SerializedName("commentsId")
    private long mCommentsId;

    /**
     * Tag ids read from the JSON key "tags"; null when that key is absent.
     */
    @SerializedName("tags")
    private List<Integer> mTagsIds;

    @SerializedName("tagsLastUpdate")
    private long mTagsLastUpdate;

    public KnowledgeArSceneNode() {
    }

    /**
     * super(in) must run first because writeToParcel puts the parent fields at the start of the
     * Parcel.
     */
    protected KnowledgeArSceneNode(Parcel in) {
        super(in);
        mAssetParent = in.readInt();
        mColor = in.readString();
        mHealthLevel = in.readInt();
        mHealthStatus = in.readString();
        mMobileIdentifier = in.readString();
        mUri = in.readString();
        // The flag travels as one byte: true is written as 1 and comes back as 1 != 0, which is
        // true.
        mAlert = in.readByte() != 0;
        mCommentsId = in.readLong();
        // readValue returns the list that writeValue stored, or null if it was null; the cast is
        // unchecked, so element types are not verified here.
        mTagsIds = (List<Integer>) in.readValue(getClass().getClassLoader());
        mTagsLastUpdate = in.readLong();
    }

    public int getAssetParent() {
        return mAssetParent;
    }

    public void setAssetParent(int assetParent) {
        mAssetParent = assetParent;
    }

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public int getHealthLevel() {
        return mHealthLevel;
    }

    public void setHealthLevel(int healthLevel) {
        mHealthLevel = healthLevel;
    }

    public String getHealthStatus() {
        return mHealthStatus;
    }

    public void setHealthStatus(String healthStatus) {
        mHealthStatus = healthStatus;
    }

    public String getMobileIdentifier() {
        return mMobileIdentifier;
    }

    public void setMobileIdentifier(String mobileIdentifier) {
        mMobileIdentifier = mobileIdentifier;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public boolean isAlert() {
        return mAlert;
    }

    public void setAlert(boolean alert) {
        mAlert = alert;
    }

    public long getCommentsId() {
        return mCommentsId;
    }

    public void setCommentsId(long commentsId) {
        mCommentsId = commentsId;
    }

    public List<Integer> getTagsIds() {
        return mTagsIds;
    }

    public void setTagsIds(List<Integer> tagsIds) {
        mTagsIds = tagsIds;
    }

    public long getTagsLastUpdate() {
        return mTagsLastUpdate;
    }

    public void setTagsLastUpdate(long tagsLastUpdate) {
        mTagsLastUpdate = tagsLastUpdate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mAssetParent);
        dest.writeString(mColor);
        dest.writeInt(mHealthLevel);
        dest.writeString(mHealthStatus);
        dest.writeString(mMobileIdentifier);
        dest.writeString(mUri);
        dest.writeByte((byte) (mAlert ? 1 : 0));
        dest.writeLong(mCommentsId);
        dest.writeValue(mTagsIds);
        dest.writeLong(mTagsLastUpdate);
    }

    /**
     * A CREATOR of its own makes unparceling return a KnowledgeArSceneNode with all ten extra
     * fields instead of a parent type.
     */
    public static final Creator<KnowledgeArSceneNode> CREATOR = new Creator<KnowledgeArSceneNode>() {
        @Override
        public KnowledgeArSceneNode createFromParcel(Parcel in) {
            return new KnowledgeArSceneNode(in);
        }

        @Override
        public KnowledgeArSceneNode[] newArray(int size) {
            return new KnowledgeArSceneNode[size];
        }
    };
}
