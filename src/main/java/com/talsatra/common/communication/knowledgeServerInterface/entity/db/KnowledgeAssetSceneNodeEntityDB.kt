/*
 * Models a spatial node on an asset scene: it holds the node's colour, health, tag and position
 * data, is read from JSON through Gson field names, and is passed between Android components as a
 * Parcelable. New nodes come from createNew, which fills in owner, timestamps, a random mobile
 * identifier and the NEWLY_CREATED_TEMP_ID marker; generateTempIdForDb can later replace that
 * marker with an id from a shared counter that is seeded from the database. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them, after the superclass has
 * handled its own fields.
 */
package com.talsatra.common.communication.knowledgeServerInterface.entity.db

import android.graphics.Color
import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import com.talsatra.common.communication.knowledgeServerInterface.response.RealtimeTag
import com.talsatra.common.managers.FBStateManager
import com.talsatra.common.persistence.DataBaseManager
import com.talsatra.common.quickBlox.messages.image.AnnotationsInfo
import com.google.android.gms.common.util.CollectionUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Comparator
import java.util.UUID

/**
 * Inherits itemId, parentId, name and the other common fields used here from
 * KnowledgeCustomFieldsEntityDB.
 */
open class KnowledgeAssetSceneNodeEntityDB : KnowledgeCustomFieldsEntityDB, Serializable {

    /**
     * positionOnImage, imageWidth, imageHeight and wasMoved are not written to the parcel, so a
     * node rebuilt from a Parcel has them at their defaults.
     */
    var positionOnImage: PointF? = null
    var imageWidth: Int = 0
    var imageHeight: Int = 0
    var wasMoved: Boolean = false

    @SerializedName("color")
    var color: String? = null

    @SerializedName("url")
    var uri: String? = null

    @SerializedName("healthStatus")
    var healthStatus: String? = null

    /**
     * Each health check is an exact, case-sensitive match, so a null or unlisted status makes all
     * four false.
     */
    val isHealthLow: Boolean
        get() = healthStatus == "LOW"
    val isHealthMedium: Boolean
        get() = healthStatus == "MEDIUM"
    val isHealthHigh: Boolean
        get() = healthStatus == "HIGH"
    val isHealthUnknown: Boolean
        get() = healthStatus == "UNKNOWN"

    @SerializedName("healthLevel")
    var healthLevel: Int = 0

    @SerializedName("assetParent")
    var assetParent: Int = 0

    @SerializedName("mobileIdentifier")
    var mobileIdentifier: String? = null

    /**
     * Throws NullPointerException when mobileIdentifier is null, for example on a node made with
     * the no-arg constructor and never initialised.
     */
    val uuid: String get() = mobileIdentifier!!

    @SerializedName("alert")
    var alert: Boolean = false

    @SerializedName("commentsId")
    var commentsId: Long = 0

    /**
     * True only while itemId still holds the marker set by initCreatedNode, until
     * generateTempIdForDb replaces it.
     */
    val isNew: Boolean
        get() = itemId?.toInt() == NEWLY_CREATED_TEMP_ID
    var isTemporary: Boolean = false

    @SerializedName("tags")
    var tagIds: List<Int>? = null

    var realtimeTags: List<RealtimeTag>? = null

    constructor()  {
        type = "SPATIAL_NODE"
    }

    fun generateTempIdForDb() {
        itemId = generateTempId()
    }

    protected open fun initCreatedNode(parentId: Int, assetParent: Int, assetName: String) {
        val nowTime = System.currentTimeMillis()
        val userData = FBStateManager.getInstance().userData
        type = "SPATIAL_NODE"
        itemId = NEWLY_CREATED_TEMP_ID
        healthStatus = "HIGH"
        this.assetParent = assetParent
        this.parentId = parentId
        parentName = assetName
        created = nowTime
        updated = nowTime
        ownerId = userData.userId
        owner = userData.userName
        mobileIdentifier = UUID.randomUUID().toString()
        isTemporary = true
        color = "0493ff"
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any change to one side must be
     * mirrored in the other.
     */
    protected constructor(inParcelable: Parcel): super(inParcelable) {
        color = inParcelable.readString()
        uri = inParcelable.readString()
        healthStatus = inParcelable.readString()
        healthLevel = inParcelable.readInt()
        assetParent = inParcelable.readInt()
        mobileIdentifier = inParcelable.readString()
        alert = inParcelable.readByte().toInt() > 0
        commentsId = inParcelable.readLong()
        isTemporary = inParcelable.readByte().toInt() > 0
        // Fresh lists are created because readList appends into an existing list rather than
        // allocating one.
        tagIds = mutableListOf<Int>()
        inParcelable.readList(tagIds!!, Int::class.javaPrimitiveType?.classLoader)
        realtimeTags = mutableListOf<RealtimeTag>()
        inParcelable.readList(realtimeTags!!, RealtimeTag::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(color)
        dest.writeString(uri)
        dest.writeString(healthStatus)
        dest.writeInt(healthLevel)
        dest.writeInt(assetParent)
        dest.writeString(mobileIdentifier)
        dest.writeByte((if (alert) 1 else 0).toByte())
        dest.writeLong(commentsId)
        dest.writeByte((if (isTemporary) 1 else 0).toByte())
        dest.writeList(tagIds)
        dest.writeList(realtimeTags)
    }

    /**
     * Returns null when the node has no position on the image. Otherwise it builds the request
     * with the colour parsed from the stored hex string.
     */
    fun toAnnotationRequestModel(): AnnotationsInfo.SpatialNodeRequestModel? {
        val position = positionOnImage ?: return null
        // The stored colour has no leading '#'. For example, "ff0000" becomes "#ff0000" and a null
        // or empty value falls back to "#0493ff". Color.parseColor throws IllegalArgumentException
        // for text it cannot parse.
        val hexColor = "#" + (if (!color.isNullOrEmpty()) color else "0493ff")

        return AnnotationsInfo.SpatialNodeRequestModel(
            position,
            name,
            Color.parseColor(hexColor),
            imageWidth,
            imageHeight
        )
    }

    fun getRealtimeTagsCount() = realtimeTags?.size ?: 0

    /**
     * The main tag is the first realtime tag, or null when the list is null or empty.
     */
    fun getMainTag(): RealtimeTag? = if (getRealtimeTagsCount() > 0) {
        realtimeTags!![0]
    } else {
        null
    }

    /**
     * True when tagIds equals the given list, or when both are null or empty. For example, null
     * tagIds against an empty list gives true. Before the final list comparison, the given list's
     * size is checked against the realtime tag count, not against tagIds.
     */
    fun areTagsTheSame(tagsToCompare: List<Int>): Boolean {
        if (tagIds == tagsToCompare) {
            return true
        }
        if (CollectionUtils.isEmpty(tagIds) && CollectionUtils.isEmpty(tagsToCompare)) {
            return true
        }
        if (getRealtimeTagsCount() != tagsToCompare.size) {
            return false
        }
        return tagsToCompare == tagIds
    }

    companion object {

        /**
         * Shared by every node in the process; zero means the counter still has to be seeded from
         * the database.
         */
        private var generatedNodeTempId = 0
        const val NEWLY_CREATED_TEMP_ID = Int.MIN_VALUE

        @JvmField
        val CREATOR: Parcelable.Creator<KnowledgeAssetSceneNodeEntityDB> = object : Parcelable.Creator<KnowledgeAssetSceneNodeEntityDB> {
            override fun createFromParcel(source: Parcel): KnowledgeAssetSceneNodeEntityDB {
                return KnowledgeAssetSceneNodeEntityDB(source)
            }

            override fun newArray(size: Int): Array<KnowledgeAssetSceneNodeEntityDB?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Post-decrement: if the database returns N, this call yields N and the next yields N-1.
         * If the counter ever reaches zero again, it is reseeded.
         */
        private fun generateTempId(): Int {
            if (generatedNodeTempId == 0) {
                generatedNodeTempId = DataBaseManager.getInstance().knowledgeEntitiesDbManager.generateTempKnowledgeItemID().toInt()
            }
            return generatedNodeTempId--
        }

        /**
         * Makes the next generateTempId call seed again from the database.
         */
        fun resetTempId() {
            generatedNodeTempId = 0
        }

        /**
         * The returned node is temporary, has HIGH health and the default colour, and gets a new
         * random mobile identifier.
         */
        fun createNew(parentId: Int, assetParent: Int, assetName: String): KnowledgeAssetSceneNodeEntityDB {
            val node = KnowledgeAssetSceneNodeEntityDB()
            node.initCreatedNode(parentId, assetParent, assetName)
            return node
        }

        // Negative (temporary) ids sort after saved ones, newest temporary first
        class OrderComparator : Comparator<KnowledgeAssetSceneNodeEntityDB> {

            /**
             * Non-negative ids come first in ascending order, then negative ids in descending
             * order. For example, 2, 5, -3, -7 sort as 2, 5, -3, -7.
             */
            override fun compare(o1: KnowledgeAssetSceneNodeEntityDB, o2: KnowledgeAssetSceneNodeEntityDB): Int {
                val id1 = o1.itemId.toInt()
                val id2 = o2.itemId.toInt()
                return if (id1 < 0){
                    if (id2 < 0) {
                        id2 - id1
                    } else {
                        1
                    }
                }else{
                    if (id2 < 0){
                        -1
                    }else{
                        id1 - id2
                    }
                }
            }
        }
    }
}
