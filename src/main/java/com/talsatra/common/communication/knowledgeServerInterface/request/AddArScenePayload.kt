/*
 * Request body for adding an AR scene. It passes the shared fields to KnowledgeAddEntityPayload
 * and adds a uuid that Gson writes as mobileIdentifier.
 */
package com.talsatra.common.communication.knowledgeServerInterface.request

import com.google.gson.annotations.SerializedName

/**
 * Only uuid is declared here. The other parameters are forwarded by name to the parent
 * constructor.
 */
class AddArScenePayload (
    parentId: Int,
    name: String,
    description: String,
    androidArFile: String?,
    iosArFile: String?,
    groupsShared: List<Long>?,
    organizationsShared: List<Long>?,
    @SerializedName("mobileIdentifier")
    val uuid:String
) :
    KnowledgeAddEntityPayload(
        parentId = parentId,
        description = description,
        name = name,
        androidArFile = androidArFile,
        iosArFile = iosArFile,
        groupsShared = groupsShared,
        organizationsShared = organizationsShared
    )
