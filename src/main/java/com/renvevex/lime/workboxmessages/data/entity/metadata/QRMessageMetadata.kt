/*
 * Holds a QR message's metadata as Gson maps it: a non-null message string plus an optional title
 * and optional procedure info.
 */
package com.renvevex.lime.workboxmessages.data.entity.metadata

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.workboxmessages.data.entity.ProcedureInfo

data class QRMessageMetadata(@SerializedName("message") val message: String,
                             @SerializedName("title") val title: String?,
                             @SerializedName("procedure_info") val procedureInfo: ProcedureInfo?)
