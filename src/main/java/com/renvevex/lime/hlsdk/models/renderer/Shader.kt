/*
 * Wraps a linked GL program handle, resolves the modelViewProjectionMatrix uniform once at
 * construction, and caches other uniform and attribute lookups by name, so each is queried from GL
 * only on first use.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.opengl.GLES20

class Shader(private val programHandle: Int) {
    val matrixHandle = GLES20.glGetUniformLocation(programHandle, "modelViewProjectionMatrix")

    private val uniformLocations = mutableMapOf<String, Int>()
    private val attribLocations = mutableMapOf<String, Int>()

    /**
     * Queries GL on every call instead of going through the attribute cache.
     */
    fun disableVertexAttrib(name: String?) {
        val loc = GLES20.glGetAttribLocation(programHandle, name)
        GLES20.glDisableVertexAttribArray(loc)
    }

    /**
     * A null name returns -1 without a GL query, and an unknown name is cached as the -1 GL
     * returns for it.
     */
    fun getAttribLocation(name: String?): Int {
        if (name == null) return INVALID_LOCATION
        return attribLocations.getOrElse(name) {
            val loc = GLES20.glGetAttribLocation(programHandle, name)
            attribLocations[name] = loc
            loc
        }
    }

    fun getUniformLocation(name: String?): Int {
        if (name == null) return INVALID_LOCATION
        return uniformLocations.getOrElse(name) {
            val loc = GLES20.glGetUniformLocation(programHandle, name)
            uniformLocations[name] = loc
            loc
        }
    }

    fun program(): Int = programHandle

    companion object {
        const val INVALID_LOCATION = -1
    }
}
