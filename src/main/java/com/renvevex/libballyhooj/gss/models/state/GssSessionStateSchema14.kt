/*
 * Adds per-participant video effects on top of schema 13, in both directions.
 * buildUpdateVideoEffectCommand produces the UPDATE command that peers receive.
 * handleParticipantStateChange consumes the same path shape. The parent handlers run first, and
 * only if none of them returned 0 does this level look for a video_effect change. It then stores
 * the change in the participant map and notifies the session listener.
 */
package com.renvevex.libballyhooj.gss.models.state

import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration

open class GssSessionStateSchema14 : GssSessionStateSchema13 {
    constructor(sharing: DocSharing?, stateParticipants: MutableMap<String, StateParticipant>, role: Role, telestration: Telestration, features: MutableList<String>, disabledFeatures: MutableList<String>, participantCount: Int, callQuality: HLCallQuality, screenSharing: ScreenSharing, lastSharedVideo: LastSharedVideo) : super(
        14,
        sharing,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures,
        participantCount,
        callQuality,
        screenSharing,
        lastSharedVideo
    )
    /**
     * This is a pass-through constructor, so a later schema can report its own version number.
     */
    constructor(version: Int, sharing: DocSharing?, stateParticipants: MutableMap<String, StateParticipant>, role: Role, telestration: Telestration, features: MutableList<String>, disabledFeatures: MutableList<String>, participantCount: Int, callQuality: HLCallQuality, screenSharing: ScreenSharing, lastSharedVideo: LastSharedVideo) : super(
        version,
        sharing,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures,
        participantCount,
        callQuality,
        screenSharing,
        lastSharedVideo
    )
    /**
     * The effect index is sent as a bare Int, not wrapped in a list, under the path
     * participants/<id>/video_effect.
     */
    override fun buildUpdateVideoEffectCommand(participantId: String, selectedVideoEffect: Int): GssStateCommand? = GssStateCommand("participants/" + participantId + "/video_effect", StateOperation.UPDATE, selectedVideoEffect)
    fun updateParticipantVideoEffect(id: String?, videoEffect: Int) {
        // An unknown or null id leaves the map untouched and notifies no one.
        stateParticipants[id]?.videoEffect = videoEffect
    }
    override fun handleParticipantStateChange(listeners: GssStateChangedListeners, brokenPath: Array<String>, command: GssStateCommand): Int {
        var status = super.handleParticipantStateChange(listeners, brokenPath, command)
        // 0 means the parent schema already handled the change
        if (status == 0) {
            return status
        }
        // brokenPath is indexed as [root, participant id, field]. For example,
        // participants/p1/video_effect gives p1 as the owner and video_effect as the field.
        // Shorter paths and non-UPDATE operations keep the parent's non-zero status.
        if (brokenPath.size > 2 && command.stateOperation == StateOperation.UPDATE) {
            if (brokenPath[2] == "video_effect") {
                val ownerParticipantId = brokenPath[1]
                // The parameters must be an Int, or the cast throws before the state or any
                // listener changes.
                val value = command.parameters as Int
                updateParticipantVideoEffect(ownerParticipantId, value)
                listeners.sessionStateChangedListener.onParticipantVideoEffectChanged(brokenPath[1], command.parameters as Int)
                status = 0
            }
        }
        return status
    }
}
