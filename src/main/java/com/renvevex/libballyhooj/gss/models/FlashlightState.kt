/*
 * Reports whether a flashlight exists and is lit, both false by default; hashCode covers both
 * fields.
 */
package com.renvevex.libballyhooj.gss.models

data class FlashlightState(
    val flashlightAvailable: Boolean = false,
    val flashlightOn: Boolean = false
) {
    override fun hashCode(): Int {
        var hash = flashlightAvailable.hashCode()
        hash = 31 * hash + flashlightOn.hashCode()
        return hash
    }
}
