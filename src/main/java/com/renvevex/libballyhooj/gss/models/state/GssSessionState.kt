/*
 * Declares the session's shared state: values read from it, a few settable ones, builders that
 * turn a requested change into a GssStateCommand, and applyGssStateCommand, which takes an
 * incoming MetaDataStateCommand with a GssStateChangedListeners and returns an Int. Many read-only
 * values, such as zoomingValue, photoMode and usePhotoState, are changed only by building a
 * command for them. All builders except buildUpdateRoleCommand and
 * buildClearAllTelestrationCommand are declared to return a nullable command, so callers must
 * handle null from them. Builders that take a participantId target that one participant.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.util.SparseArray
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.PhotoLockType
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration
import com.renvevex.libballyhooj.gss.models.ZoomingCapable

interface GssSessionState {
    /**
     * Adds one participant; the whole map can also be replaced through the settable
     * stateParticipants.
     */
    fun addStateParticipant(newStateParticipant: StateParticipant)
    //  _region_ isParticipantCameraOn
    fun isParticipantCameraOn(participantId: String): Boolean
    //  _endregion_ isParticipantCameraOn
    //  _region_ getLocalRoleType
    fun getLocalRoleType(participantId: String): RoleType
    //  _endregion_ getLocalRoleType
    //  _region_ Values
    val version: Int
    /**
     * Only the observer id is declared non-null. The receiver and helper ids may be absent.
     */
    val observerId: String
    val receiverId: String?
    val helperId: String?
    /**
     * May be null rather than empty, so check it before iterating.
     */
    val photoLocks: Map<String, PhotoLockType>?
    var stateParticipants: Map<String, StateParticipant>
    /**
     * Accepts a map of any StateParticipant subtype, while getStateParticipants returns
     * Map<String, StateParticipant>.
     */
    var usePhotoResourceId: String
    /**
     * usePhotoResourceId and usePhotoInitiator are settable, while usePhotoState is read-only and
     * changed through buildUpdateUsePhotoCommand.
     */
    var usePhotoInitiator: String?
    val usePhotoState: Int
    val maxParticipantAllowed: Int
    /**
     * May be null, so check it before reading the drawing maps.
     */
    val telestration: Telestration
    val sessionTelestrationMode: SessionTelestrationMode
    /**
     * Both lists are declared non-null, so no features reads as an empty list, not null.
     */
    val features: List<Feature>
    val disabledFeatures: List<Feature>
    /**
     * Nullable, so an unset share mode reads as null rather than a default.
     */
    val shareMode: ShareMode?
    var lastSharedVideo: LastSharedVideo
    val docSharingUuid: String?
    val docSharingTotalPages: Int
    val docSharingCurrentPage: Int
    /**
     * May be null, as may the participant page map below.
     */
    val docSharingPages: SparseArray<String>?
    val docSharingParticipantPageShowing: Map<String, Int>?
    val photoMode: PhotoMode
    /**
     * Read-only next to photoMode; a mode change is requested through buildUpdatePhotoModeCommand.
     */
    val inPhotoMode: Boolean
    val photoLockRequired: Boolean
    /**
     * May be null, so check it before reading elements.
     */
    val photoTransformationMatrix: FloatArray?
    var sessionArTrackingStatus: SessionArTrackingStatus?
    val docSharingMode: DocSharingMode
    /**
     * Read-only; a new value goes out through buildUpdateZoomingValueCommand.
     */
    val zoomingValue: Float
    val docSharingPresenterParticipantId: String?
    val frozen: Boolean
    val callCenterModeEnabled: Boolean
    val penOnly: Boolean
    val microphoneEnabled: Boolean
    val flashlightOn: Boolean
    val telestrationOnFieldEnabled: Boolean
    val screenSharingEnabled: Boolean
    val docSharingEnabled: Boolean
    val threePartyCallEnabled: Boolean
    val recordingEnabled: Boolean
    val liveCaptionsEnabled: Boolean
    val panZoomOnPhotoEnabled: Boolean
    val giveHelpOnPhotoEnabled: Boolean
    val messagingEnabled: Boolean
    val callLanguage: String
    val screenSharing: ScreenSharing
    val callQuality: HLCallQuality
    val taskFieldType: TaskFieldType
    /**
     * The other user and the current user get separate checks, each given the connected device's
     * version as a String.
     */
    fun shouldShowOtherUserNeedsUpgradeMessage(connectedDeviceVersion: String): Boolean
    fun shouldShowCurrentUserNeedsUpgradeMessage(connectedDeviceVersion: String): Boolean
    //  _endregion_ Values
    //      _region_ StateCommands
    fun buildUpdatePhotoTransformMatrixCommand(photoTransformationMatrix: FloatArray): GssStateCommand?
    fun buildUpdateSessionArTrackingStatusCommand(status: SessionArTrackingStatus): GssStateCommand?
    fun buildUpdateZoomingValueCommand(value: Float): GssStateCommand?
    fun buildUpdateUsePhotoCommand(usePhotoState: Int): GssStateCommand?
    fun buildUpdateVideoEstablishedTimeCommand(participantId: String, status: Int): GssStateCommand?
    fun buildUpdateCallQualityCommand(participantId: String, quality: Int): GssStateCommand?
    fun buildUpdateVideoEffectCommand(participantId: String, videoEffect: Int): GssStateCommand?
    fun buildUpdateViewWindowCommand(participantId: String, viewWindowSideLength: Float, viewWindowBorderLength: Float): GssStateCommand?
    fun buildUpdatePenOnlyCommand(penOnly: Boolean): GssStateCommand?
    fun buildUpdateFlashlightAvailableCommand(participantId: String, available: Boolean): GssStateCommand?
    /**
     * Declared non-null, so a role change always produces a command.
     */
    fun buildUpdateRoleCommand(type: RoleType, participantId: String, resourceId: String): GssStateCommand
    /**
     * Takes a participant id, unlike the single session-wide flashlightOn value above.
     */
    fun buildUpdateFlashlightOnCommand(participantId: String, flashOn: Boolean): GssStateCommand?
    fun buildUpdateCameraStatusCommand(participantId: String, cameraOn: Boolean): GssStateCommand?
    fun buildUpdateMicOnCommand(participantId: String, micOn: Boolean): GssStateCommand?
    fun buildUpdateResourceStateCommand(resourceId: String, state: Int): GssStateCommand?
    fun buildUpdateFreezeCommand(frozen: Boolean): GssStateCommand?
    fun buildUpdatePhotoArMetaDataCommand(arMetaData: PhotoArMetaData): GssStateCommand?
    fun buildUpdateMirrorXCommand(participantId: String, rotate: Boolean): GssStateCommand?
    fun buildUpdateMirrorYCommand(participantId: String, rotate: Boolean): GssStateCommand?
    fun buildUpdatePhotoModeCommand(photoMode: PhotoMode): GssStateCommand?
    fun buildUpdatePhotoUriCommand(photoUri: String): GssStateCommand?
    fun buildUpdateZoomCapableCommand(participantId: String, capable: ZoomingCapable): GssStateCommand?
    fun buildUpdateArCapableCommand(participantId: String, arCapable: Boolean): GssStateCommand?
    fun buildUpdateCallProfileCommand(participantId: String, callProfile: Int): GssStateCommand?
    fun buildUpdateCaptionsEnabledCommand(participantId: String, enabled: Boolean): GssStateCommand?
    fun buildUpdateCameraTypeCommand(participantId: String, type: String): GssStateCommand?
    /**
     * Declared non-null and takes no arguments, so it always yields a command.
     */
    fun buildClearAllTelestrationCommand(): GssStateCommand
    /**
     * Both arguments are declared non-null, yet the result may still be null.
     */
    fun buildUpdateOpenTokStreamIdCommand(participantId: String, openTokStreamId: String): GssStateCommand?
    fun buildUpdateCoopRolesCommand(participantId: String, roles: String): GssStateCommand?
    //  _endregion_ StateCommands
    //  _region_ MetaData command processing
    fun applyGssStateCommand(gssStateChangedListeners: GssStateChangedListeners, command: MetaDataStateCommand): Int
}
