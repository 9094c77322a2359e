/*
 * Extends schema 7 with handling for three role parameters: photo AR metadata, AR tracking status
 * and telestration mode. Incoming commands reach applyGssStateCommand, which offers them to the
 * parent first and only handles them itself if the parent reports a negative result. For a handled
 * UPDATE, the new value is stored on role and then reported to the session listener. The build
 * methods produce outgoing UPDATE commands on the same paths, and the two properties read from
 * role, so incoming and outgoing state share that one object.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.opengl.Matrix
import android.text.TextUtils
import com.renvevex.libballyhooj.gss.models.GssStateCommand
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode
import com.renvevex.libballyhooj.gss.models.StateOperation
import com.renvevex.libballyhooj.gss.models.StateParticipant
import com.renvevex.libballyhooj.gss.models.Telestration
import timber.log.Timber
import java.util.Collections

open class GssSessionStateSchema8 : GssSessionStateSchema7 {
    /**
     * Fixes the schema version at 8 and logs the new state.
     */
    constructor(
        sharing: DocSharing?, stateParticipants: MutableMap<String, StateParticipant>, role: Role,
        telestration: Telestration, features: MutableList<String>, disabledFeatures: MutableList<String>
    ) : super(8, sharing, stateParticipants, role,
        telestration, features, disabledFeatures) {
        Timber.d(this.toString())
    }

    /**
     * Lets subclasses such as schema 9 pass their own version number; unlike the constructor
     * above, it does not log.
     */
    constructor(
        schemaVersion: Int, sharing: DocSharing?,
        stateParticipants: MutableMap<String, StateParticipant>, role: Role, telestration: Telestration,
        features: MutableList<String>, disabledFeatures: MutableList<String>
    )
            : super(
        schemaVersion, sharing, stateParticipants, role, telestration,
        features, disabledFeatures
    )

    /**
     * Returns 0 when this class or a parent handled the command. It returns -1 for an unknown path
     * or for any operation other than UPDATE on a known path.
     */
    override fun applyGssStateCommand(
        listeners: GssStateChangedListeners,
        command: MetaDataStateCommand
    ): Int {
        val sessionStateChangedListener: GssSessionStateChangedListener =
            listeners.sessionStateChangedListener
        // First let the parent deal with the command:
        if (super.applyGssStateCommand(listeners, command) < 0) {
            // We only care about Role param changes here:
            if (TextUtils.equals(command.command.path, "role/params/photo_ar_meta_data")) {
                if (command.command.stateOperation === StateOperation.UPDATE) {
                    // The parameters must be a Map; any other type throws ClassCastException here.
                    val photoArMetaData: PhotoArMetaData =
                        PhotoArMetaData(command.command.parameters as Map<String, Any>)
                    // Role is updated before the listener runs, so a listener that reads state
                    // back sees the new value.
                    role.photoArMetaData = photoArMetaData
                    sessionStateChangedListener.onPhotoArMetaDataChanged(
                        command.participantFrom, photoArMetaData
                    )
                } else {
                    // Only UPDATEs are handled
                    return -1
                }
            } else if (TextUtils.equals(
                    command.command.path,
                    "role/params/session_ar_tracking_status"
                )
            ) {
                if (command.command.stateOperation === StateOperation.UPDATE) {
                    // The parameters must be an Int. The mapped status is nullable, and it is
                    // stored and passed on as is.
                    val sessionArTrackingStatus: SessionArTrackingStatus? =
                        SessionArTrackingStatus.fromInt(command.command.parameters as Int)
                    role.sessionArTrackingStatus = sessionArTrackingStatus
                    sessionStateChangedListener.onSessionArTrackingStatusChanged(
                        command.participantFrom, sessionArTrackingStatus
                    )
                } else {
                    // Only UPDATEs are handled
                    return -1
                }
            } else if (TextUtils.equals(
                    command.command.path,
                    "role/params/session_telestration_mode"
                )
            ) {
                if (command.command.stateOperation === StateOperation.UPDATE) {
                    val sessionTelestrationMode: SessionTelestrationMode? =
                        SessionTelestrationMode.fromInt(command.command.parameters as Int)
                    // Unlike the tracking status, role holds a non-null mode, so this needs
                    // fromInt to recognise the value; a null result throws before the listener is
                    // told.
                    role.sessionTelestrationMode = sessionTelestrationMode!!
                    sessionStateChangedListener.onSessionTelestrationModeChanged(
                        command.participantFrom, sessionTelestrationMode
                    )
                } else {
                    // Only UPDATEs are handled
                    return -1
                }
            } else {
                // Neither the parent nor this class knows the path.
                return -1
            }
        }
        // Also reached when the parent handled the command, so any non-negative parent result
        // becomes 0.
        return 0
    }

    /**
     * Always sends exactly 16 floats per matrix. For example, a 12-element pose array is replaced
     * by the identity, while a 20-element array is cut to its first 16 entries.
     */
    override fun buildUpdatePhotoArMetaDataCommand(metaData: PhotoArMetaData): GssStateCommand? {
        val projectionMatrix: FloatArray
        val poseMatrix: FloatArray
        val projectionMatrixFlat: MutableList<Float>
        val poseMatrixFlat: MutableList<Float>
        val photoArMetaDataParams: MutableMap<String, Any> = HashMap()
        // Fall back to identity matrices if they are missing or too short:
        if (metaData.projectionMatrix == null || metaData.projectionMatrix.size < 16) {
            // setIdentityM fills the array as an identity matrix in the column-major layout used
            // by android.opengl.Matrix.
            projectionMatrix = FloatArray(16)
            Matrix.setIdentityM(projectionMatrix!!, 0)
        } else {
            projectionMatrix = metaData.projectionMatrix
        }
        if (metaData.poseMatrix == null || metaData.poseMatrix.size < 16) {
            poseMatrix = FloatArray(16)
            Matrix.setIdentityM(poseMatrix!!, 0)
        } else {
            poseMatrix = metaData.poseMatrix
        }

        // Copy the float matrix to a float list data type:
        projectionMatrixFlat = ArrayList(16)
        poseMatrixFlat = ArrayList(16)
        // Only indices 0 to 15 are read, which every array chosen above is guaranteed to have.
        for (i in 0..15) {
            projectionMatrixFlat.add(projectionMatrix!![i])
            poseMatrixFlat.add(poseMatrix!![i])
        }
        photoArMetaDataParams["projection_matrix"] = projectionMatrixFlat
        photoArMetaDataParams["pose_matrix"] = poseMatrixFlat
        photoArMetaDataParams["mirror_x"] = metaData.isMirrorX
        photoArMetaDataParams["mirror_y"] = metaData.isMirrorY

        // The single parameter is a read-only view of the map, so the map cannot be changed after
        // the command is built.
        return GssStateCommand(
            "role/params/photo_ar_meta_data", StateOperation.UPDATE,
            arrayOf<Any>(Collections.unmodifiableMap(photoArMetaDataParams))
        )
    }

    override fun buildUpdateSessionArTrackingStatusCommand(
        status: SessionArTrackingStatus
    ): GssStateCommand? {
        // Sends the status's own sessionArTrackingStatus value inside a one-element list.
        return GssStateCommand(
            "role/params/session_ar_tracking_status",
            StateOperation.UPDATE,
            listOf(status.sessionArTrackingStatus)
        )
    }

    /**
     * Reads and writes go straight to role, the same field that applyGssStateCommand updates.
     */
    override var sessionArTrackingStatus: SessionArTrackingStatus?
        get() = role.sessionArTrackingStatus
        set(sessionArTrackingStatus) {
            role.sessionArTrackingStatus = sessionArTrackingStatus
        }
    /**
     * It has no setter here, so this class changes the mode only through a
     * session_telestration_mode command.
     */
    override val sessionTelestrationMode: SessionTelestrationMode
        get() = role.sessionTelestrationMode
}
