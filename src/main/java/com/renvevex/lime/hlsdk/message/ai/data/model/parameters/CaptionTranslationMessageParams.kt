/*
 * Holds one caption translation record as Gson maps it from snake_case JSON keys.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model.parameters

import com.google.gson.annotations.SerializedName

/**
 * The participantId property reads the JSON key "from", while the other params classes use
 * "participant_id".
 */
data class CaptionTranslationMessageParams(
    @SerializedName("content_type") val contentType: String,
    @SerializedName("from") val participantId: String,
    @SerializedName("language_code") val languageCode: String,
    @SerializedName("language_name") val languageName: String,
    @SerializedName("message") val message: String,
    @SerializedName("participant_name") val participantName: String
)
