/*
 * Builds a ParamsSchema3 payload in cooperation sessions. penOnly becomes read-only, and
 * usePhotoResourceId is read from params only in cooperation mode, while writes still go through
 * the RoleSchema2 setter.
 */
package com.renvevex.libballyhooj.gss.models.state

import timber.log.Timber

open class RoleSchema3: RoleSchema2 {

    constructor(name: String): super(name)

    constructor(name: String, params: Map<String, Any>): super(name) {
        if (roleMode == RoleMode.COOPERATION) {
            this.params = ParamsSchema3(params)
        }
    }

    override var penOnly: Boolean
        get() = super.penOnly
        set(value) {
            // Ignored with a warning, so the value stays whatever the superclass reports.
            Timber.w("RoleSchema3 doesn't support updating penOnly $value")
        }

    override var usePhotoResourceId: String
        get() {
            // Other modes, or a null params, read as an empty string.
            return if (roleMode == RoleMode.COOPERATION) {
                params?.usePhotoResourceId ?: ""
            } else ""
        }
        set(value) {
            super.usePhotoResourceId = value
        }
}
