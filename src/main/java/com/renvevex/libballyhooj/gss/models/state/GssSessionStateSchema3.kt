/*
 * Extends schema 2 for schema version 3 with a disabled-features list and per-participant
 * mirroring and stream id. Disabled-features updates go through the parent chain first, and only
 * an unhandled path is checked here. Participant updates work the other way round: this class
 * tests mirror_x, mirror_y and stream_id before it falls back to the parent. Each handled change
 * updates the matching participant in stateParticipants and then calls the session listener. The
 * build methods produce UPDATE commands on participant paths.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.text.TextUtils
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration

open class GssSessionStateSchema3 : GssSessionStateSchema2 {

    /**
     * Fixes the schema version at 3.
     */
    constructor(
        stateParticipants: MutableMap<String, StateParticipant>,
        role: Role,
        telestration: Telestration,
        features: MutableList<String>,
        disabledFeatures: MutableList<String>
    ) : super(3, stateParticipants, role, telestration, features, disabledFeatures)

    /**
     * Used by subclasses to pass their own version.
     */
    constructor(
        schemaVersion: Int,
        stateParticipants: MutableMap<String, StateParticipant>,
        role: Role,
        telestration: Telestration,
        features: MutableList<String>,
        disabledFeatures: MutableList<String>
    ) : super(schemaVersion, stateParticipants, role, telestration, features, disabledFeatures)

    /**
     * Returns disabledFeatureList, which replaceDisabledFeatures rewrites on each update.
     */
    override val disabledFeatures: List<Feature>
        get() = disabledFeatureList
    override val recordingEnabled: Boolean
        get() = features.contains(Feature.RECORDING)

    // Returns 0 when the command was handled here or by a parent schema, -1 otherwise
    override fun applyGssStateCommand(listeners: GssStateChangedListeners,
                                      command: MetaDataStateCommand): Int {
        val handled = super.applyGssStateCommand(listeners, command)
        if (handled >= 0) {
            // Parent codes of 0 or more are reported as 0, and anything else unhandled here as -1.
            return 0
        }
        if (TextUtils.equals(command.command.path, "disabled_features")) {
            val stateOperation = command.command.stateOperation
            // Only UPDATE changes the list, but any operation on this path counts as handled.
            if (stateOperation == StateOperation.UPDATE) {
                replaceDisabledFeatures(command.command.parameters as Array<Any>)
                // The event carries no arguments; the new list is available through
                // disabledFeatures.
                listeners.sessionStateChangedListener.onDisabledFeaturesChanged()
            }
            return 0
        }
        return -1
    }

    fun replaceDisabledFeatures(newDisabledFeatures: Array<Any>) {
        // Clears then refills in input order; an empty array leaves nothing disabled.
        disabledFeatureList.clear()
        for (feature in newDisabledFeatures) {
            disabledFeatureList.add(Feature.fromGssName(feature as String))
        }
    }

    override fun handleParticipantStateChange(listeners: GssStateChangedListeners,
                                              brokenPath: Array<String>,
                                              command: GssStateCommand): Int {
        val participantsListenerGroup = listeners.sessionStateChangedListener
        // brokenPath is "participants/<participantId>/<property>"
        if (brokenPath.size > 2) {
            val participantId = brokenPath[1]
            val stateOperation = command.stateOperation
            if (stateOperation == StateOperation.UPDATE) {
                if (TextUtils.equals(brokenPath[2], "mirror_x")) {
                    setParticipantMirrorX(participantId, command.parameters as Boolean)
                    // Listeners fire with the new value even when the participant id is unknown
                    // and nothing was stored.
                    participantsListenerGroup.onParticipantMirrorXChanged(participantId, command.parameters as Boolean)
                    return 0
                }
                if (TextUtils.equals(brokenPath[2], "mirror_y")) {
                    setParticipantMirrorY(participantId, command.parameters as Boolean)
                    participantsListenerGroup.onParticipantMirrorYChanged(participantId, command.parameters as Boolean)
                    return 0
                }
                if (TextUtils.equals(brokenPath[2], "stream_id")) {
                    setParticipantStreamId(participantId, command.parameters as String)
                    participantsListenerGroup.onParticipantStreamIdChanged(participantId, command.parameters as String)
                    return 0
                }
            }
        }
        // Properties other than the three above are left to the parent schema.
        return super.handleParticipantStateChange(listeners, brokenPath, command)
    }

    override fun isParticipantCameraOn(participantId: String): Boolean {
        val participant = stateParticipants[participantId]
        // An unknown participant counts as camera off.
        return participant?.isCameraOn ?: false
    }

    /**
     * This setter and the two below ignore ids missing from stateParticipants.
     */
    fun setParticipantMirrorX(participantId: String, mirrorX: Boolean) {
        val participant = stateParticipants[participantId]
        if (participant != null) {
            participant.setMirrorX(mirrorX)
        }
    }

    fun setParticipantMirrorY(participantId: String, mirrorY: Boolean) {
        val participant = stateParticipants[participantId]
        if (participant != null) {
            participant.setMirrorY(mirrorY)
        }
    }

    /**
     * A null stream id is stored as is, clearing the participant's openTokStreamId.
     */
    fun setParticipantStreamId(participantId: String, streamId: String?) {
        val participant = stateParticipants[participantId]
        if (participant != null) {
            participant.openTokStreamId = streamId
        }
    }

    override fun buildUpdateMirrorXCommand(participantId: String, mirrorX: Boolean): GssStateCommand? {
        // For participant p1 and true this yields path participants/p1/mirror_x with UPDATE and
        // parameters [true].
        return GssStateCommand("participants/" + participantId + "/mirror_x", StateOperation.UPDATE, listOf(mirrorX))
    }

    override fun buildUpdateMirrorYCommand(participantId: String, mirrorY: Boolean): GssStateCommand? {
        return GssStateCommand("participants/" + participantId + "/mirror_y", StateOperation.UPDATE, listOf(mirrorY))
    }

    override fun buildUpdateOpenTokStreamIdCommand(participantId: String, streamId: String): GssStateCommand? {
        return GssStateCommand("participants/" + participantId + "/stream_id", StateOperation.UPDATE, listOf(streamId))
    }

    override fun buildUpdateCameraStatusCommand(participantId: String, cameraStatus: Boolean): GssStateCommand? {
        // Same path shape, with camera_on as the property.
        return GssStateCommand("participants/" + participantId + "/camera_on", StateOperation.UPDATE, listOf(cameraStatus))
    }

    override fun buildUpdatePenOnlyCommand(penOnly: Boolean): GssStateCommand? {
        // This schema builds no pen-only command, so callers get null.
        return null
    }
}
