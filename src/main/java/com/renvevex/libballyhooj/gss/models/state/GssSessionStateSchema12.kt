/*
 * Extends the version 11 state with screen sharing: a screenSharing property, a handler for
 * screen_sharing commands and a feature flag. As elsewhere in the chain, applyGssStateCommand
 * delegates upward first and inspects the path only when every ancestor returned a negative
 * result. An incoming screen-sharing update is normalized by resolveScreenSharing before it
 * replaces the stored value. After that, updateTaskFieldType runs and the listeners are notified,
 * in that order.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.text.TextUtils
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration

open class GssSessionStateSchema12 constructor(version: Int,
                                               docSharing: DocSharing?,
                                               stateParticipants: MutableMap<String, StateParticipant>,
                                               role: Role,
                                               telestration: Telestration,
                                               features: MutableList<String>,
                                               disabledFeatures: MutableList<String>,
                                               maxParticipants: Int,
                                               callQuality: HLCallQuality,
                                               override var screenSharing: ScreenSharing)
    : GssSessionStateSchema11(version,
        docSharing,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures,
        maxParticipants,
        callQuality) {

    /**
     * Fixes the version at 12 for callers that pass none.
     */
    constructor(docSharing: DocSharing?,
                stateParticipants: MutableMap<String, StateParticipant>,
                role: Role,
                telestration: Telestration,
                features: MutableList<String>,
                disabledFeatures: MutableList<String>,
                maxParticipants: Int,
                callQuality: HLCallQuality,
                screenSharing: ScreenSharing) : this(12,
            docSharing,
            stateParticipants,
            role,
            telestration,
            features,
            disabledFeatures,
            maxParticipants,
            callQuality,
            screenSharing)

    /**
     * If the parsed value is not sharing and has an empty presenter, fills in the presenter. It
     * uses the current presenter when sharing was active with a non-empty presenter, and the
     * sender otherwise. For example, current (true, "p1") with incoming (false, "") from "p2"
     * gives (false, "p1"). If the current value is not sharing, the result is (false, "p2"). Any
     * other parsed value is returned unchanged.
     */
    fun resolveScreenSharing(participantId: String, stateCommand: GssStateCommand): ScreenSharing {
        val screenSharingEnded = GssSessionStateDeserializer.parseScreenSharing(stateCommand.parameters as Map<String?, Any?>) as ScreenSharing
        if (!screenSharingEnded.isScreenSharing &&
                (TextUtils.isEmpty(screenSharingEnded.presenter))) {
            val presenter = this.screenSharing.presenter
            return if (this.screenSharing.isScreenSharing && !TextUtils.isEmpty(presenter)) {
                ScreenSharing(false, this.screenSharing.presenter)
            } else {
                ScreenSharing(false, participantId)
            }
        }
        return screenSharingEnded
    }

    override fun applyGssStateCommand(listeners: GssStateChangedListeners, command: MetaDataStateCommand): Int {
        var result = super.applyGssStateCommand(listeners, command)
        if (result < 0) {
            val path = command.command.path

            // Like the call_quality check, this matches on the first path segment only.
            if (path.split("/")[0] == "screen_sharing") {
                screenSharing = resolveScreenSharing(command.participantFrom, command.command)
                // Called after the new screenSharing value is stored and before listeners hear of
                // the change.
                updateTaskFieldType(listeners)
                listeners.sessionStateChangedListener.onScreenSharingChanged(command.participantFrom, screenSharing)
                result = 0
            }
        } else {
            result = 0
        }
        return result
    }

    /**
     * True only when the features list contains Feature.SCREEN_SHARING.
     */
    override val screenSharingEnabled: Boolean
        get() = features.contains(Feature.SCREEN_SHARING)
}
