/*
 * Stores an asset's AR scene with its node list, QR code, links, counts and health values, and
 * moves it through a Parcel after the parent's fields. updateSceneAccordingToNodes derives the
 * node count, the comment alert count and the alert flag from the nodes. Callers run it after
 * changing the node list, because setNodes only swaps the list. The node type is generic, but the
 * shared CREATOR always rebuilds a scene typed for KnowledgeAssetSceneNodeEntityDB.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db;

import android.os.Parcel;
import android.os.Parcelable;
import com.talsatra.common.communication.knowledgeServerInterface.entity.QRCodeEntity;
import java.util.List;

/**
 * A stored AR scene of an asset, with its nodes.
 */
public class KnowledgeAssetArSceneEntityDB<N extends KnowledgeAssetSceneNodeEntityDB> extends KnowledgeCustomFieldsEntityDB {
    /**
     * May be null, in which case updateSceneAccordingToNodes treats the scene as having no nodes.
     */
    private List<N> mNodes;

    private String mMigrationNeeded;

    private QRCodeEntity mQrCode;

    private String mCoreSceneUrl;

    private String mImageUrl;

    /**
     * Set directly by setNodeCount or recomputed from mNodes; nothing keeps the two in step by
     * itself.
     */
    private int mNodeCount;

    private String mMobileIdentifier;

    private String mUri;

    private int mHealthLevel;

    private String mHealthStatus;

    private int mCommentsAlertCount;

    private boolean mAlert;

    public KnowledgeAssetArSceneEntityDB() {
    }

    /**
     * The read order must match writeToParcel field for field: nodes, migration value, QR code,
     * core scene link, image, node count, mobile identifier, link, health level, health status,
     * alert count, alert byte.
     */
    protected KnowledgeAssetArSceneEntityDB(Parcel in) {
        super(in);
        // The node list comes back through readValue with this class's loader. The cast to List<N>
        // is unchecked, so N is never verified at runtime.
        mNodes = (List<N>) in.readValue(getClass().getClassLoader());
        mMigrationNeeded = in.readString();
        mQrCode = (QRCodeEntity) in.readValue(getClass().getClassLoader());
        mCoreSceneUrl = in.readString();
        mImageUrl = in.readString();
        mNodeCount = in.readInt();
        mMobileIdentifier = in.readString();
        mUri = in.readString();
        mHealthLevel = in.readInt();
        mHealthStatus = in.readString();
        mCommentsAlertCount = in.readInt();
        mAlert = in.readByte() != 0;
    }

    public List<N> getNodes() {
        return mNodes;
    }

    public void setNodes(List<N> nodes) {
        mNodes = nodes;
    }

    public String getMigrationNeeded() {
        return mMigrationNeeded;
    }

    public void setMigrationNeeded(String migrationNeeded) {
        mMigrationNeeded = migrationNeeded;
    }

    public QRCodeEntity getQrCode() {
        return mQrCode;
    }

    public void setQrCode(QRCodeEntity qrCode) {
        mQrCode = qrCode;
    }

    public String getCoreSceneUrl() {
        return mCoreSceneUrl;
    }

    public void setCoreSceneUrl(String coreSceneUrl) {
        mCoreSceneUrl = coreSceneUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public int getNodeCount() {
        return mNodeCount;
    }

    public void setNodeCount(int nodeCount) {
        mNodeCount = nodeCount;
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

    public int getCommentsAlertCount() {
        return mCommentsAlertCount;
    }

    public void setCommentsAlertCount(int commentsAlertCount) {
        mCommentsAlertCount = commentsAlertCount;
    }

    public boolean isAlert() {
        return mAlert;
    }

    public void setAlert(boolean alert) {
        mAlert = alert;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(mNodes);
        dest.writeString(mMigrationNeeded);
        dest.writeValue(mQrCode);
        dest.writeString(mCoreSceneUrl);
        dest.writeString(mImageUrl);
        dest.writeInt(mNodeCount);
        dest.writeString(mMobileIdentifier);
        dest.writeString(mUri);
        dest.writeInt(mHealthLevel);
        dest.writeString(mHealthStatus);
        dest.writeInt(mCommentsAlertCount);
        dest.writeByte((byte) (mAlert ? 1 : 0));
    }

    public static final Creator<KnowledgeAssetArSceneEntityDB<KnowledgeAssetSceneNodeEntityDB>> CREATOR =
            new Creator<KnowledgeAssetArSceneEntityDB<KnowledgeAssetSceneNodeEntityDB>>() {
                @Override
                public KnowledgeAssetArSceneEntityDB<KnowledgeAssetSceneNodeEntityDB> createFromParcel(Parcel in) {
                    return new KnowledgeAssetArSceneEntityDB<>(in);
                }

                @Override
                public KnowledgeAssetArSceneEntityDB<KnowledgeAssetSceneNodeEntityDB>[] newArray(int size) {
                    // Java cannot create a generic array directly, so a raw array is created and
                    // returned as the typed one.
                    return new KnowledgeAssetArSceneEntityDB[size];
                }
            };

    /**
     * Brings the scene's own counts in line with its nodes: how many nodes it has, how many of
     * them raise an alert, and whether any does.
     */
    public void updateSceneAccordingToNodes() {
        // Counts the nodes whose getAlert is true. For example, three nodes with two alerting give
        // a node count of 3, an alert count of 2 and alert true; a null list gives 0, 0 and false.
        int alerts = 0;
        if (mNodes != null) {
            for (N node : mNodes) {
                if (node.getAlert()) {
                    alerts++;
                }
            }
        }
        mNodeCount = mNodes == null ? 0 : mNodes.size();
        mCommentsAlertCount = alerts;
        // The flag is true exactly when at least one node alerts, so it cannot disagree with the
        // count set just above.
        mAlert = alerts > 0;
    }
}
