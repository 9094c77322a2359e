/*
 * Holds the values Gson reads from a system message's metadata JSON: the subject participant, an
 * optional acting participant, an action time and a duration. Only the annotations bind each
 * property to its differently named JSON key.
 */
package com.renvevex.lime.workboxmessages.data.entity.metadata

import com.google.gson.annotations.SerializedName

data class SystemMessageMetadata(
    @SerializedName("action_subject_participant_id") val participantId: Int,
    @SerializedName("action_subject_participant_name") val participantName: String?,
    @SerializedName("action_time") val actionTime: Int,
    @SerializedName("duration") val duration: Int,
    @SerializedName("action_by_participant_id") val byParticipantId: Int?,
    @SerializedName("action_by_participant_name") val byParticipantName: String?
) {

}
