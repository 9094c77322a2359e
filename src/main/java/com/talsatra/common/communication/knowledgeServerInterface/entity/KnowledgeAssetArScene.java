/*
 * Holds one AR scene from the knowledge base: links to its scene files, a preview image, health
 * values, an optional QR code, counts, an alert flag and the list of nodes placed in the scene.
 * Instances come from Gson, from an Android Parcel through CREATOR, or from createScene, which
 * builds one locally. The Parcel constructor and writeToParcel share one field order after the
 * parent's fields. updateNodesAccordingToParent pushes the scene's id, name and owner down into
 * its nodes so the nodes match the scene.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity;

import android.os.Parcel;
import android.text.TextUtils;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetEntityDB;
import com.talsatra.common.managers.FBStateManager;
import com.talsatra.common.model.Verifier;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.KnowledgeUtil;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class KnowledgeAssetArScene extends KnowledgeCustomFieldsHolderItem implements Serializable {

    /**
     * Gson fills this from the "iosArFile" key or from its alternate "url"; the core scene URL
     * below takes its alternate key "androidSceneUrl" the same way.
     */
    @SerializedName(value = "iosArFile", alternate = "url")
    private String mUri;

    @SerializedName("healthStatus")
    private String mHealthStatus;

    @SerializedName("healthLevel")
    private int mHealthLevel;

    @SerializedName("qrCode")
    private QRCodeEntity mQRCode;

    @SerializedName(value = "androidArFile", alternate = "androidSceneUrl")
    private String mCoreSceneUrl;

    @SerializedName("imageUrl")
    private String mImageUrl;

    @SerializedName("nodesCount")
    private int mNodeCount;

    @SerializedName("nodeAlertCount")
    private int mCommentsAlertCount;

    @SerializedName("nodeAlert")
    private boolean mAlert;

    /**
     * Random UUID set by createScene; getMobileIdentifier falls back to the id when this is null
     * or empty.
     */
    @SerializedName("mobileIdentifier")
    private String mMobileIdentifier;

    @SerializedName("nodes")
    private List<KnowledgeArSceneNode> mNodes;

    /**
     * Travels through the Parcel as a plain string, so a null value stays null after the round
     * trip.
     */
    @SerializedName("migrationNeeded")
    @Nullable
    private String mMigrationNeeded;

    public KnowledgeAssetArScene() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the parent's part; a
     * field added to one must be added at the same position in the other, or every later value is
     * read from the wrong slot.
     */
    protected KnowledgeAssetArScene(Parcel in) {
        super(in);
        mUri = in.readString();
        mCoreSceneUrl = in.readString();
        mHealthStatus = in.readString();
        mHealthLevel = in.readInt();
        mQRCode = in.readParcelable(QRCodeEntity.class.getClassLoader());
        mImageUrl = in.readString();
        mNodeCount = in.readInt();
        mCommentsAlertCount = in.readInt();
        // Booleans are stored as one byte, 1 for true and 0 for false.
        mAlert = in.readByte() != 0;
        mMobileIdentifier = in.readString();
        // A null node list passed to writeList comes back here as an empty list, because readList
        // adds nothing for the null marker.
        mNodes = new ArrayList<>();
        in.readList(mNodes, KnowledgeArSceneNode.class.getClassLoader());
        mMigrationNeeded = in.readString();
    }

    /**
     * Android calls this to rebuild single scenes and arrays of scenes from a Parcel.
     */
    public static final Creator<KnowledgeAssetArScene> CREATOR = new Creator<KnowledgeAssetArScene>() {
        @Override
        public KnowledgeAssetArScene createFromParcel(Parcel in) {
            return new KnowledgeAssetArScene(in);
        }

        @Override
        public KnowledgeAssetArScene[] newArray(int size) {
            return new KnowledgeAssetArScene[size];
        }
    };


    /**
     * Create new KnowledgeAssetArScene
     */
    public static KnowledgeAssetArScene createScene(String name, String description, KnowledgeAssetEntityDB parent) {

        // The scene gets a temporary id from the knowledge DB manager and takes the id and name of
        // parent, so parent must not be null.
        KnowledgeAssetArScene knowledgeArSceneNode = new KnowledgeAssetArScene();
        knowledgeArSceneNode.setId(DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().generateTempKnowledgeItemID());
        knowledgeArSceneNode.setName(name);
        knowledgeArSceneNode.setDescription(description);
        knowledgeArSceneNode.setParentId(parent.getItemId());
        knowledgeArSceneNode.setParentName(parent.getName());
        knowledgeArSceneNode.setType("SPATIAL_SCENE");

        // One timestamp feeds both fields, so a new scene starts with updated equal to created.
        long creationTime = System.currentTimeMillis();
        knowledgeArSceneNode.setCreated(creationTime);
        knowledgeArSceneNode.setUpdated(creationTime);

        FBStateManager stateManager = FBStateManager.getInstance();
        knowledgeArSceneNode.setOwner(stateManager.getUsername());
        knowledgeArSceneNode.setOwnerId(stateManager.getUserData().getUserId());

        // A fresh random UUID, so two scenes created one after the other still get different
        // identifiers.
        knowledgeArSceneNode.setMobileIdentifier(UUID.randomUUID().toString());

        // Only users with editor permissions get the scene marked verified, with themselves as
        // verifier; for other users the verified fields are not set here.
        if (KnowledgeUtil.hasKnowledgeEditorPermissions()) {
            knowledgeArSceneNode.setVerified(true);
            FBStateManager state = FBStateManager.getInstance();
            knowledgeArSceneNode.setVerifiedBy(new Verifier(state.getUserData().getUserId(), state.getUsername()));
        }

        return knowledgeArSceneNode;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public String getHealthStatus() {
        return mHealthStatus;
    }

    public void setHealthStatus(String healthStatus) {
        mHealthStatus = healthStatus;
    }

    public int getHealthLevel() {
        return mHealthLevel;
    }

    public void setHealthLevel(int healthLevel) {
        mHealthLevel = healthLevel;
    }

    public QRCodeEntity getQRCode() {
        return mQRCode;
    }

    public void setQRCode(QRCodeEntity qrCode) {
        mQRCode = qrCode;
    }

    public String getCoreSceneUrl() {
        return mCoreSceneUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getNodeCount() {
        return mNodeCount;
    }

    public int getCommentsAlertCount() {
        return mCommentsAlertCount;
    }

    /**
     * Returns the stored identifier, or the id as a string when the identifier is null or empty;
     * for example, a scene with id 42 and no identifier yields "42".
     */
    public String getMobileIdentifier() {
        return TextUtils.isEmpty(mMobileIdentifier) ? String.valueOf(getId()) : mMobileIdentifier;
    }

    public void setCoreSceneUrl(String coreSceneUrl) {
        mCoreSceneUrl = coreSceneUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setNodeCount(int nodeCount) {
        mNodeCount = nodeCount;
    }

    public void setCommentsAlertCount(int commentsAlertCount) {
        mCommentsAlertCount = commentsAlertCount;
    }


    public void setAlert(boolean alert) {
        mAlert = alert;
    }

    public boolean isAlert() {
        return mAlert;
    }

    public void setMobileIdentifier(String mobileIdentifier) {
        mMobileIdentifier = mobileIdentifier;
    }

    public List<KnowledgeArSceneNode> getNodes() {
        return mNodes;
    }

    public void setNodes(List<KnowledgeArSceneNode> nodes) {
        mNodes = nodes;
    }

    @Nullable
    public String getMigrationNeeded() {
        return mMigrationNeeded;
    }

    public void setMigrationNeeded(@Nullable String migrationNeeded) {
        mMigrationNeeded = migrationNeeded;
    }

    /**
     * Returns the largest tags-last-update value among the nodes, or 0 when the list is null or
     * empty; for example, nodes with 100, 250 and 50 give 250. Values at or below 0 never replace
     * the starting 0.
     */
    public long getRealtimeTagsUpdateTime() {
        long lastUpdateTagsTime = 0;

        if (mNodes != null) {
            for (KnowledgeArSceneNode arSceneNode : mNodes) {
                if (arSceneNode.getTagsLastUpdate() > lastUpdateTagsTime) {
                    lastUpdateTagsTime = arSceneNode.getTagsLastUpdate();
                }
            }
        }

        return lastUpdateTagsTime;
    }

    /**
     * Copies this scene's id, name and owner onto each of its nodes.
     */
    public void updateNodesAccordingToParent() {
        // CollectionUtils.isEmpty treats null as empty, so a scene without nodes is left
        // unchanged. Nodes keep the values copied at the time of the call, so it must run again
        // after the scene's id, name or owner changes.
        if (!CollectionUtils.isEmpty(mNodes)) {
            for (KnowledgeArSceneNode node : mNodes) {
                node.setParentId(getId());
                node.setParentName(getName());
                node.setOwner(getOwner());
                node.setOwnerId(getOwnerId());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, matching the super(in) call that starts the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(mUri);
        dest.writeString(mCoreSceneUrl);
        dest.writeString(mHealthStatus);
        dest.writeInt(mHealthLevel);
        // writeParcelable records a null QR code as a null marker, so readParcelable returns null
        // for it.
        dest.writeParcelable(mQRCode, flags);
        dest.writeString(mImageUrl);
        dest.writeInt(mNodeCount);
        dest.writeInt(mCommentsAlertCount);
        dest.writeByte((byte) (mAlert ? 1 : 0));
        dest.writeString(mMobileIdentifier);
        dest.writeList(mNodes);
        dest.writeString(mMigrationNeeded);
    }

}
