/*
 * Describes zoom support. By default zoom is unavailable, and min, max and step are all 1;
 * hashCode covers all four fields.
 */
package com.renvevex.libballyhooj.gss.models

data class ZoomingCapable(
    val available: Boolean = false,
    val min: Float = 1F,
    val max: Float = 1F,
    val step: Float = 1F
) {
    override fun hashCode(): Int {
        var hash = available.hashCode()
        hash = 31 * hash + min.hashCode()
        hash = 31 * hash + max.hashCode()
        hash = 31 * hash + step.hashCode()
        return hash
    }
}
