/*
 * Default Role implementation that forwards most fields to an optional Params object and answers
 * the rest with fixed values. While params is null, reads fall back to false, 0, "" or
 * PHOTO_MODE_OFF, and writes are dropped. The role mode is fixed from the name at construction,
 * and mapping participants to roles depends on it: one-way modes give every participant the same
 * type, while cooperation matches against the helper and receiver ids.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.text.TextUtils
import com.renvevex.libballyhooj.gss.models.ARChannel
import com.renvevex.libballyhooj.gss.models.PhotoLockType
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode

/**
 * The session's role as the state names it ("role/name"), with its params. The name decides the
 * mode: "face_to_face" and "rear_camera_preview" are one-way modes without params, any other name
 * is a cooperation between a helper and a receiver. Each schema subclass installs its own params
 * and overrides what its version carries; here every field reads from params when there are any.
 */
abstract class RoleBase(val name: String) : Role {

    enum class RoleMode {
        COOPERATION,
        FACE_TO_FACE,
        REAR_CAMERA_PREVIEW
    }

    /**
     * Null until a subclass sets it; every params?. access below turns into a default read or an
     * ignored write while it is null.
     */
    protected var params: Params? = null

    /**
     * Evaluated once when the object is built, since name is a val: a name equal to
     * RoleType.FACE_TO_FACE.roleType gives FACE_TO_FACE, and a name matching neither one-way type
     * gives COOPERATION.
     */
    override val roleMode: RoleMode = when (name) {
        RoleType.FACE_TO_FACE.roleType -> RoleMode.FACE_TO_FACE
        RoleType.SOURCE_PREVIEW.roleType -> RoleMode.REAR_CAMERA_PREVIEW
        else -> RoleMode.COOPERATION
    }

    override fun getRoleTypeFromParticipantId(participantId: String): RoleType {
        return when (roleMode) {
            RoleMode.FACE_TO_FACE -> RoleType.FACE_TO_FACE
            RoleMode.REAR_CAMERA_PREVIEW -> RoleType.SOURCE_PREVIEW
            else -> when {
                // Helper is tested before receiver, so an id equal to both maps to HELPER; with no
                // params both tests fail for a non-null id and the result is OBSERVER, as for any
                // id matching neither.
                TextUtils.equals(participantId, params?.helperId) -> RoleType.HELPER
                TextUtils.equals(participantId, params?.receiverId) -> RoleType.RECEIVER
                else -> RoleType.OBSERVER
            }
        }
    }

    override var penOnly: Boolean
        get() = params?.penOnly ?: false
        set(value) {
            params?.penOnly = value
        }

    override val observerId: String
        get() = params?.observerId ?: ""

    override val sessionArChannel: ARChannel
        get() = params?.sessionArChannel ?: ARChannel.NONE

    /**
     * The getter turns a null Params.helperId into "", so callers cannot tell an unset helper from
     * an empty id.
     */
    override var helperId: String
        get() = params?.helperId ?: ""
        set(value) {
            params?.helperId = value
        }

    override val receiverId: String?
        get() = params?.receiverId

    override var photoTransformationMatrix: FloatArray?
        get() = params?.photoTransformMatrix
        set(value) {
            params?.photoTransformMatrix = value
        }

    /**
     * Fixed base values with setters that drop the input: flashlight off here, zoom 1.0f, no AR
     * metadata, share mode or tracking status, and TWO_D telestration below, until a subclass
     * overrides them.
     */
    override var flashlightOn: Boolean
        get() = false
        set(value) {}

    override var zoomingValue: Float
        get() = 1.0f
        set(value) {}

    override var frozen: Boolean
        get() = params?.frozen ?: false
        set(value) {
            params?.frozen = value
        }

    override var usePhotoState: Int
        get() = params?.usePhotoState ?: 0
        set(value) {
            params?.usePhotoState = value
        }

    override var usePhotoResourceId: String
        get() = params?.usePhotoResourceId ?: ""
        set(value) {
            params?.usePhotoResourceId = value
        }

    override var usePhotoInitiator: String?
        get() = params?.usePhotoInitiator
        set(value) {
            params?.usePhotoInitiator = value
        }

    override var usePhotoMode: PhotoMode
        get() = params?.usePhotoMode ?: PhotoMode.PHOTO_MODE_OFF
        set(value) {
            params?.usePhotoMode = value
        }

    override var photoArMetaData: PhotoArMetaData?
        get() = null
        set(value) {}

    override val photoLocks: Map<String, PhotoLockType>?
        get() = params?.photoLocks

    override fun addPhotoLock(participantId: String, photoLockType: PhotoLockType) {
        params?.addPhotoLock(participantId, photoLockType)
    }

    /**
     * Null when params is absent; otherwise whatever Params.removePhotoLock returns.
     */
    override fun removePhotoLock(participantId: String): PhotoLockType? = params?.removePhotoLock(participantId)

    override var shareMode: ShareMode?
        get() = null
        set(value) {}

    override var sessionArTrackingStatus: SessionArTrackingStatus?
        get() = null
        set(value) {}

    override var sessionTelestrationMode: SessionTelestrationMode
        get() = SessionTelestrationMode.TWO_D
        set(value) {}

    override fun toString(): String = "Role(name=$name, mode=$roleMode)"
}
