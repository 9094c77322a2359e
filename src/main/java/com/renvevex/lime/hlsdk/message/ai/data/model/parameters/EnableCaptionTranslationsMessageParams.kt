/*
 * Pairs a participant ID with a language code, which Gson maps to the keys "participant_id" and
 * "language_code".
 */
package com.renvevex.lime.hlsdk.message.ai.data.model.parameters

import com.google.gson.annotations.SerializedName

data class EnableCaptionTranslationsMessageParams(
    @SerializedName("participant_id")
    val participantId: String,
    @SerializedName("language_code")
    val languageCode: String
)
