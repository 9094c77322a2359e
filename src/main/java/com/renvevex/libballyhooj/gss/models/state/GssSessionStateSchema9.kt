/*
 * Extends schema 8 with a participant limit, a call-center flag derived from features, and
 * handling of per-participant field updates. handleParticipantStateChange reads the participant id
 * and field name from the split path and updates the matching entry in stateParticipants. It then
 * notifies the session listener and returns 0. Anything it does not recognise, including unknown
 * participants, short paths and non-UPDATE operations, is passed to the parent.
 * buildUpdateMicOnCommand produces outgoing commands in the same participants/<id>/mic_on path
 * form.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.text.TextUtils
import com.renvevex.libballyhooj.Strings
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration
import timber.log.Timber

open class GssSessionStateSchema9 : GssSessionStateSchema8 {
    /**
     * Set once by whichever constructor runs; there is no other way to change it.
     */
    final override val maxParticipantAllowed: Int

    /**
     * Fixes the schema version at 9 and logs the new state.
     */
    constructor(
        sharing: DocSharing?, stateParticipants: MutableMap<String, StateParticipant>, role: Role,
        telestration: Telestration, features: MutableList<String>, disabledFeatures: MutableList<String>,
        maxParticipantAllowed: Int
    ) : super(9, sharing, stateParticipants, role,
        telestration, features, disabledFeatures
    ) {
        this.maxParticipantAllowed = maxParticipantAllowed
        Timber.d(this.toString())
    }

    /**
     * Lets subclasses pass their own version number; it does not log.
     */
    constructor(
        schemaVersion: Int, sharing: DocSharing?,
        stateParticipants: MutableMap<String, StateParticipant>, role: Role, telestration: Telestration,
        features: MutableList<String>, disabledFeatures: MutableList<String>, maxParticipantAllowed: Int
    )
            : super(
        schemaVersion, sharing, stateParticipants, role, telestration,
        features, disabledFeatures
    ) {
        this.maxParticipantAllowed = maxParticipantAllowed
    }

    /**
     * Recomputed from features on every read, so it follows later changes to that list.
     */
    override val callCenterModeEnabled: Boolean
        get() = features.contains(Feature.CALL_CENTER_MODE)

    private fun setParticipantCoHost(stateParticipant: StateParticipant, coHost: Boolean) {
        stateParticipant.coHost = coHost
    }

    /**
     * Looks the participant up again by its id and changes the entry found in the map; if the id
     * is absent, nothing happens.
     */
    private fun setParticipantMicOn(stateParticipant: StateParticipant, micOn: Boolean) {
        val stateParticipantObj: StateParticipant? = stateParticipants[stateParticipant.participantId]
        if (stateParticipantObj != null) stateParticipantObj.micOn = micOn
    }

    private fun setParticipantJoinedAt(stateParticipant: StateParticipant, joinedAt: Double) {
        stateParticipant.joinedAt = joinedAt
    }

    private fun setParticipantAvatarUrl(stateParticipant: StateParticipant, avatarUrl: String?) {
        stateParticipant.avatarUrl = avatarUrl
    }

    /**
     * Only logs; the participant object is not changed.
     */
    private fun logParticipantTitleUpdate(stateParticipant: StateParticipant, title: String) {
        Timber.d("updateStateParticipantTitle: $stateParticipant -> $title")
    }

    /**
     * For the segments ["participants", "abc", "mic_on"], index 1 gives the participant id "abc"
     * and index 2 gives the field "mic_on". The first segment is not checked here.
     */
    override fun handleParticipantStateChange(
        listeners: GssStateChangedListeners,
        brokenPath: Array<String>, command: GssStateCommand
    ): Int {
        val sessionStateChangedListener: GssSessionStateChangedListener =
            listeners.sessionStateChangedListener
        // Process the participant-related session state changes:
        if (brokenPath.size > 2) {
            val participantId: String = brokenPath[1]
            val stateParticipantObj: StateParticipant? = stateParticipants[participantId]
            // An id with no entry is not created here; the command goes to the parent instead.
            if (stateParticipantObj != null) {
                if (command.stateOperation === StateOperation.UPDATE) {
                    if (TextUtils.equals(brokenPath[2], "mic_on")) {
                        // The parameters are cast directly, so they must already be a Boolean.
                        val micOn: Boolean = command.parameters as Boolean
                        setParticipantMicOn(stateParticipantObj, micOn)
                        sessionStateChangedListener.onParticipantMicOnChanged(participantId, micOn)
                        return 0
                    } else if (TextUtils.equals(brokenPath[2], "co_host")) {
                        val coHost: Boolean = command.parameters as Boolean
                        stateParticipantObj.coHost = coHost
                        sessionStateChangedListener.onParticipantIsCoHostChanged(participantId, coHost)
                        return 0
                    } else if (TextUtils.equals(brokenPath[2], "join_at")) {
                        // The parameters must be a Double; any other number type throws
                        // ClassCastException.
                        val joinedAt: Double = command.parameters as Double
                        stateParticipantObj.joinedAt = joinedAt
                        sessionStateChangedListener.onParticipantJoinedAtChanged(
                            participantId, joinedAt
                        )
                        return 0
                    } else if (TextUtils.equals(brokenPath[2], "avatar_url")) {
                        val avatarUrl: String = command.parameters as String
                        stateParticipantObj.avatarUrl = avatarUrl
                        sessionStateChangedListener.onParticipantAvatarUrlChanged(
                            participantId, avatarUrl
                        )
                        return 0
                    } else if (TextUtils.equals(brokenPath[2], "title")) {
                        // A title is only logged and forwarded to the listener; it is not stored
                        // on the participant.
                        val title: String = command.parameters as String
                        logParticipantTitleUpdate(stateParticipantObj, title)
                        sessionStateChangedListener.onParticipantTitleChanged(
                            participantId, title
                        )
                        return 0
                    } else {
                        // Other field names under a known participant are left to the parent.
                        return super.handleParticipantStateChange(listeners, brokenPath, command)
                    }
                } else {
                    return super.handleParticipantStateChange(listeners, brokenPath, command)
                }
            } else {
                return super.handleParticipantStateChange(listeners, brokenPath, command)
            }
        } else {
            // Let the parent handle anything else:
            return super.handleParticipantStateChange(listeners, brokenPath, command)
        }
    }

    /**
     * Builds the path in the same participants/<id>/mic_on form that handleParticipantStateChange
     * splits, with the flag in a one-element list.
     */
    override fun buildUpdateMicOnCommand(participantId: String, micOn: Boolean): GssStateCommand? {
        return GssStateCommand(
            Strings.concat("participants/", participantId, "/mic_on"),
            StateOperation.UPDATE,
            listOf(micOn)
        )
    }
}
