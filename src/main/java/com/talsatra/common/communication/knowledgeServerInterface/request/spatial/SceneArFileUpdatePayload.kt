/*
 * Request body carrying one AR file URL, which Gson serializes as arFile.
 */
package com.talsatra.common.communication.knowledgeServerInterface.request.spatial

import com.google.gson.annotations.SerializedName

class SceneArFileUpdatePayload ( @SerializedName("arFile")
                                 val arFileUrl:String
)
