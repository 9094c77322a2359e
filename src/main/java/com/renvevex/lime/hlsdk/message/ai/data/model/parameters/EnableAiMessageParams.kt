/*
 * Pairs a participant ID and name, which Gson maps to "participant_id" and "participant_name".
 */
package com.renvevex.lime.hlsdk.message.ai.data.model.parameters

import com.google.gson.annotations.SerializedName

data class EnableAiMessageParams(
    @SerializedName("participant_id")
    val participantId: String,
    @SerializedName("participant_name")
    val participantName: String
)
