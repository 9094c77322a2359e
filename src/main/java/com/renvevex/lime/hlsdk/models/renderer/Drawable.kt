package com.renvevex.lime.hlsdk.models.renderer

abstract class Drawable(val name: String) {

    /**
     * These are no-op defaults, so subclasses override only the hooks they need.
     */
    open fun setup() {}
    open fun tearDown() {}


    /**
     * Called on the GL thread in order to render the Drawable contents.
     * @param shaderProgramId The id of the shader program that should be used to render.
     */
    abstract fun render(shaderProgramId: Int)
}
