/*
 * Keeps image stickers in the base class's drawablesById map, keyed by uid, and draws them all
 * with one shared shader. render skips the sticker pass while that shader is null, so initialize
 * must run first, and release drops the shader again. Stickers enter through addKnowledge. hitTest
 * checks them from the highest openGLZIndex down, so the topmost sticker under a touch wins.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration

import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import android.opengl.GLES20
import android.opengl.Matrix
import com.renvevex.libballyhooj.gss.models.OverlayImage
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.controllers.qko.QkoSelectedModel
import com.renvevex.lime.hlsdk.events.TelestrationCreatedEvent
import com.renvevex.lime.hlsdk.models.renderer.RenderModel
import com.renvevex.lime.hlsdk.models.renderer.Shader
import org.greenrobot.eventbus.EventBus

class TelestrationModelQKO(private val drawableKnowledgeFactory: DrawableKnowledgeFactory) : TelestrationModelBase2D() {
    // shader we generate with opengl
    private var imageStickerShader : Shader? = null

    /**
     * Uid of the sticker last made by setupQuickKnowledgeSticker; null until then.
     */
    var quickKnowledgeUid: String? = null


    override fun initialize() {
        RenderModel.shaderManager?.let {
            imageStickerShader = it.createShader("image_sticker", R.raw.image_sticker_vert, R.raw.image_sticker_frag)
        }
    }


    override fun release() {
        imageStickerShader = null
    }

    val overlayImages: List<TelestrationDrawableKnowledge>
        /**
         * Builds a new list under the lock; the cast expects every stored drawable to be a
         * TelestrationDrawableKnowledge.
         */
        @Synchronized get() = drawablesById.values.map { it as TelestrationDrawableKnowledge }

    fun hitTest(screenPoint: PointF, screenRect: Rect): QkoSelectedModel? {
        // Sorted ascending then reversed, so the first match is the sticker with the highest
        // openGLZIndex.
        val knowledges = drawablesById.values
            .sortedBy { it.openGLZIndex }
            .reversed()
            .filterIsInstance<TelestrationDrawableKnowledge>()
        knowledges.forEach {
            val selected = it.hitTest(screenPoint, screenRect)
            if (selected != null) {
                return selected
            }
        }
        return null
    }

    /**
     * Requires a non-null image.
     */
    @Synchronized
    fun newOverlaySticker(image: OverlayImage?, zIndex: Int): TelestrationDrawableKnowledge = addKnowledge(drawableKnowledgeFactory.create(image!!, zIndex))

    override fun render(viewportRect: Rect) {
        super.render(viewportRect)
        imageStickerShader?.let{
            val shaderManager = RenderModel.shaderManager ?: throw IllegalStateException("Trying to render with null shaderManger")
            shaderManager.activateShader(it, false)
            // Uploaded once before the loop, so every drawable shares these three matrices.
            GLES20.glUniformMatrix4fv(it.matrixHandle, 1, false, mvpMatrix, 0)
            GLES20.glUniformMatrix4fv(it.getUniformLocation("scaleMatrix"), 1, false, scaleMatrix, 0)
            GLES20.glUniformMatrix4fv(it.getUniformLocation("annotationMatrix"), 1, false, annotationToScreenMatrix, 0)
            drawablesById.values.forEach { drawable ->
                drawable.render(it, viewportRect)
            }
        }
    }

    @Synchronized
    fun setupQuickKnowledgeSticker(uri: Uri, mimeType: String): TelestrationDrawableKnowledge {
        // Int.MAX_VALUE is the largest Int, so no other sticker can get a greater zIndex.
        val knowledge = drawableKnowledgeFactory.create(uri, Int.MAX_VALUE, mimeType)
        quickKnowledgeUid = knowledge.uid
        return addKnowledge(knowledge)
    }

    override fun updateMatrices(viewportRect: Rect?) {
        // keep the projection matrix constant
        val projectionMatrix = FloatArray(16)
        // Maps x and y in 0..1 onto the full clip range, with depth -100..100; viewportRect is
        // unused, so every viewport gets the same matrix.
        Matrix.orthoM(projectionMatrix, 0, 0f, 1f, 0f, 1f, -100f, 100f)

        val viewMatrix = FloatArray(16) // don't move the eye
        Matrix.setIdentityM(viewMatrix, 0)

        // create the MVP matrix
        Matrix.setIdentityM(mvpMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0)
    }

    @Synchronized
    fun addKnowledge(knowledge: TelestrationDrawableKnowledge): TelestrationDrawableKnowledge {
        // Each add posts one TelestrationCreatedEvent after setup, then refreshes z-ordering.
        addTelestration(knowledge.uid, knowledge)
        knowledge.setup()
        EventBus.getDefault().post(TelestrationCreatedEvent())
        invalidateOpenGLZIndex()
        return knowledge
    }
}
