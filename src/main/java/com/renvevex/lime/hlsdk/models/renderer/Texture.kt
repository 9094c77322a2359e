/*
 * Base for GL textures: subclasses set the size, fill coordinates through the INDEX_* slots, and
 * implement bind and destroy.
 */
package com.renvevex.lime.hlsdk.models.renderer

abstract class Texture(val name: String?) {

    companion object {
        const val INDEX_X_START = 0
        const val INDEX_Y_START = 1
        const val INDEX_X_END = 2
        const val INDEX_Y_END = 3
    }

    var width = 0
    var height = 0

    var coordinates = floatArrayOf(0f, 0f, 1f, 1f)

    abstract fun bind()
    abstract fun destroy()
}
