/*
 * Extends the schema 9 session state with call quality and each participant's video established
 * time, and its secondary constructor fixes the version at 10. An incoming command first goes to
 * the parent's applyGssStateCommand. Only when the parent returns a negative result does this
 * class check for a call_quality path, so any path the parent handles is never reinterpreted here.
 * The outgoing builders produce UPDATE commands whose parameters are a one-element list.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.text.TextUtils
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration

open class GssSessionStateSchema10 constructor(version: Int,
                                               docSharing: DocSharing?,
                                               stateParticipants: MutableMap<String, StateParticipant>,
                                               role: Role,
                                               telestration: Telestration,
                                               features: MutableList<String>,
                                               disabledFeatures: MutableList<String>,
                                               maxParticipants: Int,
                                               callQuality: HLCallQuality)
    : GssSessionStateSchema9(version,
        docSharing,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures,
        maxParticipants) {

    /**
     * Starts with the constructor value and is replaced whenever an incoming call_quality command
     * is applied.
     */
    override var callQuality: HLCallQuality = callQuality

    /**
     * Used by callers that have no version of their own, which makes every such instance version
     * 10.
     */
    constructor(docSharing: DocSharing?,
                stateParticipants: MutableMap<String, StateParticipant>,
                role: Role,
                telestration: Telestration,
                features: MutableList<String>,
                disabledFeatures: MutableList<String>,
                maxParticipants: Int,
                callQuality: HLCallQuality) : this(10,
            docSharing,
            stateParticipants,
            role,
            telestration,
            features,
            disabledFeatures,
            maxParticipants,
            callQuality)

    /**
     * Returns 0 when the parent or this class handles the command, since any non-negative parent
     * result is collapsed to 0. Otherwise the parent's negative value passes through unchanged.
     */
    override fun applyGssStateCommand(listeners: GssStateChangedListeners, command: MetaDataStateCommand): Int {
        var result = super.applyGssStateCommand(listeners, command)
        if (result < 0) {
            val path = command.command.path

            // Only the first path segment is compared, so "call_quality" and "call_quality/x" both
            // match.
            if (path.split("/")[0] == "call_quality") {
                // The parameters are cast to a map without a check, so a command whose parameters
                // are not a Map throws ClassCastException here.
                callQuality = GssSessionStateDeserializer.parseCallQuality(command.command.parameters as Map<String?, Any?>)

                // The field is assigned before the listener fires, so the listener receives the
                // new value along with the sender's id.
                listeners.sessionStateChangedListener.onCallQualityChanged(command.participantFrom, callQuality)
                result = 0
            }
        } else {
            result = 0
        }
        return result
    }

    /**
     * Does nothing when the id is not in stateParticipants.
     */
    fun updateVideoEstablishedTime(participantId: String, videoEstablishedTime: Int) {
        val participant = stateParticipants[participantId]
        participant?.setVideoEstablishedTime(videoEstablishedTime)
    }

    /**
     * Targets the session-wide "call_quality" path, which is the same first segment that
     * applyGssStateCommand matches on incoming commands.
     */
    override fun buildUpdateCallQualityCommand(participantId: String, quality: Int): GssStateCommand {
        return GssStateCommand("call_quality", StateOperation.UPDATE, listOf(quality))
    }

    override fun buildUpdateResourceStateCommand(resourceId: String, status: Int): GssStateCommand {
        // For example, resourceId "r1" gives the path "resources/r1/status".
        return GssStateCommand("resources/" + resourceId + "/status", StateOperation.UPDATE, listOf(status))
    }

    /**
     * For example, "p1" gives "participants/p1/video_established_time", which
     * handleParticipantStateChange later splits into participants, p1 and the field name.
     */
    override fun buildUpdateVideoEstablishedTimeCommand(participantId: String, value: Int): GssStateCommand? {
        return GssStateCommand("participants/" + participantId + "/video_established_time", StateOperation.UPDATE, listOf(value))
    }

    override val messagingEnabled: Boolean
        get() {
        return features.contains(Feature.ENABLE_MESSAGING)
    }

    /**
     * brokenPath is the command path split into segments, where index 1 is the participant id and
     * index 2 is the field. Paths with fewer than three segments, other operations and other
     * fields all fall through to the parent.
     */
    override fun handleParticipantStateChange(listeners: GssStateChangedListeners, brokenPath: Array<String>, command: GssStateCommand): Int {
        if (brokenPath.size > 2) {
            val participantId = brokenPath[1]
            if (command.getStateOperation() == StateOperation.UPDATE &&
                    TextUtils.equals(brokenPath[2], "video_established_time")) {
                val videoEstablishedTime = command.getParameters() as Int
                // The listener below is notified even when the participant is not in the map and
                // so nothing was updated.
                stateParticipants[participantId]?.setVideoEstablishedTime(videoEstablishedTime)
                listeners.sessionStateChangedListener.onParticipantVideoEstablishedTimeChanged(participantId, command.getParameters() as Int)
                return 0
            }
        }
        return super.handleParticipantStateChange(listeners, brokenPath, command)
    }
}
