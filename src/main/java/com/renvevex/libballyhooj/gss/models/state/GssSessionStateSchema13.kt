/*
 * Extends the schema-12 session state with a last shared video and a photo share mode.
 * applyGssStateCommand lets the parent chain try each command first and only inspects the path
 * when the parent reports a negative status. A result of 0 means some schema level handled the
 * command, and -1 means none recognised it.
 */
package com.renvevex.libballyhooj.gss.models.state

import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration

open class GssSessionStateSchema13 : GssSessionStateSchema12 {
    /**
     * Fixes the version at 13. The second constructor lets subclasses pass their own version up
     * the chain.
     */
    constructor(sharing: DocSharing?, stateParticipants: MutableMap<String, StateParticipant>, role: Role, telestration: Telestration, features: MutableList<String>, disabledFeatures: MutableList<String>, participantCount: Int, callQuality: HLCallQuality, screenSharing: ScreenSharing, lastSharedVideo: LastSharedVideo) : super(
        13,
        sharing,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures,
        participantCount,
        callQuality,
        screenSharing
    ) {
        this.lastSharedVideo = lastSharedVideo
    }
    constructor(version: Int, sharing: DocSharing?, stateParticipants: MutableMap<String, StateParticipant>, role: Role, telestration: Telestration, features: MutableList<String>, disabledFeatures: MutableList<String>, participantCount: Int, callQuality: HLCallQuality, screenSharing: ScreenSharing, lastSharedVideo: LastSharedVideo) : super(version, sharing, stateParticipants, role, telestration, features, disabledFeatures, participantCount, callQuality, screenSharing) {
        this.lastSharedVideo = lastSharedVideo
    }
    /**
     * Role parameters are sent by position in the order helper, receiver id, mode.
     */
    override fun toRoleParamsArray(params: RoleUpdateParams): Array<Any?> = arrayOf(params.helper, params.receiverId, params.mode)
    override fun applyGssStateCommand(listeners: GssStateChangedListeners, command: MetaDataStateCommand): Int {
        val superStatus = super.applyGssStateCommand(listeners, command)
        var status = 0
        if (superStatus < 0) {
            // Only the first segment is compared, so both "last_shared_video" and any deeper path
            // such as "last_shared_video/x" replace the whole object.
            val rootPath = command.command.path.split("/").toTypedArray()[0]
            if (rootPath == "last_shared_video") {
                // The parameters must be a map, or the cast throws ClassCastException.
                lastSharedVideo = GssSessionStateDeserializer.parseLastSharedVideo(command.command.parameters as Map<String?, Any?>)
            } else if (command.command.path == "role/params/photo_mode") {
                role.shareMode = ShareMode.fromTitle(command.command.parameters.toString())
                listeners.sessionStateChangedListener.onRoleModeChanged(true)
            } else {
                status = -1
            }
        }
        return status
    }
}
