/*
 * Owns a 16-element model matrix that starts as a copy of the given matrix or as a default pose,
 * and takes a new pose only when it differs.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration.selection

import android.opengl.Matrix

class ModelMatrixHolderImpl(matrix: FloatArray? = null): ModelMatrixHolder {
    private val matrix = FloatArray(16)

    init { setMatrix(matrix) }

    private fun setMatrix(matrix: FloatArray?) {
        if (matrix != null && matrix.size == 16) {
            copyMatrix(matrix)
            return
        }

        // default pose: scaled down and centered
        Matrix.setIdentityM(this.matrix, 0)
        val scaleMatrix = FloatArray(16)
        Matrix.setIdentityM(scaleMatrix, 0)
        Matrix.scaleM(scaleMatrix, 0, 0.4f,  0.4f, 1f)

        val translateMatrix = FloatArray(16)
        Matrix.setIdentityM(translateMatrix, 0)
        Matrix.translateM(translateMatrix,0, 0.5f, 0.5f,0f)

        // Translate times scale applies the 0.4 scale first, so a corner at (1,1) goes to
        // (0.4,0.4) and then to (0.9,0.9).
        Matrix.multiplyMM(this.matrix, 0, translateMatrix, 0, scaleMatrix, 0)
    }

    private fun copyMatrix(matrix: FloatArray) {
        (0 until 16).forEach { this.matrix[it] = matrix[it] }
    }

    /**
     * Returns the owned array itself, so callers that write to it change the pose.
     */
    override fun getPose(): FloatArray { return matrix }

    /**
     * Returns true only when some element differs; pose needs at least 16 elements.
     */
    override fun updatePose(pose: FloatArray): Boolean {
        var changed = false
        for (i in 0 until 16) { if (matrix[i] != pose[i]) { changed = true; break } }
        if (changed) { copyMatrix(pose) }
        return changed
    }
}
