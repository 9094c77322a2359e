package com.renvevex.libballyhooj.gss.models.state

import com.renvevex.libballyhooj.gss.models.ARChannel
import com.renvevex.libballyhooj.gss.models.PhotoLockType
import com.renvevex.libballyhooj.gss.models.RoleType
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode

/**
 * Role-centred view of the session. Unlike Params, the helper id and photo mode are non-null here,
 * and locks cannot be replaced as a whole map.
 */
interface Role {
    /**
     * Must return a role type for any participant id, never null.
     */
    fun getRoleTypeFromParticipantId(participantId: String): RoleType
    var penOnly: Boolean
    /**
     * Returns the role mode for the given session, indicating if the session has a duplicate roles in two directions
     * or in one direction.
     * @return Role Mode for the given Gss session
     */
    val roleMode: RoleBase.RoleMode
    /**
     * Returns the participant id as indication for the one mapped to the Gss live session observer role
     * @return Mapped Gss live session observer participant id
     */
    val observerId: String
    /**
     * Returns the participant id as indication for the one mapped to the Gss live session helper role
     * @return Mapped Gss live session helper participant id
     */
    var helperId: String
    /**
     * Returns the participant id as indication for the one mapped to the Gss live session receiver role
     * @return Mapped Gss live session receiver participant id
     */
    val receiverId: String?
    /**
     * Called getPhotoTransformationMatrix here but getPhotoTransformMatrix in Params. It may be
     * null.
     */
    var photoTransformationMatrix: FloatArray?
    var flashlightOn: Boolean
    var zoomingValue: Float
    var frozen: Boolean
    var usePhotoState: Int
    var usePhotoResourceId: String
    var usePhotoInitiator: String?
    var usePhotoMode: PhotoMode
    var photoArMetaData: PhotoArMetaData?
    // Photo lock section
    val photoLocks: Map<String, PhotoLockType>?
    /**
     * Locks are keyed by participant id. getPhotoLocks may return null, so check it before any
     * lookup.
     */
    fun addPhotoLock(participantId: String, type: PhotoLockType)
    /**
     * The result is nullable, so callers must handle getting nothing back.
     */
    fun removePhotoLock(participantId: String): PhotoLockType?
    // end section
    var shareMode: ShareMode?
    var sessionArTrackingStatus: SessionArTrackingStatus?
    var sessionTelestrationMode: SessionTelestrationMode
    val sessionArChannel: ARChannel
}
