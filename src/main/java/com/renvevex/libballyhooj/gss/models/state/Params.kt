package com.renvevex.libballyhooj.gss.models.state

import com.renvevex.libballyhooj.gss.models.ARChannel
import com.renvevex.libballyhooj.gss.models.PhotoLockType
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode

/**
 * Mutable view of the Gss live session state. The observer id is required, while helper and
 * receiver ids may be null.
 */
interface Params {
    /**
     * Returns the observer id as indication for the one mapped to the Gss live session observer role
     * @return Mapped Gss live session observer participant id
     */
    var observerId: String
    /**
     * Returns the helper id as indication for the one mapped to the Gss live session helper role
     * @return Mapped Gss live session helper participant id
     */
    var helperId: String?
    /**
     * Returns the receiver id as indication for the one mapped to the Gss live session receiver role
     * @return Mapped Gss live session receiver participant id
     */
    var receiverId: String?
    /**
     * May be null, so callers must check before reading the matrix.
     */
    var photoTransformMatrix: FloatArray?
    var flashlightOn: Boolean
    var zoomingValue: Float
    var penOnly: Boolean
    var frozen: Boolean
    var usePhotoState: Int
    var usePhotoResourceId: String
    var usePhotoMode: PhotoMode?
    var usePhotoInitiator: String?
    var photoArMetaData: PhotoArMetaData?
    // Photo lock section
    var photoLocks: MutableMap<String, PhotoLockType>?
    /**
     * The lock map itself may be null, so callers must handle both a null map and a missing
     * participant.
     */
    /**
     * Locks are keyed by participant id, so each participant holds one lock type at most.
     */
    fun addPhotoLock(participantId: String, type: PhotoLockType)
    /**
     * The result is nullable, so callers must handle getting nothing back.
     */
    fun removePhotoLock(participantId: String): PhotoLockType?
    // end section
    var sessionArTrackingStatus: SessionArTrackingStatus?
    var shareMode: ShareMode?
    /**
     * Telestration mode and AR channel are non-null, unlike most other session fields here.
     */
    var sessionTelestrationMode: SessionTelestrationMode
    var sessionArChannel: ARChannel
}
