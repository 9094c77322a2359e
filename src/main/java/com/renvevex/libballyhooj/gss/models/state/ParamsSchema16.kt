/*
 * Version 16 adds flashlight and zoom state: a missing "flashlight_on" gives false, and
 * "zooming_value" falls back to 1.0f through toFloatOrDefault.
 */
package com.renvevex.libballyhooj.gss.models.state

open class ParamsSchema16 : ParamsSchema13 {
    override var flashlightOn: Boolean = false
    override var zoomingValue: Float = 1.0F

    constructor(params: Map<String, Any>) : super(params) {
        this.flashlightOn = if (params.containsKey("flashlight_on")) {
            params["flashlight_on"] as Boolean
        } else false

        this.zoomingValue = GssSessionStateDeserializer.toFloatOrDefault(params["zooming_value"], 1.0f)
    }
}
