/*
 * Maps GSS stacking order onto OpenGL depth by ranking drawables on gssZIndex.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration

object TelestrationDepthManager {
    const val DEFAULT_GSS_Z_INDEX = Int.MAX_VALUE
    const val STUB_AR_Z_INDEX = 1

    private const val Z_STEP = 0.01f
    private const val Z_BASE = 0f
    private const val Z_MAX = 100f

    @Synchronized
    fun invalidateOpenGLZIndex(annotations: Collection<TelestrationDrawable>) {
        // For example, gssZIndex 5, 2, 9 gets depths 0.01, 0.0, 0.02. Ties keep collection order
        // because sortedBy is stable, and the cap at 100 only bites past index 10000.
        annotations.sortedBy { it.gssZIndex }.withIndex().forEach { (index, it) ->
            it.openGLZIndex = (Z_BASE + (index * Z_STEP)).coerceAtMost(Z_MAX)
        }
    }
}
