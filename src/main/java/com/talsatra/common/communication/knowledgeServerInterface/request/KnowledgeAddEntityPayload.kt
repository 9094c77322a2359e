package com.talsatra.common.communication.knowledgeServerInterface.request

import com.google.gson.annotations.SerializedName

/**
 * The body of a request adding a knowledge item: where it goes, its name and description, its
 * files (as uploaded) and whom it is shared with.
 */
open class KnowledgeAddEntityPayload(
    @SerializedName("parentId") val parentId: Int,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String?,
    @SerializedName("androidArFile") val androidArFile: String? = null,
    @SerializedName("iosArFile") val iosArFile: String? = null,
    @SerializedName("groupsShared") val groupsShared: List<Long>? = null,
    @SerializedName("organizationsShared") val organizationsShared: List<Long>? = null
)
