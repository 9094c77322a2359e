/*
 * Exposes role state by forwarding to a ParamsSchema1 that is created only in cooperation mode;
 * without it, reads fall back to defaults and writes are dropped. Photo mode and photo state are
 * fixed at off and 0.
 */
package com.renvevex.libballyhooj.gss.models.state

import timber.log.Timber

open class RoleSchema1 : RoleBase {

    constructor(name: String, params: Map<String, Any>) : super(name) {
        // Checked after super(name) has run; in any other mode params is not assigned here.
        if (this.roleMode == RoleBase.RoleMode.COOPERATION) {
            this.params = ParamsSchema1(params)
        }
    }

    constructor(name: String) : super(name)

    /**
     * Reads come from RoleBase while writes go to params, so a write is lost when params is null.
     */
    override var frozen: Boolean
        get() = super.frozen
        set(frozen) {
        params?.frozen = frozen
    }
    override var helperId: String
        get() = params?.helperId ?: ""
        set(helperId) {
        params?.helperId = helperId
    }
    override val observerId: String get() = params?.observerId ?: ""
    override var penOnly: Boolean
        get() = super.penOnly
        set(penOnly) {
        params?.penOnly = penOnly
    }
    override val receiverId: String? get() = params?.receiverId ?: ""
    override var usePhotoMode: PhotoMode
        get() = PhotoMode.PHOTO_MODE_OFF
        set(usePhotoMode) {
        Timber.w("RoleSchema1 doesn't support updating usePhotoMode $usePhotoMode")
    }
    override var usePhotoState: Int
        get() = 0
        set(usePhotoState) {
        Timber.w("RoleSchema1 doesn't support updating usePhotoState $usePhotoState")
    }
}
