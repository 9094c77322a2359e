/*
 * Adds zoom and flashlight, forwarding to a ParamsSchema16 that replaces the parent's params in
 * cooperation mode.
 */
package com.renvevex.libballyhooj.gss.models.state

open class RoleSchema16: RoleSchema13 {
    constructor(name: String, params: Map<String, Any>) : super(name, params) {
        if (this.roleMode == RoleBase.RoleMode.COOPERATION) {
            this.params = ParamsSchema16(params)
        }
    }

    /**
     * Without params, reads give zoom 1.0 and flashlight off, and writes are ignored.
     */
    override var zoomingValue: Float
        get() = params?.zoomingValue ?: 1.0f
        set(zoomingValue) {
        params?.zoomingValue = zoomingValue
    }

    override var flashlightOn: Boolean
        get() = params?.flashlightOn ?: false
        set(flashlightOn) {
        params?.flashlightOn = flashlightOn
    }
}
