/*
 * Carries a text message's metadata as read by Gson: the message text plus optional procedure
 * details, which may be null.
 */
package com.renvevex.lime.workboxmessages.data.entity.metadata

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.workboxmessages.data.entity.ProcedureInfo

data class TextMessageMetadata(
    @SerializedName("message") val message: String,
    @SerializedName("procedure_info") val procedureInfo: ProcedureInfo?
) {

}
