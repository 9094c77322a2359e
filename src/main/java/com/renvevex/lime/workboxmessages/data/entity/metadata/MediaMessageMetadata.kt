/*
 * Holds a media message's metadata, which Gson fills by mapping snake_case JSON keys such as
 * placeholder_url and mimetype onto camelCase properties.
 */
package com.renvevex.lime.workboxmessages.data.entity.metadata

import com.google.gson.annotations.SerializedName
import com.renvevex.lime.workboxmessages.data.entity.ProcedureInfo

/**
 * Only description, placeholderUrl and procedureInfo are nullable, and procedureInfo uses the same
 * type as QRMessageMetadata.
 */
data class MediaMessageMetadata(@SerializedName("url") val url: String,
                                @SerializedName("description") val description: String?,
                                @SerializedName("filename") val filename: String,
                                @SerializedName("mimetype") val mimeType: String,
                                @SerializedName("placeholder_url") val placeholderUrl: String?,
                                @SerializedName("procedure_info") val procedureInfo: ProcedureInfo?)
