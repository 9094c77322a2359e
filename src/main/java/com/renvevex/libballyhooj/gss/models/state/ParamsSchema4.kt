/*
 * Builds photo-sharing parameters from a decoded map and keeps the photo fields consistent
 * afterwards. The setters replace null input: a null mode becomes off, a null matrix becomes a 4x4
 * identity and a null lock map becomes an empty concurrent map. Setting photo state 0 or mode off
 * empties the per-participant locks that addPhotoLock and removePhotoLock edit. Frozen is read
 * from the photo mode.
 */
package com.renvevex.libballyhooj.gss.models.state

import android.opengl.Matrix
import com.renvevex.libballyhooj.gss.models.PhotoLockType
import java8.util.Maps
import java.util.concurrent.ConcurrentHashMap

open class ParamsSchema4(params: Map<String, Any>) : ParamsSchema3() {
    override var usePhotoMode: PhotoMode? = PhotoMode.PHOTO_MODE_OFF
        set(usePhotoMode) {
        field = usePhotoMode ?: PhotoMode.PHOTO_MODE_OFF
        if (usePhotoMode == PhotoMode.PHOTO_MODE_OFF) {
            photoLocks?.clear()
        }
    }
    override var photoTransformMatrix: FloatArray? = null
        set(photoTransformMatrix) {
        var transform = photoTransformMatrix
        if (transform == null) {
            transform = FloatArray(16)
            Matrix.setIdentityM(transform, 0)
        }
        // Stores a copy, so later changes to the caller's array, or to the one built in init, do
        // not alter the stored matrix.
        field = transform.clone()
    }

    init {
        @Suppress("UNCHECKED_CAST")
        this@ParamsSchema4.apply {
            helperId = if (params.containsKey("helper")) params["helper"] as String? else ""
            receiverId = if (params.containsKey("receiver")) params["receiver"] as String? else ""
            // photo_resource and its use_photo and use_mode entries are required; a missing or
            // null value fails the non-null cast and the constructor throws.
            val photoResource = params["photo_resource"] as Map<String, Any>
            // State and mode are set before photoLocks, so their setters clear the earlier map,
            // and locks parsed below survive even when use_photo is 0 or use_mode selects off.
            usePhotoState = photoResource["use_photo"] as Int
            usePhotoInitiator = photoResource["use_photo_initiator"] as String?
            if (photoResource.containsKey("photo_uri")) {
                usePhotoResourceId = photoResource["photo_uri"] as String? ?: ""
            }
            // use_mode is an enum ordinal: 0 picks the first PhotoMode constant, and a value
            // outside the constant range throws.
            usePhotoMode = PhotoMode.values()[photoResource["use_mode"] as Int]
            if (params.containsKey("photo_locks")) {
                // A present but null photo_locks value yields an empty map, as an absent key does;
                // each lock value is turned to text and mapped through PhotoLockType.fromLockName.
                photoLocks = params["photo_locks"]?.let { photoLocks -> photoLocks as Map<String, Any>
                    if (photoLocks.isEmpty()) {
                        ConcurrentHashMap<String, PhotoLockType>(0)
                    } else {
                        val retMap = ConcurrentHashMap<String, PhotoLockType>(photoLocks.size)
                        Maps.forEach(photoLocks) { k, v ->
                            retMap.put(k, PhotoLockType.fromLockName(v.toString()))
                        }
                        retMap
                    }
                } ?: ConcurrentHashMap<String, PhotoLockType>(0)
            } else {
                photoLocks = ConcurrentHashMap(0)
            }
            if (params.containsKey("photo_transform_matrix")) {
                val values = params["photo_transform_matrix"] as Array<Any?>?
                if (values != null) {
                    val matrix = FloatArray(values.size)
                    for (i in values.indices) {
                        // Any Number is accepted, e.g. Integer 1 becomes 1.0f; a null or
                        // non-numeric element throws, and the array keeps the input's length.
                        matrix[i] = (values[i] as Number).toFloat()
                    }
                    this.photoTransformMatrix = matrix
                }
            }
        }
    }

    override fun addPhotoLock(
        participantId: String,
        photoLockType: PhotoLockType
    ) {
        // Replaces any lock already held for the same participant.
        photoLocks?.put(participantId, photoLockType)
    }
    override fun removePhotoLock(participantId: String): PhotoLockType? {
        return photoLocks?.remove(participantId)
    }
    override var usePhotoState: Int
        get() = super.usePhotoState
        set(usePhotoState) {
        super.usePhotoState = usePhotoState
        // Turning the photo off drops all photo locks
        if(usePhotoState == 0) {
            photoLocks?.clear()
        }
    }

    override var photoLocks: MutableMap<String, PhotoLockType>?
        get() = super.photoLocks
        set(photoLocks) {
        super.photoLocks = photoLocks ?: ConcurrentHashMap<String, PhotoLockType>(0)
    }

    override var frozen: Boolean
        // Frozen is derived from the photo mode, so the value stored by the setter does not affect
        // this result.
        get() = usePhotoMode == PhotoMode.PHOTO_MODE_FREEZE
        set(frozen) {
        super.frozen = frozen
    }

    companion object {
        const val MATRIX_SIZE = 16
    }
}
