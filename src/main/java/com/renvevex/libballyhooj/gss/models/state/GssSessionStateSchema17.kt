/*
 * Adds live-caption state to schema 16 for schema version 17: a call-wide caption language and a
 * per-participant captions flag. Incoming commands go to the parent chain first. Only paths the
 * parents reject are checked here, and a match then notifies the live-captions listener.
 */
package com.renvevex.libballyhooj.gss.models.state

import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration
import timber.log.Timber

/**
 * Passes 17 as the schema version and hands every argument except the caption language on to
 * schema 16.
 */
open class GssSessionStateSchema17 constructor(
    sharing: DocSharing?,
    stateParticipants: MutableMap<String, StateParticipant>,
    role: Role,
    telestration: Telestration,
    features: MutableList<String>,
    disabledFeatures: MutableList<String>,
    maxParticipants: Int,
    callQuality: HLCallQuality,
    screenSharing: ScreenSharing,
    lastSharedVideo: LastSharedVideo,
    zoomingEnabled: Boolean,
    zoomingValue: Float,
    callLanguageHolder: String) : GssSessionStateSchema16(
    17,
    sharing,
    stateParticipants, role, telestration,
    features, disabledFeatures,
    maxParticipants, callQuality, screenSharing,
    lastSharedVideo, zoomingEnabled, zoomingValue
) {

    override var callLanguage: String = callLanguageHolder
        protected set

    // Returns 0 when the command was handled here or by a parent schema, -1 otherwise
    override fun applyGssStateCommand(listeners: GssStateChangedListeners,
                                      command: MetaDataStateCommand): Int {
        // Any non-negative parent result is collapsed to 0, so callers only ever see 0 or -1 from
        // this method.
        val handled = super.applyGssStateCommand(listeners, command)
        if (handled >= 0) {
            return 0
        }
        val path = command.command.path
        if (path == "live_captions_language") {
            // The parameters must be a String here; any other type throws ClassCastException.
            callLanguage = command.command.parameters as String
            Timber.d("Changed call language to: $callLanguage")
            listeners.liveCaptionsStateChangedListener.onGssSessionStateUpdated(this)
            return 0
        }
        return -1
    }

    override fun handleParticipantStateChange(listeners: GssStateChangedListeners,
                                              brokenPath: Array<String>,
                                              command: GssStateCommand): Int {
        val handled = super.handleParticipantStateChange(listeners, brokenPath, command)
        // Parent handling wins; only an unhandled path is checked for the captions flag, and
        // otherwise the parent's own code is passed back.
        if (handled == 0) {
            return handled
        }

        // brokenPath is "participants/<participantId>/<property>"
        if (brokenPath.size > 2) {
            val stateOperation = command.stateOperation
            if (stateOperation == StateOperation.UPDATE) {
                if (brokenPath[2] == "captions_enabled") {
                    // The listener fires even when brokenPath[1] names no known participant,
                    // because the setter then changes nothing.
                    setParticipantCaptionsEnabled(brokenPath[1], command.parameters as Boolean)
                    listeners.liveCaptionsStateChangedListener.onGssSessionStateUpdated(this)
                    return 0
                }
            }
        }
        return handled
    }

    /**
     * Unknown participant ids are ignored without error.
     */
    fun setParticipantCaptionsEnabled(participantId: String, enabled: Boolean) {
        val participant = stateParticipants[participantId]
        if (participant != null) {
            participant.captionsEnabled = enabled
        }
    }

    override fun buildUpdateCaptionsEnabledCommand(participantId: String, enabled: Boolean): GssStateCommand? {
        // For participant p1 and true this yields path participants/p1/captions_enabled with
        // UPDATE and parameters [true].
        return GssStateCommand("participants/" + participantId + "/captions_enabled", StateOperation.UPDATE, listOf(enabled))
    }

    /**
     * Both flags are recomputed on each read, so they follow any replacement of the feature list.
     */
    override val liveCaptionsEnabled: Boolean
        get() = features.contains(Feature.LIVE_CAPTIONS)
    override val microphoneEnabled: Boolean
        get() = features.contains(Feature.MICROPHONE)

}
