/*
 * Schema-version-4 session state that adds photo mode, photo locks, a shared photo transform
 * matrix and per-participant view windows on top of GssSessionStateSchema3. The build methods turn
 * local changes into outgoing GssStateCommand objects. Incoming commands pass through
 * applyGssStateCommand, which first handles a whole-role replacement, then lets the parent try the
 * command, and tries the photo paths only when the parent returns a negative result. View-window
 * updates arrive through handleParticipantStateChange. Each applied change updates the shared role
 * or stateParticipants and then notifies the session listener.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.text.TextUtils
import com.renvevex.libballyhooj.Strings
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.PhotoLockType
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration
import com.renvevex.libballyhooj.utils.Utils
import timber.log.Timber

open class GssSessionStateSchema4 : GssSessionStateSchema3 {
    constructor(
        stateParticipants: MutableMap<String, StateParticipant>,
        role: Role,
        telestration: Telestration,
        features: MutableList<String>,
        disabledFeatures: MutableList<String>
    ) : super(
        4,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures
    )

    constructor(
        version: Int,
        stateParticipants: MutableMap<String, StateParticipant>,
        role: Role,
        telestration: Telestration,
        features: MutableList<String>,
        disabledFeatures: MutableList<String>
    ) : super(
        version,
        stateParticipants,
        role,
        telestration,
        features,
        disabledFeatures
    )

    /**
     * The path lies under role/params/photo_resource, so a peer whose parent schema leaves it
     * unhandled routes it to handlePhotoModeStateChange.
     */
    override fun buildUpdateUsePhotoCommand(usePhoto: Int): GssStateCommand {
        return GssStateCommand("role/params/photo_resource/use_photo",
            StateOperation.UPDATE, listOf(usePhoto))
    }

    override fun applyGssStateCommand(listeners: GssStateChangedListeners,
                                      command: MetaDataStateCommand): Int {
        // -1 means unhandled. It becomes 0 once any branch recognises the path, even for a
        // photo-lock operation that is unsupported or a matrix whose parameters are null.
        var result = -1

        if (TextUtils.equals(command.command.path, "role")) {
            // Old values are captured before the role is replaced so listeners can compare them.
            // onRoleModeChanged receives true when the mode stayed the same, not when it changed.
            val previousUsePhotoState = usePhotoState
            val oldPhotoMode = photoMode
            val oldRoleMode = role.roleMode
            role = GssSessionStateDeserializer.parseRole(version, command.command.parameters as Map<String, Any?>)
            if (previousUsePhotoState != usePhotoState)
                listeners.sessionStateChangedListener.onUsePhotoStateChanged(oldPhotoMode)
            listeners.sessionStateChangedListener.onRoleModeChanged(oldRoleMode == role.roleMode)
            result = 0
        }

        // The parent is consulted even after a role replacement above. This schema's photo paths
        // are tried only when the parent reports the command as unhandled with a negative value.
        if (super.applyGssStateCommand(listeners, command) < 0) {
            val path = command.command.path!!
            // The lock holder is always the sending participant. An unknown lock name is dropped
            // without notification, and DELETE removes whatever lock the sender holds regardless
            // of the path suffix.
            if (path.matches("role/params/photo_locks/.*".toRegex())) {
                when (command.command.stateOperation) {
                    StateOperation.CREATE -> {
                        //Parameter is the name of the photo lock
                        val photoLockType = PhotoLockType.fromLockName(command.command.parameters as String)
                        if (photoLockType != null) {
                            role.addPhotoLock(command.participantFrom, photoLockType)
                            listeners.sessionStateChangedListener.onPhotoLockAcquired(command.participantFrom, photoLockType)
                        }
                    }
                    StateOperation.DELETE -> {
                        role.removePhotoLock(command.participantFrom)
                    }
                    else -> Timber.w("Unsupported photo lock operation: ${command.command.stateOperation}")
                }
                result = 0
            } else if (path.contains("role/params/photo_resource")) {
                Timber.d("applyGssStateCommand: %s", command.command.parameters)
                handlePhotoModeStateChange(listeners.sessionStateChangedListener, command.command)
                result = 0
            } else if (TextUtils.equals(command.command.path, "role/params/photo_transform_matrix")) {
                @Suppress("UNCHECKED_CAST")
                val floatArray = command.command.parameters as Array<Any>?
                if (floatArray != null) {
                    // Utils converts the elements to floats, matching the boxed array that
                    // buildUpdatePhotoTransformMatrixCommand sends. Null parameters leave the
                    // stored matrix untouched.
                    val matrix = Utils.getFloatArrayFromObjectArray(floatArray)
                    role.photoTransformationMatrix = matrix
                    listeners.sessionStateChangedListener.onPhotoTransformMatrixChanged(command.participantFrom, matrix)
                }
                result = 0
            }
        } else
            result = 0

        return result
    }

    /**
     * Applies each recognised key to the role and ignores any others. use_mode is an index into
     * PhotoMode.values(), the ordinal that buildUpdatePhotoModeCommand sends, so 1 selects the
     * second declared mode. A null photo_uri is stored as an empty string. Only a real change of
     * use_photo fires onUsePhotoStateChanged, once after the loop, with the photo mode read before
     * any key was applied.
     */
    fun handlePhotoModeStateChange(listener: GssSessionStateChangedListener, command: GssStateCommand) {
        @Suppress("UNCHECKED_CAST")
        val params = command.parameters as Map<String, Any>
        val prePhotoMode = photoMode
        var userPhotoStateChanged = false
        for (key in params.keys) {
            when (key) {
                "use_photo" -> {
                    val usePhoto = params[key] as Int
                    if (role.usePhotoState != usePhoto) {
                        role.usePhotoState = usePhoto
                        userPhotoStateChanged = true
                    }
                }
                "photo_uri" -> role.usePhotoResourceId = params[key] as String? ?: ""
                "use_photo_initiator" -> role.usePhotoInitiator = params[key] as String?
                "use_mode" -> role.usePhotoMode = PhotoMode.values()[params[key] as Int]
            }
        }
        if (userPhotoStateChanged)
            listener.onUsePhotoStateChanged(prePhotoMode)
    }

    override val panZoomOnPhotoEnabled: Boolean
        get() {
        return features.contains(Feature.PAN_ZOOM_ON_PHOTO)
    }

    override val penOnly: Boolean
        get() {
        return false
    }

    override fun buildUpdatePhotoModeCommand(mode: PhotoMode): GssStateCommand? {
        return GssStateCommand("role/params/photo_resource/use_mode",
            StateOperation.UPDATE, listOf(mode.ordinal))
    }

    /**
     * x and y travel as one two-element array under participants/<id>/view_window, the shape
     * handleParticipantStateChange expects on the receiving side.
     */
    override fun buildUpdateViewWindowCommand(participantId: String, x: Float, y: Float): GssStateCommand? {
        return GssStateCommand(Strings.concat("participants/", participantId, "/view_window"),
            StateOperation.UPDATE, listOf(arrayOf(x, y)))
    }

    /**
     * Schema 4 has no freeze state, so callers get null instead of a command, as they also do for
     * pen-only mode below.
     */
    override fun buildUpdateFreezeCommand(freeze: Boolean): GssStateCommand? {
        return null
    }

    override fun buildUpdatePenOnlyCommand(penOnlyMode: Boolean): GssStateCommand? {
        return null
    }

    override fun buildUpdatePhotoUriCommand(resourceId: String): GssStateCommand? {
        return GssStateCommand("role/params/photo_resource/photo_uri",
            StateOperation.UPDATE, listOf(ParamsBase.getResourceUriFromResourceId(resourceId)))
    }

    /**
     * A lock is needed only when pan-and-zoom on photos is a negotiated feature and the session is
     * currently in photo mode.
     */
    override val photoLockRequired: Boolean
        get() {
        return if (features.contains(Feature.PAN_ZOOM_ON_PHOTO)) inPhotoMode else false
    }

    override val photoLocks: Map<String, PhotoLockType>?
        get() {
        return role.photoLocks
    }

    /**
     * Null params yields a two-element zero window. Otherwise the window has one entry per param
     * and each must be a Number, so [0.5, 1] becomes [0.5f, 1.0f] and a non-number throws a
     * ClassCastException. An unknown participant is only logged, and no listener is called.
     */
    fun updateParticipantViewWindow(participantId: String, params: Array<out Any?>?, listener: GssSessionStateChangedListener) {
        val viewWindow = params?.let { FloatArray(it.size) } ?: FloatArray(2) { 0f }
        params?.let {
            for (index in params.indices)
                viewWindow[index] = (params[index] as Number).toFloat()
        }
        val stateParticipant = stateParticipants.get(participantId)
        if (stateParticipant != null) {
            stateParticipant.viewWindow = viewWindow
            listener.onParticipantViewWindowChanged(participantId, stateParticipant.viewWindow)
        } else
            Timber.e(Strings.concat("updateStateParticipantViewWindow Participant ", participantId, " is null"))
    }

    override val photoTransformationMatrix: FloatArray?
        get() {
        return role.photoTransformationMatrix
    }

    override fun buildUpdatePhotoTransformMatrixCommand(matrix: FloatArray): GssStateCommand? {
        return GssStateCommand("role/params/photo_transform_matrix", StateOperation.UPDATE,
            listOf(matrix.toTypedArray()))
    }

    /**
     * Intercepts only UPDATE commands whose third segment is view_window, taking the second
     * segment as the participant id. Everything else, including short paths, falls through to the
     * parent, and the parent's value is returned as it is.
     */
    override fun handleParticipantStateChange(
        listeners: GssStateChangedListeners,
        brokenPath: Array<String>,
        command: GssStateCommand
    ): Int {

        var indexWatermark = -1

        if (brokenPath.size > 1) {
            val participantId = brokenPath[1]
            if (command.stateOperation == StateOperation.UPDATE) {
                when {
                    brokenPath.size > 2 && TextUtils.equals(brokenPath[2], "view_window") -> {
                        @Suppress("UNCHECKED_CAST")
                        updateParticipantViewWindow(participantId, command.parameters as Array<Any>, listeners.sessionStateChangedListener)
                        indexWatermark = 0
                    }
                    else -> indexWatermark = super.handleParticipantStateChange(listeners, brokenPath, command)
                }
            } else
                indexWatermark = super.handleParticipantStateChange(listeners, brokenPath, command)
        } else
            indexWatermark = super.handleParticipantStateChange(listeners, brokenPath, command)

        return indexWatermark
    }
}
