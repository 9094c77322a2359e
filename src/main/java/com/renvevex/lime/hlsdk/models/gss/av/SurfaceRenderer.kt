/*
 * Shows OpenTok I420 frames on screen by converting them to RGB on the GPU. drawFrame runs on the
 * frame thread: under frameLock it packs the Y, U and V planes tightly into one direct buffer and
 * marks the frame as changed. onDrawFrame runs on the GL thread and re-uploads the three planes as
 * luminance textures only when that mark is set, then draws a quad sized by updateVertices.
 * onSurfaceCreated must run before any drawing, since it builds the program and the textures, and
 * onSurfaceChanged supplies the view size used for aspect scaling.
 */
package com.renvevex.lime.hlsdk.models.gss.av

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.opentok.android.BaseVideoRenderer
import com.renvevex.libballyhooj.gss.models.StateParticipant
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Draws the latest I420 video frame into a GLSurfaceView. Frames arrive on the video thread and
 * are copied; the GL thread converts them to RGB in a shader. Mirroring follows the participant,
 * and the frame either fits inside the view (letterboxed) or fills it (cropped).
 */
class SurfaceRenderer : GLSurfaceView.Renderer {

    var participant: StateParticipant? = null

    /**
     * False while the view is switched off; nothing is drawn then.
     */
    var enabled = true
        /**
         * enabled changes only through setActive, which also recomputes visible.
         */
        private set

    /**
     * Whether the view should be seen at all: enabled and the camera on.
     */
    @JvmField
    var visible = true

    /**
     * onDrawFrame checks this flag and enabled directly, not visible.
     */
    private var cameraOn = true
    private var mirrorX = false
    private var mirrorY = false
    /**
     * Defaults to fit, so a new renderer letterboxes until setVideoFit(false).
     */
    private var fitVideo = true

    /**
     * Guards frameData, frameWidth, frameHeight and frameChanged, which drawFrame writes on the
     * frame thread and onDrawFrame reads on the GL thread.
     */
    private val frameLock = Any()
    private var frameData: ByteBuffer? = null
    private var frameWidth = 0
    private var frameHeight = 0
    /**
     * Lets repeated draws of the same frame skip the texture upload.
     */
    private var frameChanged = false

    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * Stays 0 until onSurfaceCreated links the shaders.
     */
    private var program = 0
    /**
     * Indices 0, 1 and 2 hold Y, U and V, the same order used by the sampler names and the plane
     * sizes in uploadPlanes.
     */
    private val textures = IntArray(3)
    /**
     * 4 vertices × 4 floats (x, y, s, t) × 4 bytes = 64 bytes, in native order because GL reads
     * this buffer directly.
     */
    private val vertices: FloatBuffer = ByteBuffer.allocateDirect(4 * 4 * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer()

    fun setActive(active: Boolean) {
        enabled = active
        visible = enabled && cameraOn
    }

    fun setCameraOn(cameraOn: Boolean) {
        this.cameraOn = cameraOn
        visible = enabled && cameraOn
    }

    fun setMirrorX(mirrorX: Boolean) {
        this.mirrorX = mirrorX
    }

    fun setMirrorY(mirrorY: Boolean) {
        this.mirrorY = mirrorY
    }

    /**
     * true: the whole frame shows inside the view; false: the frame fills the view and is cropped.
     */
    fun setVideoFit(fit: Boolean) {
        fitVideo = fit
    }

    fun setFitMode(fit: Boolean) = setVideoFit(fit)

    fun renderFrame(frame: BaseVideoRenderer.Frame) = drawFrame(frame)

    /**
     * Copies the frame's planes without row padding, for the next onDrawFrame.
     */
    fun drawFrame(frame: BaseVideoRenderer.Frame) {
        val width = frame.width
        val height = frame.height
        // Rounds up for odd sizes, e.g. width 641 gives chroma width 321.
        val chromaWidth = (width + 1) / 2
        val chromaHeight = (height + 1) / 2
        // For example, 640×480 needs 307200 + 2 × 320 × 240 = 460800 bytes.
        val size = width * height + 2 * chromaWidth * chromaHeight
        synchronized(frameLock) {
            // Reuses the previous buffer only when the frame size matches exactly; otherwise a new
            // one is allocated.
            val target = frameData?.takeIf { it.capacity() == size } ?: ByteBuffer.allocateDirect(size)
            target.clear()
            // Planes are written in the order Y, U, V, which uploadPlanes relies on when it
            // computes each plane's offset.
            copyPlane(frame.yplane, frame.ystride, width, height, target)
            copyPlane(frame.uplane, frame.uvStride, chromaWidth, chromaHeight, target)
            copyPlane(frame.vplane, frame.uvStride, chromaWidth, chromaHeight, target)
            // Sets the limit to the bytes written and the position to 0.
            target.flip()
            frameData = target
            frameWidth = width
            frameHeight = height
            frameChanged = true
        }
    }

    /**
     * Each row starts at y * stride, and only width bytes are taken from it, so any padding past
     * width is dropped. The plane must hold at least (height - 1) * stride + width bytes, and its
     * position is left moved afterward.
     */
    private fun copyPlane(plane: ByteBuffer, stride: Int, width: Int, height: Int, target: ByteBuffer) {
        val row = ByteArray(width)
        for (y in 0 until height) {
            plane.position(y * stride)
            plane.get(row, 0, width)
            target.put(row)
        }
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        // Black fills the letterbox bars and the whole surface while drawing is off.
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        program = buildProgram()
        // Runs again on each new EGL context, because textures from an old context are lost.
        GLES20.glGenTextures(3, textures, 0)
        for (texture in textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            // GLES 2.0 needs clamp-to-edge, with no mipmaps, for textures whose sizes are not
            // powers of two.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        // Clearing comes before the enabled check, so a switched-off view shows plain black.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        if (!enabled || !cameraOn) return
        synchronized(frameLock) {
            // With no frame received yet, only the clear is drawn.
            val data = frameData ?: return
            if (frameChanged) {
                uploadPlanes(data)
                frameChanged = false
            }
        }
        GLES20.glUseProgram(program)
        updateVertices()
        val position = GLES20.glGetAttribLocation(program, "aPosition")
        val texCoord = GLES20.glGetAttribLocation(program, "aTexCoord")
        vertices.position(0)
        // The stride is 16 bytes (4 floats). Position 0 reads x, y and position 2 reads s, t.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertices)
        GLES20.glEnableVertexAttribArray(position)
        vertices.position(2)
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, vertices)
        GLES20.glEnableVertexAttribArray(texCoord)
        val samplers = arrayOf("yTex", "uTex", "vTex")
        for (i in 0 until 3) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i])
            // Sampler i reads from texture unit i.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i)
        }
        // The four vertices are ordered bottom-left, bottom-right, top-left, top-right, which
        // forms one quad as a strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(position)
        GLES20.glDisableVertexAttribArray(texCoord)
    }

    private fun uploadPlanes(data: ByteBuffer) {
        val chromaWidth = (frameWidth + 1) / 2
        val chromaHeight = (frameHeight + 1) / 2
        // Byte alignment lets odd widths upload correctly, since rows are packed without padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        val sizes = arrayOf(
            intArrayOf(frameWidth, frameHeight),
            intArrayOf(chromaWidth, chromaHeight),
            intArrayOf(chromaWidth, chromaHeight)
        )
        var offset = 0
        for (i in 0 until 3) {
            val (w, h) = sizes[i].let { it[0] to it[1] }
            data.position(offset)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i])
            // slice() starts at the plane's offset: Y at 0, U at w*h, V at w*h + cw*ch.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data.slice())
            offset += w * h
        }
        data.position(0)
    }

    /**
     * A quad scaled so the frame keeps its aspect ratio, with texture coordinates flipped for
     * mirroring.
     */
    private fun updateVertices() {
        var scaleX = 1f
        var scaleY = 1f
        if (viewWidth > 0 && viewHeight > 0 && frameWidth > 0 && frameHeight > 0) {
            val viewAspect = viewWidth.toFloat() / viewHeight
            val frameAspect = frameWidth.toFloat() / frameHeight
            val wider = frameAspect > viewAspect
            // For example, a 1080×1920 view (aspect 0.5625) with a 640×480 frame (aspect 1.333) is
            // wider. With fit, scaleY = 0.422, giving full width and bars above and below. Without
            // fit, scaleX = 2.37, so the quad overflows the sides and is cropped.
            if (wider == fitVideo) scaleY = viewAspect / frameAspect else scaleX = frameAspect / viewAspect
        }
        // Mirroring swaps the texture coordinates rather than the positions. Row 0 of the texture
        // is the first uploaded row, which goes to the top vertex when not mirrored.
        val left = if (mirrorX) 1f else 0f
        val right = 1f - left
        val top = if (mirrorY) 1f else 0f
        val bottom = 1f - top
        vertices.clear()
        vertices.put(floatArrayOf(
            -scaleX, -scaleY, left, bottom,
            scaleX, -scaleY, right, bottom,
            -scaleX, scaleY, left, top,
            scaleX, scaleY, right, top
        ))
        vertices.position(0)
    }

    private fun buildProgram(): Int {
        val vertexShader = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)
        val fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        return program
    }

    private fun compile(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        return shader
    }

    private companion object {
        const val VERTEX_SHADER = """
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = aPosition;
                vTexCoord = aTexCoord;
            }
        """
        /**
         * U and V are centered by subtracting 0.5, and Y is used without an offset before the
         * conversion to RGB.
         */
        const val FRAGMENT_SHADER = """
            precision mediump float;
            varying vec2 vTexCoord;
            uniform sampler2D yTex;
            uniform sampler2D uTex;
            uniform sampler2D vTex;
            void main() {
                float y = texture2D(yTex, vTexCoord).r;
                float u = texture2D(uTex, vTexCoord).r - 0.5;
                float v = texture2D(vTex, vTexCoord).r - 0.5;
                gl_FragColor = vec4(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.770 * u, 1.0);
            }
        """
    }
}
