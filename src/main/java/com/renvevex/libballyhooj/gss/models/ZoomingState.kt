/*
 * Pairs zoom capability with the current zoom value, which defaults to 1; the hash starts from the
 * capability's hash.
 */
package com.renvevex.libballyhooj.gss.models

data class ZoomingState(
    val zoomingCapable: ZoomingCapable = ZoomingCapable(),
    val zoomValue: Float = 1F
) {
    override fun hashCode(): Int {
        var hash = zoomingCapable.hashCode()
        hash = 31 * hash + zoomValue.hashCode()
        return hash
    }
}
