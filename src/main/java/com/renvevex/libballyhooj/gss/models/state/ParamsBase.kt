/*
 * Gives every Params property a fixed default, so each schema subclass overrides only the fields
 * its version stores. Getters return constants, and setters log a Timber warning and drop the
 * value, so a write to a field that no subclass overrides is silently lost. The companion converts
 * between bare photo resource ids and URIs built on BASE_PHOTO_URI_PATH.
 */
package com.renvevex.libballyhooj.gss.models.state

import com.renvevex.libballyhooj.gss.models.ARChannel
import com.renvevex.libballyhooj.gss.models.PhotoLockType
import com.renvevex.libballyhooj.gss.models.SessionArTrackingStatus
import com.renvevex.libballyhooj.gss.models.SessionTelestrationMode
import timber.log.Timber

abstract class ParamsBase : Params {
    /**
     * Setters here never store anything, so a read after a write still returns the default.
     */
    override var observerId: String
        get() = ""
        set(value) {
            Timber.w("Setting $value observer in stub ParamsBase")
        }

    override var helperId: String?
        get() = null
        set(value) {
            Timber.w("Setting $value helper in stub ParamsBase")
        }

    override var receiverId: String?
        get() = null
        set(value) {
            Timber.w("Setting $value receiver in stub ParamsBase")
        }

    override var penOnly: Boolean
        get() = false
        set(value) {
            Timber.w("Setting $value penOnly in stub ParamsBase")
        }

    override var photoLocks: MutableMap<String, PhotoLockType>?
        get() = null
        set(value) {
            Timber.w("Setting $value photoLocks in stub ParamsBase")
        }

    override var frozen: Boolean
        get() = false
        set(value) {
            Timber.w("Setting $value frozen in stub ParamsBase")
        }

    // v2
    override var usePhotoState: Int
        get() = 0
        set(value) {
            Timber.w("Setting $value usePhotoState in stub ParamsBase")
        }

    override var usePhotoResourceId: String
        get() = ""
        set(value) {
            Timber.w("Setting $value usePhotoResourceId in stub ParamsBase")
        }

    override var usePhotoInitiator: String?
        get() = null
        set(value) {
            Timber.w("Setting $value usePhotoInitiator in stub ParamsBase")
        }

    override var sessionArTrackingStatus: SessionArTrackingStatus?
        get() = null
        set(value) {
            Timber.w("Setting $value sessionArTrackingStatus in stub ParamsBase")
        }

    override var sessionArChannel: ARChannel
        get() = ARChannel.NONE
        set(value) {
            Timber.w("Setting $value sessionArChanel in stub ParamsBase")
        }

    override var photoArMetaData: PhotoArMetaData?
        get() = null
        set(value) {
            Timber.w("Setting $value photoArMetaData in stub ParamsBase")
        }

    /**
     * The base has no lock map, so removal always reports null and addPhotoLock below ignores its
     * arguments.
     */
    override fun removePhotoLock(participantId: String): PhotoLockType? {
        return null
    }

    override fun addPhotoLock(
        participantId: String,
        photoLockType: PhotoLockType
    ) {}

    override var sessionTelestrationMode: SessionTelestrationMode
        get() = SessionTelestrationMode.TWO_D
        set(value) {
            Timber.w("Setting $value sessionTelestrationMode in stub ParamsBase")
        }

    /**
     * Unlike most stubs here, this getter returns a new empty array on each call rather than null.
     */
    override var photoTransformMatrix: FloatArray?
        get() = FloatArray(0)
        set(value) {
            Timber.w("Setting $value PhotoTransformMatrix in stub ParamsBase")
        }

    override var shareMode: ShareMode?
        get() = null
        set(value) {
            Timber.w("Setting $value shareMode in stub ParamsBase")
        }

    override var usePhotoMode: PhotoMode?
        get() = null
        set(value) {
            Timber.w("Setting $value usePhotoMode in stub ParamsBase")
        }

    //v16
    override var flashlightOn: Boolean
        get() = false
        set(value) {
            Timber.w("Setting $value flashlightOn in stub ParamsBase")
        }

    /**
     * Defaults to 1.0f, the same fallback ParamsSchema16 uses for a missing zooming_value.
     */
    override var zoomingValue: Float
        get() = 1.0f
        set(value) {
            Timber.w("Setting $value zoomingCurrent in stub ParamsBase")
        }

    companion object {
        const val BASE_PHOTO_URI_PATH = "hl://resource"

        @JvmStatic
        fun getResourceUriFromResourceId(resourceId: String): String {
            return if (!resourceId.contains(BASE_PHOTO_URI_PATH)) {
                "$BASE_PHOTO_URI_PATH/$resourceId"
            } else resourceId
        }

        @JvmStatic
        fun getResourceIdFromUri(uri: String?): String {
            return if (uri?.contains(BASE_PHOTO_URI_PATH) == true) {
                uri.substring(BASE_PHOTO_URI_PATH.length + 1)
            } else ""
        }
    }
}
