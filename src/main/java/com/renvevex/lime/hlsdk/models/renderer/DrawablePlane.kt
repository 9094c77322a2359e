/*
 * Draws a quadrilateral as two indexed GL triangles whose corners are stored as 2D positions in a
 * direct, native-order float buffer. The corners start from a RectF and can be replaced through
 * setCorners or updatePosition, which rebuild the vertex buffer only when a corner changes. render
 * binds that buffer to the shader's position attribute, draws the six indices and then disables
 * the attribute, so it needs a current GL context.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.PointF
import android.graphics.RectF
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

class DrawablePlane(
    name: String,
    rect: RectF
) : Drawable(name) {

    companion object {
        private const val positionComponents = 2
        private const val drawMode = GLES20.GL_TRIANGLES
        /**
         * These indices refer to the vertex order topLeft, bottomLeft, bottomRight, topRight, so
         * 0-1-2 and 0-2-3 split the quad along the diagonal from topLeft to bottomRight.
         */
        private val INDICES = shortArrayOf(0, 1, 2, 0, 2, 3)
        private const val indexCount = 6
    }

    /**
     * The top corners take rect.bottom, which puts them at the larger y when bottom exceeds top,
     * as in a y-up space.
     */
    private var topLeft: PointF = PointF(rect.left, rect.bottom)
    var topRight: PointF = PointF(rect.right, rect.bottom)
        private set
    private var bottomRight: PointF = PointF(rect.right, rect.top)
    var bottomLeft: PointF = PointF(rect.left, rect.top)
        private set


    private var indexBuffer: ShortBuffer
    private var vertexBuffer: FloatBuffer

    init {
        val vertices = floatArrayOf(
            topLeft.x, topLeft.y,
            bottomLeft.x, bottomLeft.y,
            bottomRight.x, bottomRight.y,
            topRight.x, topRight.y
        )

        // 4 bytes per float
        val bb = ByteBuffer.allocateDirect(vertices.size * 4)
        bb.order(ByteOrder.nativeOrder())
        vertexBuffer = bb.asFloatBuffer()
        vertexBuffer.put(vertices).position(0)

        // 2 bytes per index
        val byteBuffer = ByteBuffer.allocateDirect(INDICES.size * 2)
        byteBuffer.order(ByteOrder.nativeOrder())
        indexBuffer = byteBuffer.asShortBuffer()
        indexBuffer.put(INDICES).position(0)
    }

    fun setCorners(topLeft: PointF, topRight: PointF, bottomRight: PointF, bottomLeft: PointF) {
        // PointF equality compares coordinates, so passing the same positions again skips
        // allocating a new direct buffer.
        if (topLeft == this.topLeft && topRight == this.topRight &&
            bottomRight == this.bottomRight && bottomLeft == this.bottomLeft
        ) {
            return
        }
        this.topLeft = topLeft
        this.topRight = topRight
        this.bottomLeft = bottomLeft
        this.bottomRight = bottomRight

        val vertices = floatArrayOf(
            topLeft.x, topLeft.y,
            bottomLeft.x, bottomLeft.y,
            bottomRight.x, bottomRight.y,
            topRight.x, topRight.y
        )

        // 4 bytes per float
        val bb = ByteBuffer.allocateDirect(vertices.size * 4)
        bb.order(ByteOrder.nativeOrder())

        vertexBuffer = bb.asFloatBuffer()
        vertexBuffer.put(vertices).position(0)

    }

    override fun render(shaderProgramId: Int) {
        // Vertex and index data come from client-side buffers rather than GL buffer objects, and
        // the attribute location is looked up by name on every draw.
        val positionHandle = GLES20.glGetAttribLocation(shaderProgramId, "position")
        GLES20.glVertexAttribPointer(
            positionHandle,
            positionComponents,
            GLES20.GL_FLOAT,
            false,
            0,
            vertexBuffer
        )
        GLES20.glEnableVertexAttribArray(positionHandle)

        GLES20.glDrawElements(
            drawMode,
            indexCount,
            GLES20.GL_UNSIGNED_SHORT,
            indexBuffer
        )

        GLES20.glDisableVertexAttribArray(positionHandle)
    }

    fun updatePosition(rect: RectF) {
        setCorners(
            PointF(rect.left, rect.bottom), PointF(rect.right, rect.bottom),
            PointF(rect.right, rect.top), PointF(rect.left, rect.top)
        )
    }

}
