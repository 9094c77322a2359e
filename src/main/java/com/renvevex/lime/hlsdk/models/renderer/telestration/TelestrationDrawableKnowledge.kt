/*
 * Renders an overlay image as a textured plane with OpenGL ES 2.0. Texture loading is delegated to
 * the injected TextureProvider, geometry to PlaneHolder, and the pose to ModelMatrixHolder. Hit
 * testing, scaling, translation and screen position are forwarded to three helper models, all
 * built from the same uid, owner, plane and pose. The texture is created through
 * updatePlaneTexture during setupGL or resume. If either the texture or the plane is missing,
 * render clears initialized and draws nothing, so the next frame runs setup again.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration

import android.graphics.PointF
import android.graphics.Rect
import android.opengl.GLES20
import com.renvevex.libballyhooj.gss.TelestrationType
import com.renvevex.lime.hlsdk.controllers.qko.QkoSelectedModel
import com.renvevex.lime.hlsdk.models.renderer.Shader
import com.renvevex.lime.hlsdk.models.renderer.Texture
import com.renvevex.lime.hlsdk.models.renderer.TextureProvider
import com.renvevex.lime.hlsdk.models.renderer.telestration.selection.Hittable
import com.renvevex.lime.hlsdk.models.renderer.telestration.selection.HittableModel
import com.renvevex.lime.hlsdk.models.renderer.telestration.selection.ModelMatrixHolder
import com.renvevex.lime.hlsdk.models.renderer.telestration.selection.PlaneHolder
import com.renvevex.lime.hlsdk.models.renderer.telestration.selection.ScreenPositionHolder
import com.renvevex.lime.hlsdk.models.renderer.telestration.selection.ScreenSelectedModelProvider
import com.renvevex.lime.hlsdk.models.renderer.telestration.selection.Transformable
import com.renvevex.lime.hlsdk.models.renderer.telestration.selection.TransformableModel
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class TelestrationDrawableKnowledge(
    private val textureProvider: TextureProvider,
    owner: String,
    uid: String,
    gssZIndex: Int,
    private val modelMatrixHolder: ModelMatrixHolder,
    private val planeHolder: PlaneHolder,
): TelestrationDrawable(owner, uid, gssZIndex, "#FF0000"),
    TextureProvider by textureProvider,
    Hittable,
    Transformable,
    ScreenPositionHolder {

    //Hittable Interface
    private val hittableModel = HittableModel(
        uid = uid,
        owner = owner,
        plane = planeHolder.plane,
        modelMatrix = modelMatrixHolder.pose,
    )

    //Transformable
    private val transformableModel = TransformableModel(
        uid = uid,
        owner = owner,
        plane = planeHolder.plane,
        modelMatrix = modelMatrixHolder.pose,
    )

    //ScreenPositionHolder
    private val screenSelectedModelProvider = ScreenSelectedModelProvider(
        uid = uid,
        owner = owner,
        planeHolder = planeHolder,
        modelMatrix = modelMatrixHolder.pose,
    )

    /**
     * Must be a direct, native-order buffer because glVertexAttribPointer reads client memory from
     * it on every draw.
     */
    private var textureCoordBuffer: FloatBuffer

    val pose: FloatArray
        get() = modelMatrixHolder.pose

    init {
        drawableType = TelestrationType.OVERLAY_IMAGES
        // 4 vertices × 2 floats × 4 bytes = 32 bytes.
        textureCoordBuffer = ByteBuffer
            .allocateDirect(TEXTURE_COORDS.size * BYTES_PER_FLOAT)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(TEXTURE_COORDS)
        // put leaves the position at the end, so it is rewound here; otherwise GL would start
        // reading past the data.
        textureCoordBuffer.position(0)
    }

    /**
     * createTexture comes from the delegated TextureProvider. The plane is resized only when a
     * texture exists, so a pending or failed load leaves the plane untouched.
     */
    fun updatePlaneTexture() {
        createTexture()
        texture?.let { texture ->
            planeHolder.updatePlane(texture)
        }
    }

    override fun pause() {
        release()
    }

    override fun render(shader: Shader, rect: Rect) {
        if (!initialized) {
            // Only setup is guarded by the lock on this; the drawing below runs without it.
            synchronized(this) { setupGL() }
        }

        // The local copy makes the null check hold for the rest of the frame, even if the property
        // changes.
        val texture = texture
        if (texture == null) {
            // Clearing initialized makes the next render call setupGL again instead of drawing.
            initialized = false
            return
        }

        if (!planeHolder.isInitialized) {
            initialized = false
            return
        }
        val plane = planeHolder.plane

        // Locations are looked up by name on every frame, so the shader must declare all four
        // names.
        val positionAttribute = shader.getAttribLocation("a_textureCoordinate")
        val samplerSlot = shader.getUniformLocation("s_texture")
        val modelMatrixSlot = shader.getUniformLocation("modelMatrix")
        val zIndexSlot = shader.getUniformLocation("z_index")

        // Uploads the pose exactly as stored, with no transpose.
        GLES20.glUniformMatrix4fv(modelMatrixSlot, 1, false, pose, 0)

        // openGLZIndex is the depth assigned by TelestrationDepthManager from this drawable's
        // gssZIndex rank.
        GLES20.glUniform1f(zIndexSlot, openGLZIndex)

        GLES20.glEnable(GLES20.GL_BLEND)
        // Both states are turned off again after the draw, so other drawing is not affected.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)

        // Standard alpha blending: result = src·alpha + dst·(1 − alpha).
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

        // The texture is bound to unit 0, and the sampler uniform is set to 0 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        texture.bind()
        GLES20.glUniform1i(samplerSlot, 0)

        // A stride of 0 means the UV pairs are tightly packed.
        GLES20.glVertexAttribPointer(
            positionAttribute,
            2, // coords per vertex
            GLES20.GL_FLOAT, // data type
            false, // normalized coords
            0, // byte stride
            textureCoordBuffer
        )
        GLES20.glEnableVertexAttribArray(positionAttribute)

        plane.render(shader.program())

        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
    }

    override fun resume() {
        updatePlaneTexture()
    }

    override fun setupGL() {
        // Runs when setup never finished or the texture was released. This lets resume or pause
        // cycles recover without a full teardown.
        if (!initialized || texture == null) {
            updatePlaneTexture()
            super.setupGL()
        }
    }

    override fun tearDown() {
        // Clearing initialized forces the next render through setupGL, which recreates the
        // released texture.
        initialized = false
        release()
    }

    /**
     * The pose is always passed to updatePose first. The result is true when gssZIndex changed,
     * otherwise whatever updatePose returns; for example, the same matrix with z going from 3 to 4
     * returns true. openGLZIndex is not recomputed here.
     */
    fun update(modelMatrix: FloatArray, gssZIndex: Int) =
        modelMatrixHolder.updatePose(modelMatrix).let { matrixDidChange ->
            if (this.gssZIndex != gssZIndex) {
                this.gssZIndex = gssZIndex
                true
            } else {
                matrixDidChange
            }
        }

    override fun getScreenPosition(screenRect: Rect): QkoSelectedModel? =
        screenSelectedModelProvider.getScreenPosition(screenRect)

    override fun hitTest(screenPoint: PointF, screenRect: Rect): QkoSelectedModel? =
        hittableModel.hitTest(screenPoint, screenRect)

    override fun scaleWithDelta(delta: Float, screenRect: Rect): QkoSelectedModel =
        transformableModel.scaleWithDelta(delta, screenRect)

    override fun translate(screenFrom: PointF, screenTo: PointF, screenRect: Rect): QkoSelectedModel =
        transformableModel.translate(screenFrom, screenTo, screenRect)

    /**
     * Each UV pair is fed in order to the plane's vertices through the textureCoordBuffer.
     */
    companion object {
        /**
         * (00) Left Bottom
         * (01) Left Top
         * (10) Right Bottom
         * (11) Right Top
         */
        private val TEXTURE_COORDS = floatArrayOf(
            0f,1f,
            0f,0f,
            1f,0f,
            1f,1f
        )

        private const val BYTES_PER_FLOAT = 4
    }
}
