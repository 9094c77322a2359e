package com.renvevex.libballyhooj.gss.models.state

open class RoleSchema16: RoleSchema13 {
    constructor(name: String, params: Map<String, Any>) : super(name, params) {
        if (this.roleMode == RoleBase.RoleMode.COOPERATION) {
            this.params = ParamsSchema16(params)
        }
    }

    /**
     * Without params, zoom is 1.0 and the flashlight is reported as off.
     */
    override fun getZoomingValue(): Float = params?.getZoomingValue() ?: 1.0f

    override fun setZoomingValue(zoomingValue: Float) {
        params?.setZoomingValue(zoomingValue)
    }

    override fun getFlashlightOn(): Boolean = params?.getFlashlightOn() ?: false

    override fun setFlashlightOn(flashlightOn: Boolean) {
        params?.setFlashlightOn(flashlightOn)
    }
}
