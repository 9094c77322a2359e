package com.renvevex.libballyhooj.gss.models.state

import timber.log.Timber

open class RoleSchema1 : RoleBase {

    /**
     * Params are only built in COOPERATION mode. Otherwise params stay null, the getters return
     * "", and the setters do nothing.
     */
    constructor(name: String, params: Map<String, Any>) : super(name) {
        if (this.roleMode == RoleBase.RoleMode.COOPERATION) {
            this.params = ParamsSchema1(params)
        }
    }

    constructor(name: String) : super(name)

    override fun getFrozen() = super.getFrozen()
    override fun getHelperId() = params?.getHelperId() ?: ""
    override fun getObserverId() = params?.getObserverId() ?: ""
    override fun getPenOnly() = super.getPenOnly()
    override fun getReceiverId() = params?.getReceiverId() ?: ""
    /**
     * Schema 1 has no photo support, so the mode and state are fixed and their setters only log a
     * warning.
     */
    override fun getUsePhotoMode() = PhotoMode.PHOTO_MODE_OFF
    override fun getUsePhotoState() = 0

    override fun setFrozen(frozen: Boolean) {
        params?.setFrozen(frozen)
    }

    override fun setHelperId(helperId: String) {
        params?.setHelperId(helperId)
    }

    override fun setPenOnly(penOnly: Boolean) {
        params?.setPenOnly(penOnly)
    }
    override fun setUsePhotoMode(usePhotoMode: PhotoMode) {
        Timber.w("RoleSchema1 doesn't support updating usePhotoMode $usePhotoMode")
    }
    override fun setUsePhotoState(usePhotoState: Int) {
        Timber.w("RoleSchema1 doesn't support updating usePhotoState $usePhotoState")
    }
}
