/*
 * Version 2 adds the shared-photo fields: state, initiator, photo URI and per-participant photo
 * locks. The map constructor reads "use_photo", "use_photo_initiator" and "photo_uri" after
 * ParamsSchema1 has read its own keys.
 */
package com.renvevex.libballyhooj.gss.models.state

import com.renvevex.libballyhooj.gss.models.PhotoLockType
import java.util.concurrent.ConcurrentHashMap

// v2
open class ParamsSchema2: ParamsSchema1 {
    override var usePhotoState: Int = 0

    // Raw photo URI; usePhotoResourceId reports it without the resource prefix
    private var photoUri: String = ""

    /**
     * Returns the id without the base path, so BASE_PHOTO_URI_PATH + "/p1" reads as "p1". A value
     * without the base path is returned as stored.
     */
    override var usePhotoResourceId: String
        get() = if (photoUri.contains(BASE_PHOTO_URI_PATH)) {
            getResourceIdFromUri(photoUri)
        } else photoUri
        set(value) {
            photoUri = value
        }

    override var usePhotoInitiator: String? = null

    override var photoLocks: MutableMap<String, PhotoLockType>? = null

    fun assignPhotoLocks(photoLocks: MutableMap<String, PhotoLockType>?) {
        this.photoLocks = photoLocks
    }

    fun assignUsePhotoState(usePhotoState: Int) {
        this.usePhotoState = usePhotoState
    }

    fun assignUsePhotoResourceId(usePhotoResourceId: String) {
        this.photoUri = usePhotoResourceId
    }

    fun assignUsePhotoInitiator(usePhotoInitiator: String?) {
        this.usePhotoInitiator = usePhotoInitiator
    }

    fun peekPhotoLocks() : MutableMap<String, PhotoLockType>? {
        return this.photoLocks
    }
    /**
     * Returns the raw stored URI with its prefix, unlike the usePhotoResourceId getter.
     */
    fun peekUsePhotoResourceId() : String {
        return this.photoUri
    }
    fun peekUsePhotoInitiator() : String? {
        return this.usePhotoInitiator
    }
    fun peekUsePhotoState() : Int{
        return this.usePhotoState
    }

    constructor() : super()

    constructor(params: Map<String, Any>) : super(params) {
        // A present value must be an Int, or the cast throws.
        this.usePhotoState = if (params.containsKey("use_photo")) {
            params["use_photo"] as Int
        } else 0

        this.usePhotoInitiator =
            if (params.containsKey("use_photo_initiator")) {
                params["use_photo_initiator"] as String?
            } else ""

        this.photoUri =
            params["photo_uri"] as String? ?: ""

        // Here locks start as an empty concurrent map and are not read from params, while the
        // no-argument constructor leaves them null.
        this.photoLocks = ConcurrentHashMap<String, PhotoLockType>(0)
    }
}
