/*
 * Holds the fields every stored knowledge item shares: identity, naming, type, parent, sharing,
 * ownership, timestamps, per-user flags, counts and offline download state. These are mapped from
 * JSON by Gson, duplicated by a copy constructor and passed through a Parcel. Identity rests on
 * the item id alone: equals, hashCode, getId and getKnowledgeEntityItemId all derive from it, and
 * isCanBeForward and isCanBeShared gate actions on it. Subclasses call the Parcel constructor and
 * writeToParcel first, so this class's layout forms the head of every subclass parcel.
 * OrderIndexComparator sorts entities by their order index.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeItemInterface;
import com.talsatra.common.model.Verifier;
import java.io.Serializable;
import java.util.List;

/**
 * A knowledge item as stored in the database: the shared fields of the base entity table. The subclasses add the fields of each type's table.
 */
public class KnowledgeBaseEntityDB implements Serializable, KnowledgeItemInterface, Parcelable {
    /**
     * Boxed so that an item with no id yet holds null; getId reports that as 0, and equals and
     * hashCode compare and hash this value only.
     */
    private Integer mItemId;

    @SerializedName("name")
    private String mName;

    @SerializedName("description")
    private String mDescription;

    /**
     * Returned unchanged by getKnowledgeEntityType.
     */
    @SerializedName("type")
    private String mType;

    @SerializedName("parentId")
    private Integer mParentId;

    @SerializedName("parentName")
    private String mParentName;

    /**
     * isCanBeShared compares this with the literal "PRIVATE"; any other value, null included, lets
     * a link be shared.
     */
    @SerializedName("sharingMode")
    private String mSharingMode;

    @SerializedName("thumbnail")
    private String mThumbnail;

    /**
     * A primitive, so an absent JSON key leaves it at 0.0 rather than null.
     */
    @SerializedName("length")
    private double mLength;

    @SerializedName("owner")
    private String mOwner;

    @SerializedName("ownerId")
    private Integer mOwnerId;

    @SerializedName("editingMode")
    private String mEditingMode;

    /**
     * Boxed so that an unset time stays null rather than 0; getCreatedOn returns the same value.
     */
    @SerializedName("created")
    private Long mCreated;

    @SerializedName("updated")
    private Long mUpdated;

    /**
     * isDeleted treats both null and 0 here as not deleted.
     */
    @SerializedName("deleted")
    private Long mDeleted;

    /**
     * The self and favorite flags are primitives, so missing JSON keys leave them false.
     */
    @SerializedName("selfLiked")
    private boolean mSelfLiked;

    @SerializedName("myFavorite")
    private boolean mMyFavorite;

    @SerializedName("selfViewed")
    private boolean mSelfViewed;

    @SerializedName("selfSavedOffline")
    private boolean mSelfSavedOffline;

    /**
     * Null when no position is given, in which case OrderIndexComparator sorts the entity after
     * every entity that has one.
     */
    @SerializedName("orderIndex")
    private Integer mOrderIndex;

    @SerializedName("verified")
    private boolean mVerified;

    /**
     * Shared by reference with any copy made by the copy constructor.
     */
    @SerializedName("verifiedBy")
    private Verifier mVerifiedBy;

    /**
     * Either sharing list may be null; each is written whole with writeValue.
     */
    @SerializedName("groupsShared")
    private List<SharedOrganizationOrGroupIdsAndNamesDB> mGroupsShared;

    @SerializedName("organizationsShared")
    private List<SharedOrganizationOrGroupIdsAndNamesDB> mOrganizationsShared;

    private int mLikesCount;

    private int mViewsCount;

    /**
     * isAvailableOffline is true when either this flag or mSelfSavedOffline is set.
     */
    private boolean mSaveEntityByDefaultOffline;

    /**
     * Boxed so that an entity with no recorded download stays null through both copying and
     * parcelling.
     */
    private Integer mOfflineDownloadStatus;

    private Long mOfflineDownloadRefId;

    /**
     * Returned by both isBodyIsUrl and isBodyUrl.
     */
    private boolean mBodyIsUrl;

    /**
     * Set on a container (snippet, procedure) listed in place of its matching children; not
     * stored.
     */
    private transient boolean mFilteredAsChildParent;

    public KnowledgeBaseEntityDB() {
    }

    /**
     * An item can be forwarded once the server has it; an item still uploading has a negative
     * id.
     */
    public boolean isCanBeForward() {
        // For example, a null id or -3 gives false, while 0 or 12 gives true.
        return mItemId != null && mItemId >= 0;
    }

    /**
     * A link to the item can be shared outside once the server has it, unless the item is
     * private to its owner.
     */
    public boolean isCanBeShared() {
        // For example, id 12 with mode "PRIVATE" gives false, id 12 with any other mode gives
        // true, and id -1 gives false whatever the mode.
        return isCanBeForward() && !"PRIVATE".equals(mSharingMode);
    }

    /**
     * The flag is left out of the copy constructor and the parcel, and transient keeps Java
     * serialization and Gson from writing it. Any copied, unparcelled or deserialized entity
     * therefore starts with it false.
     */
    public void setFilteredAsChildParent(boolean filteredAsChildParent) {
        mFilteredAsChildParent = filteredAsChildParent;
    }

    /**
     * Entities are the same item when their item ids match (lists look items up by a probe
     * carrying only the id).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof lets a subclass instance equal a base instance, or an instance of another
        // subclass, with the same id, since no other field is compared.
        if (!(o instanceof KnowledgeBaseEntityDB)) {
            return false;
        }
        // Objects.equals makes two entities with null ids equal to each other.
        return java.util.Objects.equals(mItemId, ((KnowledgeBaseEntityDB) o).mItemId);
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which keeps it consistent with equals. Changing the id of an entity
        // held in a HashSet, or used as a HashMap key, loses track of it there.
        return java.util.Objects.hashCode(mItemId);
    }

    /**
     * Shallow copy: the lists and the Verifier are shared with the source, so mutating a shared
     * list shows in both objects. mFilteredAsChildParent and any subclass fields are not copied.
     */
    public KnowledgeBaseEntityDB(KnowledgeBaseEntityDB other) {
        mItemId = other.mItemId;
        mName = other.mName;
        mDescription = other.mDescription;
        mType = other.mType;
        mParentId = other.mParentId;
        mParentName = other.mParentName;
        mSharingMode = other.mSharingMode;
        mThumbnail = other.mThumbnail;
        mLength = other.mLength;
        mOwner = other.mOwner;
        mOwnerId = other.mOwnerId;
        mEditingMode = other.mEditingMode;
        mCreated = other.mCreated;
        mUpdated = other.mUpdated;
        mDeleted = other.mDeleted;
        mSelfLiked = other.mSelfLiked;
        mMyFavorite = other.mMyFavorite;
        mSelfViewed = other.mSelfViewed;
        mSelfSavedOffline = other.mSelfSavedOffline;
        mOrderIndex = other.mOrderIndex;
        mVerified = other.mVerified;
        mVerifiedBy = other.mVerifiedBy;
        mGroupsShared = other.mGroupsShared;
        mOrganizationsShared = other.mOrganizationsShared;
        mLikesCount = other.mLikesCount;
        mViewsCount = other.mViewsCount;
        mSaveEntityByDefaultOffline = other.mSaveEntityByDefaultOffline;
        mOfflineDownloadStatus = other.mOfflineDownloadStatus;
        mOfflineDownloadRefId = other.mOfflineDownloadRefId;
        mBodyIsUrl = other.mBodyIsUrl;
    }

    /**
     * Reads in exactly the order writeToParcel writes, field by field. Each boxed field uses
     * readValue so that a written null comes back as null, and each boolean comes back from a byte
     * where nonzero means true.
     */
    protected KnowledgeBaseEntityDB(Parcel in) {
        mItemId = (Integer) in.readValue(getClass().getClassLoader());
        mName = in.readString();
        mDescription = in.readString();
        mType = in.readString();
        mParentId = (Integer) in.readValue(getClass().getClassLoader());
        mParentName = in.readString();
        mSharingMode = in.readString();
        mThumbnail = in.readString();
        mLength = in.readDouble();
        mOwner = in.readString();
        mOwnerId = (Integer) in.readValue(getClass().getClassLoader());
        mEditingMode = in.readString();
        mCreated = (Long) in.readValue(getClass().getClassLoader());
        mUpdated = (Long) in.readValue(getClass().getClassLoader());
        mDeleted = (Long) in.readValue(getClass().getClassLoader());
        mSelfLiked = in.readByte() != 0;
        mMyFavorite = in.readByte() != 0;
        mSelfViewed = in.readByte() != 0;
        mSelfSavedOffline = in.readByte() != 0;
        mOrderIndex = (Integer) in.readValue(getClass().getClassLoader());
        mVerified = in.readByte() != 0;
        mVerifiedBy = (Verifier) in.readValue(getClass().getClassLoader());
        // The cast is unchecked, and the list elements are rebuilt with this class's loader.
        mGroupsShared = (List<SharedOrganizationOrGroupIdsAndNamesDB>) in.readValue(getClass().getClassLoader());
        mOrganizationsShared = (List<SharedOrganizationOrGroupIdsAndNamesDB>) in.readValue(getClass().getClassLoader());
        mLikesCount = in.readInt();
        mViewsCount = in.readInt();
        mSaveEntityByDefaultOffline = in.readByte() != 0;
        mOfflineDownloadStatus = (Integer) in.readValue(getClass().getClassLoader());
        mOfflineDownloadRefId = (Long) in.readValue(getClass().getClassLoader());
        mBodyIsUrl = in.readByte() != 0;
    }

    public Integer getItemId() {
        return mItemId;
    }

    public void setItemId(Integer itemId) {
        mItemId = itemId;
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

    public Long getCreated() {
        return mCreated;
    }

    public void setCreated(Long created) {
        mCreated = created;
    }

    public Long getUpdated() {
        return mUpdated;
    }

    public void setUpdated(Long updated) {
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

    public int getLikesCount() {
        return mLikesCount;
    }

    public void setLikesCount(int likesCount) {
        mLikesCount = likesCount;
    }

    public int getViewsCount() {
        return mViewsCount;
    }

    public void setViewsCount(int viewsCount) {
        mViewsCount = viewsCount;
    }

    public boolean isSaveEntityByDefaultOffline() {
        return mSaveEntityByDefaultOffline;
    }

    public void setSaveEntityByDefaultOffline(boolean saveEntityByDefaultOffline) {
        mSaveEntityByDefaultOffline = saveEntityByDefaultOffline;
    }

    public Integer getOfflineDownloadStatus() {
        return mOfflineDownloadStatus;
    }

    public void setOfflineDownloadStatus(Integer offlineDownloadStatus) {
        mOfflineDownloadStatus = offlineDownloadStatus;
    }

    public Long getOfflineDownloadRefId() {
        return mOfflineDownloadRefId;
    }

    public void setOfflineDownloadRefId(Long offlineDownloadRefId) {
        mOfflineDownloadRefId = offlineDownloadRefId;
    }

    public boolean isBodyIsUrl() {
        return mBodyIsUrl;
    }

    public void setBodyIsUrl(boolean bodyIsUrl) {
        mBodyIsUrl = bodyIsUrl;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first and then append their own fields. Inserting, removing or
        // reordering a line here shifts every subclass field and breaks reading unless the Parcel
        // constructor changes in step.
        dest.writeValue(mItemId);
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
        dest.writeValue(mCreated);
        dest.writeValue(mUpdated);
        dest.writeValue(mDeleted);
        // Booleans are written as bytes 1 or 0 because they are read back with readByte.
        dest.writeByte((byte) (mSelfLiked ? 1 : 0));
        dest.writeByte((byte) (mMyFavorite ? 1 : 0));
        dest.writeByte((byte) (mSelfViewed ? 1 : 0));
        dest.writeByte((byte) (mSelfSavedOffline ? 1 : 0));
        dest.writeValue(mOrderIndex);
        dest.writeByte((byte) (mVerified ? 1 : 0));
        dest.writeValue(mVerifiedBy);
        dest.writeValue(mGroupsShared);
        dest.writeValue(mOrganizationsShared);
        dest.writeInt(mLikesCount);
        dest.writeInt(mViewsCount);
        dest.writeByte((byte) (mSaveEntityByDefaultOffline ? 1 : 0));
        dest.writeValue(mOfflineDownloadStatus);
        dest.writeValue(mOfflineDownloadRefId);
        dest.writeByte((byte) (mBodyIsUrl ? 1 : 0));
    }

    /**
     * Rebuilds a plain KnowledgeBaseEntityDB; each subclass declares its own CREATOR so that it
     * comes back as its own type.
     */
    public static final Creator<KnowledgeBaseEntityDB> CREATOR = new Creator<KnowledgeBaseEntityDB>() {
        @Override
        public KnowledgeBaseEntityDB createFromParcel(Parcel in) {
            return new KnowledgeBaseEntityDB(in);
        }

        @Override
        public KnowledgeBaseEntityDB[] newArray(int size) {
            return new KnowledgeBaseEntityDB[size];
        }
    };

    @Override
    public int getKnowledgeEntityItemId() {
        // Goes through getId, so an entity with no id reports 0 rather than throwing on unboxing.
        return getId();
    }

    @Override
    public String getKnowledgeEntityType() {
        return mType;
    }

    /**
     * Same value as getThumbnail.
     */
    public String getThumbnailUrl() {
        return mThumbnail;
    }

    /**
     * Same value as getCreated.
     */
    public Long getCreatedOn() {
        return mCreated;
    }

    /**
     * Marked deleted (the deleted time is set and not 0).
     */
    public boolean isDeleted() {
        // For example, null or 0 gives false, and any other time gives true.
        return mDeleted != null && mDeleted != 0;
    }

    public boolean isBodyUrl() {
        return mBodyIsUrl;
    }

    public boolean isAvailableOffline() {
        // For example, an item the user saved with the default-offline flag off still counts as
        // available, and so does the reverse case.
        return mSelfSavedOffline || mSaveEntityByDefaultOffline;
    }

    public int getId() {
        // Unboxes the id with null mapped to 0, so an entity without an id and one with id 0 both
        // report 0.
        return mItemId == null ? 0 : mItemId;
    }

    /**
     * Orders entities by their order index, lowest first; an entity without one goes last.
     */
    public static class OrderIndexComparator implements java.util.Comparator<KnowledgeBaseEntityDB> {
        @Override
        public int compare(KnowledgeBaseEntityDB first, KnowledgeBaseEntityDB second) {
            // A missing index becomes Integer.MAX_VALUE. For indexes 2, null and 0 the order is 0,
            // 2, then null; two nulls, or a null and a real MAX_VALUE, compare as equal.
            int firstIndex = first.getOrderIndex() != null ? first.getOrderIndex() : Integer.MAX_VALUE;
            int secondIndex = second.getOrderIndex() != null ? second.getOrderIndex() : Integer.MAX_VALUE;
            // Integer.compare avoids the overflow that subtracting the two indexes could hit when
            // one is MAX_VALUE.
            return Integer.compare(firstIndex, secondIndex);
        }
    }
}
