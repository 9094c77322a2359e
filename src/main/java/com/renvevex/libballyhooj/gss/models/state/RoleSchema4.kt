/*
 * Builds a ParamsSchema4 payload in cooperation sessions. usePhotoMode is stored in params instead
 * of being derived from usePhotoState, and frozen becomes read-only. The photo transform matrix
 * and per-participant photo locks are delegated to params; every delegate is a no-op, or returns
 * an empty or null value, when params is null.
 */
package com.renvevex.libballyhooj.gss.models.state

import com.renvevex.libballyhooj.gss.models.PhotoLockType
import timber.log.Timber

open class RoleSchema4: RoleSchema3 {

    constructor(name: String): super(name)
    constructor(name: String, params: Map<String, Any>): super(name) {
        if (roleMode == RoleMode.COOPERATION) {
            this.params = ParamsSchema4(params)
        }
    }

    override var frozen: Boolean
        get() = super.frozen
        set(value) {
            // Writes are dropped with a warning, so frozen keeps the superclass value.
            Timber.w("RoleSchema3 doesn't support updating frozen $value")
        }

    override var usePhotoMode: PhotoMode
        get() {
            // This replaces RoleSchema2's derivation from usePhotoState, so usePhotoMode and
            // usePhotoState are now separate params fields that can disagree.
            return if (roleMode == RoleMode.COOPERATION) {
                params?.usePhotoMode ?: PhotoMode.PHOTO_MODE_OFF
            } else PhotoMode.PHOTO_MODE_OFF
        }
        set(value) {
            params?.usePhotoMode = value
        }

    /**
     * The getter returns an empty array, never null, both when params is missing and when params
     * holds null.
     */
    override var photoTransformationMatrix: FloatArray?
        get() = params?.photoTransformMatrix ?: floatArrayOf()
        set(value) {
            params?.photoTransformMatrix = value
        }

    override val photoLocks: Map<String, PhotoLockType>
        get() = params?.photoLocks ?: emptyMap()

    override fun addPhotoLock(participantId: String, photoLockType: PhotoLockType) {
        params?.addPhotoLock(participantId, photoLockType)
    }

    /**
     * Returns whatever params reports as removed, or null when params is null.
     */
    override fun removePhotoLock(participantId: String): PhotoLockType? {
        return params?.removePhotoLock(participantId)
    }
}
