/*
 * A GLSurfaceView that asks for an OpenGL ES 3 context with 8-bit RGBA channels and a 24-bit depth
 * buffer. It draws through a PreviewGLRenderer and lets callers set up or tear down that
 * renderer's plane.
 */
package com.renvevex.lime.hlsdk.views.local_preview

import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet

class PreviewSurfaceView: GLSurfaceView {

    @JvmField
    val holder: PreviewGLRenderer = PreviewGLRenderer()

    constructor(context: Context): this(context, null)
    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        setEGLContextClientVersion(3)
        setEGLConfigChooser(8, 8, 8, 8, 24, 0)
        setZOrderMediaOverlay(true)
        setRenderer(holder)
    }

    fun resumeRendering() {
        holder.plane.setup()
    }

    fun pauseRendering() {
        holder.plane.tearDown()
    }

}
