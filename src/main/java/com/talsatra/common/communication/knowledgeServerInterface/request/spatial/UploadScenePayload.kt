/*
 * Builds the upload body for an AR scene from its stored entity, mapping each field to its JSON
 * name. Nodes are converted with UploadNodeEntity, using the scene's itemId as their parentId. All
 * values are read once, at construction.
 */
package com.talsatra.common.communication.knowledgeServerInterface.request.spatial

import com.talsatra.common.communication.knowledgeServerInterface.entity.QRCodeEntity
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetArSceneEntityDB
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetSceneNodeEntityDB
import com.google.gson.annotations.SerializedName

class UploadScenePayload (scene : KnowledgeAssetArSceneEntityDB<*>){
    @SerializedName("androidArFile")
    val coreSceneUrl : String? = scene.coreSceneUrl
    /**
     * A null or empty node list gives an empty list. Otherwise the nodes are sorted with
     * OrderComparator before conversion, so the upload order follows that comparator. A null node
     * inside the list throws.
     */
    @SerializedName("nodes")
    val nodes: List<UploadNodeEntity> = if (scene.nodes?.isNotEmpty() == true)
        scene.nodes!!.sortedWith(KnowledgeAssetSceneNodeEntityDB.Companion.OrderComparator()).map { UploadNodeEntity(it!!,scene.itemId.toInt()) }
    else emptyList()
    @SerializedName("qrCode")
    val qrCode : QRCodeEntity? = scene.qrCode
    @SerializedName("imageUrl")
    val imageUrl : String? = scene.imageUrl
    @SerializedName("nodesCount")
    val nodesCount = scene.nodeCount
    @SerializedName("mobileIdentifier")
    val mobileIdentifier : String = scene.mobileIdentifier!!
    @SerializedName("migrationNeeded")
    val migrationNeeded = scene.migrationNeeded
    /**
     * The scene's uri is sent as iosArFile, while coreSceneUrl goes out as androidArFile.
     */
    @SerializedName("iosArFile")
    val url = scene.uri
    @SerializedName("parentId")
    val parentId = scene.parentId.toInt()
    @SerializedName("name")
    val name = scene.name ?: ""
    @SerializedName("description")
    val mDescription : String? = scene.description
    @SerializedName("sharingMode")
    private val mSharingMode : String? = scene.sharingMode
    @SerializedName("editingMode")
    private val mEditingMode : String? = scene.editingMode
    /**
     * A null list is sent as an empty list instead of being left out.
     */
    @SerializedName("groupsShared")
    private val mGroupsShared : List<Long>? = scene.groupsShared?.map { it.id } ?: emptyList()
    @SerializedName("organizationsShared")
    private val mOrganizationsShared : List<Long>? = scene.organizationsShared?.map { it.id } ?: emptyList()


}
