/*
 * Implements version 1 of the session state: incoming state commands are routed by their
 * slash-separated path onto the role object and the participant map, and the session-state
 * listener is told about each change. Nearly every optional feature flag is fixed to false, and
 * every command builder returns null except those for the role, freeze and pen-only.
 * applyGssStateCommand handles telestration and role paths itself and hands participants paths to
 * handleParticipantStateChange, which goes on to applyParticipantStateCommand. The helper's camera
 * is tied to pen-only mode, both when pen_only is applied and when isParticipantCameraOn is asked.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.text.TextUtils

import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration
import com.renvevex.libballyhooj.gss.models.ZoomingCapable

import timber.log.Timber

open class GssSessionStateSchema1 : GssSessionStateBase {
    override val threePartyCallEnabled: Boolean
        get() = false

    /**
     * The getter reads from the role; the setter only logs and drops the value, so a read after a
     * write still returns the role's value.
     */
    override var usePhotoResourceId: String
        get() = role.usePhotoResourceId
        set(value) {
            Timber.w("GssSessionStateSchema1 doesn't support setting usePhotoResourceId: $value")
        }

    /**
     * Always null here; writes are logged and discarded.
     */
    override var usePhotoInitiator: String?
        get() = null
        set(usePhotoInitiator) {
            Timber.w("GssSessionStateSchema1 doesn't support setting usePhotoInitiator: $usePhotoInitiator")
        }

    // Boolean features
    override val docSharingEnabled: Boolean
        get() = false

    override val recordingEnabled: Boolean
        get() = false

    override val liveCaptionsEnabled: Boolean
        get() = false

    override val microphoneEnabled: Boolean
        get() = false

    override val messagingEnabled: Boolean
        get() = false

    override val screenSharingEnabled: Boolean
        get() = false

    override val telestrationOnFieldEnabled: Boolean
        get() = false

    override val giveHelpOnPhotoEnabled: Boolean
        get() = false

    override val panZoomOnPhotoEnabled: Boolean
        get() = false

    override val callCenterModeEnabled: Boolean
        get() = false

    @JvmOverloads
    constructor(stateParticipants: MutableMap<String, StateParticipant> = HashMap(),
                role: Role = RoleSchema1(RoleType.FACE_TO_FACE.roleType),
                telestration: Telestration = Telestration(),
                features: MutableList<String> = ArrayList(),
                disabledFeatures: MutableList<String> = ArrayList()) : super(1,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures)

    /**
     * Lets a caller give any version number, with no defaults.
     */
    constructor(version: Int,
                stateParticipants: MutableMap<String, StateParticipant>,
                role: Role,
                telestration: Telestration,
                features: MutableList<String>,
                disabledFeatures: MutableList<String>) : super(version, stateParticipants, role, telestration, features, disabledFeatures)

    /**
     * An unknown or null id matches no entry, so nothing changes.
     */
    private fun setParticipantCameraOn(participantId: String?, cameraOn: Boolean) {
        val participant = stateParticipants[participantId]
        participant?.apply { this.cameraOn = cameraOn }
    }

    /**
     * Returns 0 when the path is handled and -1 when it is not; a telestration path always returns
     * 0. The path is split on "/", e.g. "role/params/frozen" gives ["role","params","frozen"], and
     * split always yields at least one element, so brokenPath[0] is safe. The exact
     * "role/params/helper" test comes before the plain "role" test, and the first-segment
     * "participants" test comes last.
     */
    override fun applyGssStateCommand(listeners: GssStateChangedListeners, command: MetaDataStateCommand): Int {
        val listener = listeners.sessionStateChangedListener
        val stateCommand = command.command
        val path = stateCommand.path
        val brokenPath = path.split("/").toTypedArray()

        if (brokenPath[0] == "telestration") {
            applyTelestrationCommand(listener, brokenPath, command.participantFrom, stateCommand)
        } else if (command.command.path == "role/params/helper") {
            // Only UPDATE sets the helper, using the parameters' toString(); any other operation
            // returns -1 with no change.
            if (command.command.stateOperation === StateOperation.UPDATE) {
                role.helperId = command.command.parameters.toString()
                listener.onRoleModeChanged(true)
            } else {
                return -1
            }
        } else if (TextUtils.equals(command.command.path, "role")) {
            // The whole role is rebuilt from the parameters, and the listener gets true when the
            // new role mode equals the old one. attachListeners runs after the replacement so that
            // it acts on the new role object.
            val oldRole = role.roleMode
            role = GssSessionStateDeserializer.parseRole(version, command.command.parameters as Map<String, Any?>)
            listener.onRoleModeChanged(oldRole == role.roleMode)
            attachListeners(listeners)
        } else if (TextUtils.equals(command.command.path, "role/params/frozen")) {
            // The parameters must be a Boolean, or the cast throws. The listener is called only
            // when the value differs from the current frozen state.
            val value = command.command.parameters as Boolean
            if (frozen != value) {
                role.frozen = (value)
                listener.onFreezeChanged()
            }
        } else if (TextUtils.equals(command.command.path, "role/params/pen_only")) {
            // Pen-only turns the helper's camera off: a true value sets the helper's cameraOn to
            // false. The listener is called even when nothing changed, or when helperId is null or
            // unknown and no participant was updated.
            val value = command.command.parameters as Boolean
            role.penOnly = (value)

            val helperId = role.helperId
            val cameraOn = !value
            setParticipantCameraOn(helperId, cameraOn)
            listener.onParticipantCameraOnOffChanged(helperId, cameraOn)
        } else if (TextUtils.equals(brokenPath[0], "participants")) {
            // The result is not propagated: a handled participants path always reports success
            handleParticipantStateChange(listeners, brokenPath, command.command)
        } else {
            return -1
        }
        return 0
    }

    /**
     * For example, "participants/abc/status" gives id "abc" and section "status", and
     * "participants/abc" gives section "". A bare "participants" path with UPDATE replaces the
     * whole map with the parsed parameters, and !! throws if parsing returns null; any other
     * operation returns -1.
     */
    open fun handleParticipantStateChange(listeners: GssStateChangedListeners,
                                          brokenPath: Array<String>,
                                          command: GssStateCommand): Int {
        if (brokenPath.size > 1) {
            val participantId = brokenPath[1]
            // The section exists only when the path has at least three segments.
            val section = if (2 <= brokenPath.size - 1) brokenPath[2] else ""
            return applyParticipantStateCommand(listeners, command, participantId, section)
        } else if (command.stateOperation === StateOperation.UPDATE) {
            val stateParticipantMap = command.parameters as Map<String, Map<String, Any?>>
            stateParticipants = GssSessionStateDeserializer.parseParticipants(stateParticipantMap)!!
            return 0
        } else {
            return -1
        }
    }

    /**
     * Returns null when no participant has that id.
     */
    private fun removeStateParticipant(participantId: String): StateParticipant? {
        return stateParticipantsHolder.remove(participantId)
    }

    override fun isParticipantCameraOn(participantId: String): Boolean {
        // False only for the helper while pen-only is on; any other role type always reports the
        // camera as on.
        return getLocalRoleType(participantId) != RoleType.HELPER || !penOnly
    }

    override fun getLocalRoleType(participantId: String): RoleType {
        return role.getRoleTypeFromParticipantId(participantId)
    }

    /**
     * This getter and the receiver, helper and pen-only getters below read straight from the
     * current role, so they follow any role replacement.
     */
    override val observerId: String
        get() {
        return role.observerId
    }

    override val receiverId: String?
        get() {
        return role.receiverId
    }

    override val helperId: String?
        get() {
        return role.helperId
    }

    override val penOnly: Boolean
        get() {
        return role.penOnly
    }

    /**
     * Face-to-face sends the role type with an empty array. Otherwise it sends "cooperation" with
     * [caller, helper]: a local HELPER "A" with remote "B" gives [A, B], and any other role gives
     * [B, A]. The remote id comes from findRemoteParticipantId, which is why the array allows
     * null.
     */
    public override fun buildUpdateRoleCommand(role: RoleType, localId: String, mode: String): GssStateCommand {
        if (role === RoleType.FACE_TO_FACE) {
            return GssStateCommand("role",
                StateOperation.UPDATE,
                listOf(role.roleType,
                    arrayOf<Any>()))
        } else {
            val caller = if (role === RoleType.HELPER) localId else findRemoteParticipantId(
                localId)
            val helper = if (role === RoleType.HELPER) findRemoteParticipantId(localId) else localId

            val coopCommand = "cooperation"
            return GssStateCommand("role",
                StateOperation.UPDATE,
                listOf(coopCommand,
                    arrayOf<Any?>(caller, helper)))
        }
    }

    public override fun buildUpdateCallProfileCommand(participantId: String,
                                                      callProfile: Int): GssStateCommand? {
        return null
    }

    public override fun buildUpdateCameraTypeCommand(participantId: String, cameraType: String): GssStateCommand? {
        return null
    }

    public override fun buildUpdateCameraStatusCommand(participantId: String, cameraOn: Boolean): GssStateCommand? {
        return null
    }

    public override fun buildUpdateMicOnCommand(participantId: String, micOn: Boolean): GssStateCommand? {
        return null
    }

    /**
     * The single flag is wrapped in a one-element list, as is pen-only below; their paths match
     * the ones applyGssStateCommand reads.
     */
    public override fun buildUpdateFreezeCommand(freeze: Boolean): GssStateCommand? {
        return GssStateCommand("role/params/frozen",
            StateOperation.UPDATE,
            listOf(freeze))
    }

    public override fun buildUpdatePenOnlyCommand(penOnly: Boolean): GssStateCommand? {
        return GssStateCommand("role/params/pen_only",
            StateOperation.UPDATE,
            listOf(penOnly))
    }

    public override fun buildUpdateZoomingValueCommand(currentZoomingValue: Float): GssStateCommand? {
        return null
    }

    public override fun buildUpdateVideoEffectCommand(participantId: String, videoEffect: Int): GssStateCommand? {
        return null
    }

    public override fun buildUpdateMirrorXCommand(participantId: String, mirror: Boolean): GssStateCommand? {
        // schema1 does not have mirror x
        return null
    }

    public override fun buildUpdateMirrorYCommand(participantId: String, mirror: Boolean): GssStateCommand? {
        // schema1 does not have mirror y
        return null
    }

    public override fun buildUpdateViewWindowCommand(participantId: String, left: Float, right: Float): GssStateCommand? {
        return null
    }

    public override fun buildUpdateOpenTokStreamIdCommand(participantId: String,
                                                          streamId: String): GssStateCommand? {
        return null
    }

    public override fun buildUpdateZoomCapableCommand(participantId: String,
                                                      zoomingCapable: ZoomingCapable): GssStateCommand? {
        return null
    }

    public override fun buildUpdatePhotoModeCommand(mode: PhotoMode): GssStateCommand? {
        return null
    }

    public override fun buildUpdateSessionArTrackingStatusCommand(status: SessionArTrackingStatus): GssStateCommand? {
        return null
    }

    public override fun buildUpdatePhotoTransformMatrixCommand(matrix: FloatArray): GssStateCommand? {
        return null
    }

    public override fun buildUpdatePhotoArMetaDataCommand(metaData: PhotoArMetaData): GssStateCommand? {
        return null
    }

    public override fun buildUpdateCaptionsEnabledCommand(participantId: String, status: Boolean): GssStateCommand? {
        return null
    }

    public override fun buildUpdateVideoEstablishedTimeCommand(participantId: String, videoEstablishedTime: Int): GssStateCommand? {
        return null
    }

    public override fun buildUpdateResourceStateCommand(resourceId: String, state: Int): GssStateCommand? {
        return null
    }

    public override fun buildUpdateUsePhotoCommand(state: Int): GssStateCommand? {
        return null
    }

    public override fun buildUpdatePhotoUriCommand(resourceId: String): GssStateCommand? {
        return null
    }

    public override fun buildUpdateFlashlightOnCommand(participantId: String, isFlashlightOn: Boolean): GssStateCommand? {
        return null
    }

    public override fun buildUpdateArCapableCommand(participantId: String, arCapable: Boolean): GssStateCommand? {
        return null
    }

    public override fun buildUpdateFlashlightAvailableCommand(participantId: String, isAvailable: Boolean): GssStateCommand? {
        return null
    }

    /**
     * Always null; writes are logged and discarded.
     */
    override var sessionArTrackingStatus: SessionArTrackingStatus?
        get() {
        return null
    }
        set(status) {
        Timber.w("GssSessionStateSchema1 doesn't support setting sessionArTrackingStatus: $status")
    }

    /**
     * Does nothing when the id is not in the map.
     */
    private fun setParticipantStatus(participantId: String, status: String) {
        val participant = stateParticipants[participantId]
        participant?.apply { this.status = status }
    }

    /**
     * Like the other setters, it does nothing for an unknown id.
     */
    private fun setParticipantVideoProfile(participantId: String,
                                           videoProfile: Int) {
        val participant = stateParticipants[participantId]
        participant?.apply { this.videoProfile = videoProfile }
    }

    /**
     * Returns 0 when handled and -1 for an unknown section or operation. For UPDATE, the section
     * picks the field. A null video profile is ignored with no listener call and still returns 0.
     * The status and camera_on casts throw when the type is wrong, and supported_schemas updates
     * the participant without telling the listener.
     */
    private fun applyParticipantStateCommand(listeners: GssStateChangedListeners,
                                             cmd: GssStateCommand,
                                             participantId: String,
                                             section: String): Int {
        val listener = listeners.sessionStateChangedListener
        val operation = cmd.stateOperation
        if (operation === StateOperation.UPDATE) {

            if (TextUtils.equals(section, "video_profile")) {
                val parameters = cmd.parameters
                if (parameters != null) {
                    val videoProfile = parameters as Int
                    val participant = stateParticipants[participantId]
                    participant?.apply { this.videoProfile = videoProfile }

                    listener.onParticipantVideoProfileChanged(participantId, videoProfile)
                }
            } else if (TextUtils.equals(section, "status")) {
                val status = cmd.parameters as String
                setParticipantStatus(participantId, status)
                listener.onParticipantStatusChanged(participantId, status)
            } else if (TextUtils.equals(section, "camera_on")) {
                val parameter = cmd.parameters as Boolean
                setParticipantCameraOn(participantId, parameter)
                listener.onParticipantCameraOnOffChanged(participantId, parameter)
            } else if (TextUtils.equals(section, "supported_schemas")) {
                val parameters = cmd.parameters as Array<Any>

                setParticipantSupportedSchemas(participantId, parameters)
            } else {
                return -1
            }
        } else if (operation === StateOperation.ADD) {
            // ADD expects the parameters to be a map keyed by participant id, and only the entry
            // for the path's id is parsed. The !! throws when that entry is missing or cannot be
            // parsed.
            val participantObject = (cmd.parameters as HashMap<String?, Any>)[participantId]
            val participant = GssSessionStateFactory.getInstance()
                .getStateParticipantFromMap(participantObject as HashMap<String, Any?>)!!
            addStateParticipant(participant)
            listener.onParticipantAdded(participant)
        } else if (operation === StateOperation.DELETE) {
            // DELETE takes the id to remove from the parameters, not from the path, and the
            // listener gets null when nothing was removed.
            val participantToDelete = removeStateParticipant(cmd.parameters as String)
            listener.onParticipantDeleted(participantToDelete)
        } else {
            Timber.w("Unsupported operation ${cmd.stateOperation}")
            return -1
        }
        return 0
    }

    override val sessionTelestrationMode: SessionTelestrationMode
        get() = SessionTelestrationMode.TWO_D

    /**
     * Each element must be an Int, or the cast throws. The participant's list is replaced, not
     * merged, so [1, 2] followed by [2] leaves [2].
     */
    private fun setParticipantSupportedSchemas(participantId: String,
                                               parameters: Array<Any>) {
        val participantSchemas = ArrayList<Int>(parameters.size)
        for (obj in parameters) {
            participantSchemas.add(obj as Int)
        }
        val participant = stateParticipants[participantId]
        participant?.apply { supportedSchemas = participantSchemas }
    }

    /**
     * A fixed value that is the same for every participant; updates are not built for it either.
     */
    override val callQuality: HLCallQuality
        get() = HLCallQuality(2, "")

    override fun buildUpdateCallQualityCommand(participantId: String, callQuality: Int): GssStateCommand? {
        return null
    }

    /**
     * Photo mode is always off in this schema, so the photo state getters below return fixed
     * values.
     */
    override val usePhotoState: Int
        get() = 0

    override val photoMode: PhotoMode
        get() = PhotoMode.PHOTO_MODE_OFF

    override val inPhotoMode: Boolean
        get() = false

    /**
     * Always empty, so no feature is reported as disabled here.
     */
    override val disabledFeatures: List<Feature>
        get() {
        return emptyList()
    }
}
