/*
 * Holds one participant ID, which Gson maps to the "participant_id" key.
 */
package com.renvevex.lime.hlsdk.message.ai.data.model.parameters

import com.google.gson.annotations.SerializedName

data class DisableCaptionTranslationsMessageParams(
    @SerializedName("participant_id")
    val participantId: String
)
