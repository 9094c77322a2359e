/*
 * Holds one plane whose height is fixed at UNIT_SCALE and whose width follows a texture's aspect
 * ratio; isInitialized stays false until updatePlane first runs.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration.selection

import android.graphics.RectF
import com.renvevex.lime.hlsdk.models.renderer.DrawablePlane
import com.renvevex.lime.hlsdk.models.renderer.Texture

class PlaneHolderImpl: PlaneHolder {
    private val plane = DrawablePlane(PLANE_NAME, RectF(-1f, 1f, 1f, -1f))
    private var planeUpdated = false

    override fun getPlane(): DrawablePlane { return plane }
    override fun isInitialized(): Boolean { return planeUpdated }
    override fun updatePlane(texture: Texture) {
        // Half-width: a 1920x1080 texture gives 0.5, and a square texture gives about 0.28.
        val thickness = (texture.width * 1f / texture.height) * UNIT_SCALE * 0.5f /1.77777777777f
        plane.updatePosition(RectF(-thickness, UNIT_SCALE * 0.5f, thickness, -UNIT_SCALE * 0.5f))
        planeUpdated = true
    }

    companion object {
        const val PLANE_NAME = "knowledge_plane"
        const val UNIT_SCALE = 1f
    }
}
