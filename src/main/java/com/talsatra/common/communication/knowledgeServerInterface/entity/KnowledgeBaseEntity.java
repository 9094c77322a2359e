/*
 * Models one knowledge item as Gson reads it from the server JSON: identity, type string, parent,
 * sharing, ownership, timestamps, the self and favorite flags, verification, sharing lists and
 * counters. The same object can be passed between Android components either by Java serialization
 * or as a Parcel. For parceling, the Parcel constructor reads each field in exactly the order
 * writeToParcel writes it, and subclasses call super first in both methods so that their own
 * fields follow these. Through KnowledgeItemInterface, callers get the id and the type string
 * without knowing the subclass.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.SharedOrganizationOrGroupIdsAndNamesDB;
import com.talsatra.common.model.Verifier;
import java.io.Serializable;
import java.util.List;

/**
 * A knowledge item as the server sends it. The type string names its kind; the subclasses carry the fields of each kind.
 */
public class KnowledgeBaseEntity implements Serializable, KnowledgeItemInterface, Parcelable {
    /**
     * A primitive int, so it is 0 when the JSON has no "id" key; getId, getItemId and
     * getKnowledgeEntityItemId all return it.
     */
    @SerializedName("id")
    private int mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("type")
    private String mType;

    /**
     * Boxed, so an absent or null "parentId" stays null rather than becoming 0; the same holds for
     * mOwnerId, mDeleted and mOrderIndex.
     */
    @SerializedName("parentId")
    private Integer mParentId;

    @SerializedName("parentName")
    private String mParentName;

    @SerializedName("sharingMode")
    private String mSharingMode;

    @SerializedName("thumbnail")
    private String mThumbnail;

    @SerializedName("length")
    private double mLength;

    @SerializedName("owner")
    private String mOwner;

    @SerializedName("ownerId")
    private Integer mOwnerId;

    @SerializedName("editingMode")
    private String mEditingMode;

    /**
     * Primitive longs, so created and updated read as 0 when their keys are missing.
     */
    @SerializedName("created")
    private long mCreated;

    @SerializedName("updated")
    private long mUpdated;

    @SerializedName("deleted")
    private Long mDeleted;

    @SerializedName("selfLiked")
    private boolean mSelfLiked;

    @SerializedName("myFavorite")
    private boolean mMyFavorite;

    @SerializedName("selfViewed")
    private boolean mSelfViewed;

    @SerializedName("selfSavedOffline")
    private boolean mSelfSavedOffline;

    @SerializedName("orderIndex")
    private Integer mOrderIndex;

    @SerializedName("verified")
    private boolean mVerified;

    @SerializedName("verifiedBy")
    private Verifier mVerifiedBy;

    /**
     * The two sharing lists are null when their keys are absent. Java serialization of this object
     * also serializes their elements and the Verifier, so those classes need to be Serializable
     * for it to succeed.
     */
    @SerializedName("groupsShared")
    private List<SharedOrganizationOrGroupIdsAndNamesDB> mGroupsShared;

    @SerializedName("organizationsShared")
    private List<SharedOrganizationOrGroupIdsAndNamesDB> mOrganizationsShared;

    @SerializedName("likes")
    private int mLikes;

    @SerializedName("views")
    private int mViews;

    @SerializedName("saveOfflineByDefault")
    private boolean mSaveOfflineByDefault;

    @SerializedName("bodyIsUrl")
    private boolean mBodyIsUrl;

    /**
     * Gson calls this no-argument constructor and then sets only the fields whose keys appear in
     * the JSON, leaving the others at their defaults.
     */
    public KnowledgeBaseEntity() {
    }

    /**
     * Reads fields in the order writeToParcel writes them; moving, adding or removing a line in
     * only one of the two methods shifts every value after it.
     */
    protected KnowledgeBaseEntity(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mDescription = in.readString();
        mType = in.readString();
        // readValue reads the type tag that writeValue stored, so a null written there comes back
        // as null instead of 0.
        mParentId = (Integer) in.readValue(getClass().getClassLoader());
        mParentName = in.readString();
        mSharingMode = in.readString();
        mThumbnail = in.readString();
        mLength = in.readDouble();
        mOwner = in.readString();
        mOwnerId = (Integer) in.readValue(getClass().getClassLoader());
        mEditingMode = in.readString();
        mCreated = in.readLong();
        mUpdated = in.readLong();
        mDeleted = (Long) in.readValue(getClass().getClassLoader());
        // Each boolean is one byte: true goes out as 1 and comes back as 1 != 0, which is true;
        // false goes out as 0 and comes back false.
        mSelfLiked = in.readByte() != 0;
        mMyFavorite = in.readByte() != 0;
        mSelfViewed = in.readByte() != 0;
        mSelfSavedOffline = in.readByte() != 0;
        mOrderIndex = (Integer) in.readValue(getClass().getClassLoader());
        mVerified = in.readByte() != 0;
        // The class loader of the runtime class resolves the Verifier and list element classes
        // held in the Parcel.
        mVerifiedBy = (Verifier) in.readValue(getClass().getClassLoader());
        // Unchecked cast: readValue returns the list as stored, and nothing here checks element
        // types.
        mGroupsShared = (List<SharedOrganizationOrGroupIdsAndNamesDB>) in.readValue(getClass().getClassLoader());
        mOrganizationsShared = (List<SharedOrganizationOrGroupIdsAndNamesDB>) in.readValue(getClass().getClassLoader());
        mLikes = in.readInt();
        mViews = in.readInt();
        mSaveOfflineByDefault = in.readByte() != 0;
        mBodyIsUrl = in.readByte() != 0;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public Integer getParentId() {
        return mParentId;
    }

    public void setParentId(Integer parentId) {
        mParentId = parentId;
    }

    public String getParentName() {
        return mParentName;
    }

    public void setParentName(String parentName) {
        mParentName = parentName;
    }

    public String getSharingMode() {
        return mSharingMode;
    }

    public void setSharingMode(String sharingMode) {
        mSharingMode = sharingMode;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public double getLength() {
        return mLength;
    }

    public void setLength(double length) {
        mLength = length;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String owner) {
        mOwner = owner;
    }

    public Integer getOwnerId() {
        return mOwnerId;
    }

    public void setOwnerId(Integer ownerId) {
        mOwnerId = ownerId;
    }

    public String getEditingMode() {
        return mEditingMode;
    }

    public void setEditingMode(String editingMode) {
        mEditingMode = editingMode;
    }

    public long getCreated() {
        return mCreated;
    }

    public void setCreated(long created) {
        mCreated = created;
    }

    public long getUpdated() {
        return mUpdated;
    }

    public void setUpdated(long updated) {
        mUpdated = updated;
    }

    public Long getDeleted() {
        return mDeleted;
    }

    public void setDeleted(Long deleted) {
        mDeleted = deleted;
    }

    public boolean isSelfLiked() {
        return mSelfLiked;
    }

    public void setSelfLiked(boolean selfLiked) {
        mSelfLiked = selfLiked;
    }

    public boolean isMyFavorite() {
        return mMyFavorite;
    }

    public void setMyFavorite(boolean myFavorite) {
        mMyFavorite = myFavorite;
    }

    public boolean isSelfViewed() {
        return mSelfViewed;
    }

    public void setSelfViewed(boolean selfViewed) {
        mSelfViewed = selfViewed;
    }

    public boolean isSelfSavedOffline() {
        return mSelfSavedOffline;
    }

    public void setSelfSavedOffline(boolean selfSavedOffline) {
        mSelfSavedOffline = selfSavedOffline;
    }

    public Integer getOrderIndex() {
        return mOrderIndex;
    }

    public void setOrderIndex(Integer orderIndex) {
        mOrderIndex = orderIndex;
    }

    public boolean isVerified() {
        return mVerified;
    }

    public void setVerified(boolean verified) {
        mVerified = verified;
    }

    public Verifier getVerifiedBy() {
        return mVerifiedBy;
    }

    public void setVerifiedBy(Verifier verifiedBy) {
        mVerifiedBy = verifiedBy;
    }

    public List<SharedOrganizationOrGroupIdsAndNamesDB> getGroupsShared() {
        return mGroupsShared;
    }

    public void setGroupsShared(List<SharedOrganizationOrGroupIdsAndNamesDB> groupsShared) {
        mGroupsShared = groupsShared;
    }

    public List<SharedOrganizationOrGroupIdsAndNamesDB> getOrganizationsShared() {
        return mOrganizationsShared;
    }

    public void setOrganizationsShared(List<SharedOrganizationOrGroupIdsAndNamesDB> organizationsShared) {
        mOrganizationsShared = organizationsShared;
    }

    public int getLikes() {
        return mLikes;
    }

    public void setLikes(int likes) {
        mLikes = likes;
    }

    public int getViews() {
        return mViews;
    }

    public void setViews(int views) {
        mViews = views;
    }

    public boolean isSaveOfflineByDefault() {
        return mSaveOfflineByDefault;
    }

    public void setSaveOfflineByDefault(boolean saveOfflineByDefault) {
        mSaveOfflineByDefault = saveOfflineByDefault;
    }

    public boolean isBodyIsUrl() {
        return mBodyIsUrl;
    }

    public void setBodyIsUrl(boolean bodyIsUrl) {
        mBodyIsUrl = bodyIsUrl;
    }

    /**
     * 0 means the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclasses call this first and append their own fields, so the base fields always sit at the
     * front of the Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeString(mType);
        dest.writeValue(mParentId);
        dest.writeString(mParentName);
        dest.writeString(mSharingMode);
        dest.writeString(mThumbnail);
        dest.writeDouble(mLength);
        dest.writeString(mOwner);
        dest.writeValue(mOwnerId);
        dest.writeString(mEditingMode);
        dest.writeLong(mCreated);
        dest.writeLong(mUpdated);
        dest.writeValue(mDeleted);
        dest.writeByte((byte) (mSelfLiked ? 1 : 0));
        dest.writeByte((byte) (mMyFavorite ? 1 : 0));
        dest.writeByte((byte) (mSelfViewed ? 1 : 0));
        dest.writeByte((byte) (mSelfSavedOffline ? 1 : 0));
        dest.writeValue(mOrderIndex);
        dest.writeByte((byte) (mVerified ? 1 : 0));
        // writeValue throws at runtime if the Verifier or a list element is a type Parcel cannot
        // write, such as one that is neither Parcelable nor Serializable.
        dest.writeValue(mVerifiedBy);
        dest.writeValue(mGroupsShared);
        dest.writeValue(mOrganizationsShared);
        dest.writeInt(mLikes);
        dest.writeInt(mViews);
        dest.writeByte((byte) (mSaveOfflineByDefault ? 1 : 0));
        dest.writeByte((byte) (mBodyIsUrl ? 1 : 0));
    }

    /**
     * Builds only a KnowledgeBaseEntity; KnowledgeFolder and KnowledgeCustomFieldsHolderItem
     * declare their own CREATOR, which hides this one so that unparceling keeps the subclass.
     */
    public static final Creator<KnowledgeBaseEntity> CREATOR = new Creator<KnowledgeBaseEntity>() {
        @Override
        public KnowledgeBaseEntity createFromParcel(Parcel in) {
            return new KnowledgeBaseEntity(in);
        }

        @Override
        public KnowledgeBaseEntity[] newArray(int size) {
            return new KnowledgeBaseEntity[size];
        }
    };

    /**
     * Returns the same id boxed as an Integer, so it is never null.
     */
    public Integer getItemId() {
        return mId;
    }

    /**
     * Part of KnowledgeItemInterface: the same id as getId, as an int.
     */
    @Override
    public int getKnowledgeEntityItemId() {
        return mId;
    }

    /**
     * Returns the type string as the server sent it, or null if the JSON had no "type" key.
     */
    @Override
    public String getKnowledgeEntityType() {
        return mType;
    }

    /**
     * Returns the same flag as isBodyIsUrl.
     */
    public boolean isBodyUrl() {
        return mBodyIsUrl;
    }

    /**
     * Shows only the id, type and name; for id 7, no type and name "Manual" it gives
     * KnowledgeBaseEntity{id=7, type=null, name=Manual}.
     */
    @Override
    public String toString() {
        return "KnowledgeBaseEntity{id=" + mId + ", type=" + mType + ", name=" + mName + "}";
    }
}
