/*
 * Builds a rounded rectangle as one triangle fan in client-side buffers. updatePosition places a
 * center vertex and four quarter-circle arcs, in the order top-left, top-right, bottom-right,
 * bottom-left. uploadVertices copies them into direct native-order buffers along with the fan
 * indices. render binds them to the program's "position" attribute and draws. The fixed sizes set
 * in init must match the number of points the arc loops emit.
 */
package com.renvevex.lime.hlsdk.models.renderer

import android.graphics.PointF
import android.graphics.RectF
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

class DrawableRoundedRectangle(
    name: String,
    rect: RectF,
    radius: Int
) : Drawable(name) {

    companion object {
        /**
         * Used as the angle step in degrees, so each 90-degree arc yields 90/5 + 1 = 19 points;
         * changing it changes the totals hard-coded in init.
         */
        const val CORNER_SEGMENT_COUNT = 5
        const val BYTES_PER_FLOAT = 4

        const val INDEX_PRIMITIVE_OFFSET = 2
    }

    private var vertexBuffer: FloatBuffer? = null
    private var vertexCount: Int = 0 // center plus four corners of 19 points, 3 floats each
    private var indexBuffer: ShortBuffer? = null
    private var indexCount: Int = 0 // every vertex plus one closing index

    private var rect: RectF? = null
    private var radius: Int = 0

    init {
        // 231 is a float count (77 points × 3), and 78 adds one closing index. Both must be set
        // before updatePosition, which sizes its arrays from them.
        vertexCount = 231
        indexCount = 78
        updatePosition(rect, radius)
    }

    override fun render(program: Int) {
        val positionIndex = GLES20.glGetAttribLocation(program, "position")

        // vertexBuffer and indexBuffer are client-memory arrays, so this relies on no GL array or
        // element buffer being bound when render runs.
        GLES20.glVertexAttribPointer(
            positionIndex,
            3, // 3-tuples
            GLES20.GL_FLOAT,
            false,
            0, // no stride
            vertexBuffer
        )
        GLES20.glEnableVertexAttribArray(positionIndex)

        // The fan pivots on index 0, the center. Each later index adds a triangle with the
        // previous perimeter point, and the closing index 1 joins the last arc point back to the
        // first.
        GLES20.glDrawElements(
            GLES20.GL_TRIANGLE_FAN,
            indexCount,
            GLES20.GL_UNSIGNED_SHORT,
            indexBuffer
        )
    }

    private fun uploadVertices(points: FloatArray) {
        // GLES20's client-array calls read direct buffers in native byte order. position(0) is
        // needed because put leaves the position at the end, and GL reads from the current
        // position.
        val vbb = ByteBuffer.allocateDirect(points.size * BYTES_PER_FLOAT)
        vbb.order(ByteOrder.nativeOrder())
        vertexBuffer = vbb.asFloatBuffer()
        vertexBuffer!!.put(points).position(0)

        // Indices 0..76 map straight to the 77 points. The last slot repeats 1, the top-left arc's
        // first point, so the fan closes without touching the center again.
        val indices = ShortArray(indexCount)
        for (i in 0 until indexCount - 1) {
            indices[i] = i.toShort()
        }
        indices[indices.size - 1] = 1
        val ibb = ByteBuffer.allocateDirect(indices.size* Short.SIZE_BYTES)
        ibb.order(ByteOrder.nativeOrder())
        indexBuffer = ibb.asShortBuffer()
        indexBuffer!!.put(indices).position(0)
    }

    fun updatePosition(rect: RectF, radius: Int) {
        // RectF compares by value, so an equal rectangle with the same radius skips both the
        // rebuild and the upload.
        if (rect == this.rect && radius == this.radius) return
        this.rect = rect
        this.radius = radius

        val center = PointF(
            (rect.right + rect.left)/2,
            (rect.top + rect.bottom)/2
        )

        val points = FloatArray(vertexCount)

        // Set initial vertex to the center of the rectangle
        points[0] = center.x
        points[1] = center.y
        points[2] = 0.0f
        var i = 3

        val radiusF = radius.toFloat()
        // Arc centers sit radius inward from each side. Example: left 0, right 100, top 0, bottom
        // 60, radius 10 gives center (50, 30), topLeft (10, 50), and the 180° point (0, 50).
        val topLeft = PointF(
            (center.x - rect.width()/2 + radiusF),
            (center.y + rect.height()/2 - radiusF)
        )

        val topRight = PointF(
            (center.x + rect.width()/2 - radiusF),
            (center.y + rect.height()/2 - radiusF)
        )

        val bottomRight = PointF(
            (center.x + rect.width()/2 - radiusF),
            (center.y - rect.height()/2 + radiusF)
        )

        val bottomLeft = PointF(
            (center.x - rect.width()/2 + radiusF),
            (center.y - rect.height()/2 + radiusF)
        )

        // Top left corner
        for (angle in 180 downTo 90 step CORNER_SEGMENT_COUNT) {
            val radian = PI * angle / 180.0
            points[i++] = (topLeft.x + radius * cos(radian)).toFloat()  // X
            points[i++] = (topLeft.y + radius * sin(radian)).toFloat()  // Y
            points[i++] = 0.0f       // Z
        }

        // Top right corner
        for (angle in 90 downTo 0 step CORNER_SEGMENT_COUNT) {
            val radian = PI * angle / 180.0
            points[i++] = (topRight.x + radius * cos(radian)).toFloat()  // X
            points[i++] = (topRight.y + radius * sin(radian)).toFloat()  // Y
            points[i++] = 0.0f       // Z
        }

        // bottom right corner
        for (angle in 360 downTo 270 step CORNER_SEGMENT_COUNT) {
            val radian = PI * angle / 180.0
            points[i++] = (bottomRight.x + radius * cos(radian)).toFloat()  // X
            points[i++] = (bottomRight.y + radius * sin(radian)).toFloat()  // Y
            points[i++] = 0.0f       // Z
        }

        // bottom left corner
        for (angle in 270 downTo 180 step CORNER_SEGMENT_COUNT) {
            val radian = PI * angle / 180.0
            points[i++] = (bottomLeft.x + radius * cos(radian)).toFloat()  // X
            points[i++] = (bottomLeft.y + radius * sin(radian)).toFloat()  // Y
            points[i++] = 0.0f       // Z
        }
        uploadVertices(points)
    }
}
