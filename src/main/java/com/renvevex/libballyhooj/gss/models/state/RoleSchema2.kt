/*
 * Extends RoleSchema1 so photo-sharing state is read from and written to a ParamsSchema2 built
 * from the params map, but only in cooperation sessions. In other modes, params stays as the
 * superclass constructor leaves it. usePhotoMode is derived from usePhotoState rather than stored.
 */
package com.renvevex.libballyhooj.gss.models.state

import timber.log.Timber

open class RoleSchema2: RoleSchema1 {

    constructor(name: String): super(name)

    constructor(name: String, params: Map<String, Any>): super(name) {
        if (roleMode == RoleMode.COOPERATION) {
            this.params = ParamsSchema2(params)
        }
    }

    override var usePhotoInitiator: String?
        get() = super.usePhotoInitiator
        set(value) {
            // Setters are null-safe, so writes are silently skipped while params is null.
            params?.usePhotoInitiator = value
        }

    /**
     * Any positive state counts as on. For example, state 1 gives PHOTO_MODE_GHOP, while 0 or a
     * negative value gives PHOTO_MODE_OFF.
     */
    override var usePhotoMode: PhotoMode
        get() = if (usePhotoState > 0) PhotoMode.PHOTO_MODE_GHOP else PhotoMode.PHOTO_MODE_OFF
        set(value) {
            // Writes are dropped with a warning, so callers must change usePhotoState instead.
            Timber.w("RoleSchema2 doesn't support updating usePhotoMode $value")
        }

    override var usePhotoResourceId: String
        get() = super.usePhotoResourceId
        set(value) {
            params?.usePhotoResourceId = value
        }

    override var usePhotoState: Int
        get() {
            // Outside cooperation mode the state reads as 0 whatever params holds, which also
            // forces usePhotoMode to OFF.
            return if (roleMode == RoleMode.COOPERATION) {
                params?.usePhotoState ?: 0
            } else 0
        }
        set(value) {
            params?.usePhotoState = value
        }
}
