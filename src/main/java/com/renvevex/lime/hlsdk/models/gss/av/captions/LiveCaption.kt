/*
 * Carries one caption update for a participant, where `isFinal` tells whether the text is
 * complete. The data class keeps the generated `equals` over all four fields and overrides only
 * `hashCode` and `toString`.
 */
package com.renvevex.lime.hlsdk.models.gss.av.captions

import com.renvevex.lime.hlsdk.client.events.HashMixer
import com.renvevex.libballyhooj.gss.models.StateParticipant

data class LiveCaption(
    val id: String,
    val participant: StateParticipant,
    val caption: String,
    val isFinal: Boolean
) {

    /**
     * Chains id and participant with multiplier 31, mixes in the caption through `HashMixer`, then
     * adds the `isFinal` hash without further multiplication.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = (31 * result) + participant.hashCode()
        result = HashMixer.hashMix(caption, 31 * result, 31)
        result = result + isFinal.hashCode()
        return result
    }

    override fun toString(): String {
        return "LiveCaption(id=$id, participant=$participant, caption=$caption, isFinal=$isFinal)"
    }
}
