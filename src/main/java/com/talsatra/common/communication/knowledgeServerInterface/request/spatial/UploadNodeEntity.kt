/*
 * Turns a stored scene node into the JSON that Gson sends for a spatial node. Every field is
 * copied at construction, and the type is always SPATIAL_NODE.
 */
package com.talsatra.common.communication.knowledgeServerInterface.request.spatial

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetSceneNodeEntityDB
import com.google.gson.annotations.SerializedName

class UploadNodeEntity(node : KnowledgeAssetSceneNodeEntityDB,  parentId : Int){
    @SerializedName("type")
    val type = "SPATIAL_NODE"

    @SerializedName("name")
    val name : String = node.name

    @SerializedName("description")
    val description = node.description ?: ""

    /**
     * The node's mobileIdentifier, uri and color must be non-null, or construction throws.
     */
    @SerializedName("mobileIdentifier")
    val mobileIdentifier : String = node.mobileIdentifier!!

    /**
     * A non-positive itemId becomes null, so an unsaved node sends no id. For example, 0 gives
     * null and 12 gives 12.
     */
    @SerializedName("id")
    val id : Int? = node.itemId.takeIf { it > 0 }?.toInt()

    @SerializedName("imageUrl")
    val imageUrl : String = node.uri!!

    @SerializedName("parentId")
    val parentId = parentId

    @SerializedName("color")
    val color : String = node.color!!

    @SerializedName("alert")
    val alert : Boolean = node.alert

    @SerializedName("commentsId")
    val commentsId : Long = node.commentsId

    /**
     * A null tag list is sent as an empty list.
     */
    @SerializedName("tags")
    val tags : List<Int> = node.tagIds ?: emptyList()
}
