/*
 * Draws an arrow telestration with OpenGL ES 2.0: a shaft rectangle and a triangular head laid
 * along +X from the origin, then rotated, moved to the start point and divided by the screen size
 * through a transformation matrix. Changing the start or end point, scale or z index raises
 * needsUpdate. The next render converts both points to screen coordinates, rebuilds the seven
 * vertices and the matrix, and clears the flag. The index buffer is built once in setupGL and
 * reused until tearDown clears initialized.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.renvevex.libballyhooj.gss.TelestrationType;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.core.android_util.UIConstants;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.renderer.Shader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TelestrationDrawableArrow extends TelestrationDrawable {

    /**
     * Multiplies the arrowhead length, arrowhead width and shaft width read from resources;
     * setScale raises needsUpdate only when the value actually changes.
     */
    public float scale = 1.0f;

    /**
     * Raised by every geometry change and cleared at the end of buildArrowVertices; volatile so a
     * write from another thread is seen by render.
     */
    public volatile boolean needsUpdate = false;
    public PointF startPoint = null;
    public PointF endPoint = null;
    /**
     * Seven x,y,z vertices in arrow-local space, rebuilt by buildArrowVertices; null until the
     * first render.
     */
    public FloatBuffer vertexBuffer = null;
    public ShortBuffer indexBuffer = null;

    /**
     * Maps arrow-local vertices to screen-fraction coordinates; computeTransformMatrix replaces it
     * with a fresh array.
     */
    public float[] transformMatrix = new float[16];

    /*
     * Constructor
     */

    public TelestrationDrawableArrow(String uuid, String gssPeerId, PointF startPoint, PointF endPoint, int gssZIndex, String hexColor) {
        // createArrow stores both points and raises needsUpdate, so the first render builds the
        // geometry.
        super(uuid, gssPeerId, gssZIndex, hexColor);
        drawableType = TelestrationType.ARROWS;
        createArrow(startPoint, endPoint);
    }

    /**
     * Only the distance between the two points matters here; direction and position are applied
     * later by computeTransformMatrix.
     */
    public final void buildArrowVertices(PointF worldPoint1, PointF worldPoint2, boolean isScreenSmall) {
        Context context = HLGssVideoManager.INSTANCE.getContext();
        Resources resources = context.getResources();

        float lineLength = (float)Math.sqrt(Math.pow(worldPoint2.x - worldPoint1.x, 2) + Math.pow(worldPoint2.y - worldPoint1.y, 2));
        float arrowLength = resources.getDimensionPixelSize(R.dimen.telestration_arrow_head_length) * scale;
        float arrowWidth = resources.getDimensionPixelSize(R.dimen.telestration_arrow_head_width) * scale;
        float lineWidth = resources.getDimensionPixelSize(R.dimen.telestration_line_width) * scale;
        // Small screens halve all three sizes, so a 30 px head becomes 15 px.
        if (isScreenSmall) {
            arrowLength /= 2.0f;
            arrowWidth /= 2.0f;
            lineWidth /= 2.0f;
        }

        float endOfLineX, endOfArrowheadX, headEdgeX, z = openGLZIndex;
        // Example: lineLength 100 and arrowLength 30 give a shaft from 0 to 70 and a head from 70
        // to a tip at 100. With lineLength 20 the shaft has zero length and the head still spans 0
        // to 30, so the arrow is drawn longer than the two points are apart.
        if (lineLength > arrowLength) {
            // NOTE: THIS IS OUR CONVENTION. POINTING RIGHT == +X, RIGHT SIDE IS ARROWHEAD
            endOfLineX = lineLength - arrowLength;
            endOfArrowheadX = arrowLength + endOfLineX;
            headEdgeX = endOfLineX;
        }
        else {
            endOfLineX = 0;
            endOfArrowheadX = arrowLength;
            headEdgeX = 0;
        }

        // 7 points
        float vertices[] = {
                0f, -lineWidth / 2f, z,
                0f, lineWidth / 2f, z,
                endOfLineX, lineWidth / 2f, z,
                endOfLineX, -lineWidth / 2f, z,
                headEdgeX, arrowWidth / 2f, z,
                headEdgeX, -arrowWidth / 2f, z,
                endOfArrowheadX, 0f, z
        };

        // Four bytes per float, direct and in native order so GLES20 can read it.
        ByteBuffer vertexBB = ByteBuffer.allocateDirect(vertices.length * 4);
        vertexBB.order(ByteOrder.nativeOrder());

        vertexBuffer = vertexBB.asFloatBuffer();
        ((Buffer) vertexBuffer.put(vertices)).position(0);

        synchronized (this) {
            needsUpdate = false;
        }
    }

    /**
     * True only when both points exist and a change is flagged; read under the lock that
     * createArrow and setEndPosition take.
     */
    public final boolean isUpdatePending() {
        synchronized (this) {
            return startPoint != null && endPoint != null && needsUpdate;
        }
    }

    /*
     * Public methods
     */

    public void createArrow(PointF worldPoint1, PointF worldPoint2) {
        synchronized (this) {
            startPoint = worldPoint1;
            endPoint = worldPoint2;
            needsUpdate = true;
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Forces render to rebuild the vertices and matrix after a pause.
        needsUpdate = true;
    }

    /**
     * Draws under depth testing through the shader's position attribute, color uniform and
     * transformationMatrix uniform; does nothing until both points are set.
     */
    @Override
    public void render(Shader shader, Rect screenDimensions) {
        if (startPoint == null || endPoint == null) return;
        setupGL();
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        if (isUpdatePending() || vertexBuffer == null) {
            synchronized (this) {
                // Points are converted with the current screen rectangle, so a new screen size
                // only takes effect on the next flagged rebuild.
                PointF screenCoordinate1 = TelestrationUtil.pointToScreenCoordinates(startPoint, screenDimensions);
                PointF screenCoordinate2 = TelestrationUtil.pointToScreenCoordinates(endPoint, screenDimensions);
                boolean isScreenSmall = UIConstants.INSTANCE.isScreenSmall(screenDimensions);
                buildArrowVertices(screenCoordinate1, screenCoordinate2, isScreenSmall);
                computeTransformMatrix(screenCoordinate1, screenCoordinate2, screenDimensions);
            }
        }

        int positionHandle = shader.getAttribLocation("position");
        int colorHandle = shader.getUniformLocation("color");
        int matrixHandler = shader.getUniformLocation("transformationMatrix");

        // Set the transformation matrix
        GLES20.glUniformMatrix4fv(matrixHandler, 1, false, transformMatrix, 0);

        GLES20.glUniform3fv(colorHandle, 1, colorBuffer);

        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);

        // Nine indices: 0-1-2 and 0-2-3 fill the shaft rectangle, 4-5-6 the head triangle.
        int count = 9;
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, count, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        GLES20.glDisableVertexAttribArray(positionHandle);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    public void setEndPosition(PointF worldCoordinates) {
        synchronized (this) {
            endPoint = worldCoordinates;
            needsUpdate = true;
        }
    }

    @Override
    public void setOpenGLZIndex(float openGLZIndex) {
        super.setOpenGLZIndex(openGLZIndex);
        // The z value is written into every vertex, so a new z index needs a rebuild.
        needsUpdate = true;
    }

    @Override
    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            needsUpdate = true;
        }
    }

    @Override
    public void setupGL() {
        if (initialized) return;

        short indices[] = { // 9 points
                0, 1, 2,
                0, 2, 3,
                4, 5, 6
        };

        ByteBuffer indexBB = ByteBuffer.allocateDirect(indices.length * 2);
        indexBB.order(ByteOrder.nativeOrder());

        indexBuffer = indexBB.asShortBuffer();
        ((Buffer) indexBuffer.put(indices)).position(0);

        super.setupGL();
    }

    @Override
    public void tearDown() {
        initialized = false;
    }

    /**
     * Applies a new end point, z index and color, flags a rebuild if any differ and returns
     * whether one did; the start point is kept. newColorHex must be non-null because equals is
     * called on it.
     */
    public synchronized boolean update(PointF newEndPoint, int newGssZIndex, String newColorHex) {
        boolean needsUpdate = false;

        if (newEndPoint != null && !newEndPoint.equals(endPoint)) {
            endPoint = newEndPoint;
            needsUpdate = true;
        }
        if (this.gssZIndex != newGssZIndex) {
            setGssZIndex(newGssZIndex);
            needsUpdate = true;
        }
        if (!newColorHex.equals(hexColor)) {
            setColorHex(newColorHex);
            needsUpdate = true;
        }

        // The local flag shadows the field, which is only raised here, never cleared.
        if (!this.needsUpdate && needsUpdate) {
            this.needsUpdate = true;
        }
        return needsUpdate;
    }

    /**
     * Result is scale times translate times rotate, so each vertex is rotated about the origin,
     * moved to the start point, then divided by screen width and height. Example: start (100,200),
     * end (100,300) gives 90 degrees, so a tip at local x 100 lands at (100,300); on a 1000x500
     * screen that is (0.1,0.6).
     */
    public final void computeTransformMatrix(PointF worldPoint1, PointF worldPoint2, Rect screenDimensions) {
        float deltaX = worldPoint2.x - worldPoint1.x;
        float deltaY = worldPoint2.y - worldPoint1.y;
        double radians = Math.atan2(deltaY, deltaX);

        double degrees = Math.toDegrees(radians);
        // Maps atan2's range of -180 to 180 degrees into 0 to 360; the rotation is the same either
        // way.
        if(degrees < 0) degrees += 360;

        float[] rotationMatrix = new float[16];
        Matrix.setIdentityM(rotationMatrix,0);
        Matrix.rotateM(rotationMatrix, 0, (float)degrees, 0, 0, 1);

        float[] translationMatrix = new float[16];
        Matrix.setIdentityM(translationMatrix,0);
        Matrix.translateM(translationMatrix,0, worldPoint1.x, worldPoint1.y, 0);

        float[] scaleMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix,0);
        Matrix.scaleM(scaleMatrix,0, 1.0f / (float)screenDimensions.width(), 1.0f / (float)screenDimensions.height(), 1);

        float[] temp = new float[16];
        Matrix.multiplyMM(temp, 0, translationMatrix, 0, rotationMatrix, 0);
        transformMatrix = new float[16];
        Matrix.multiplyMM(transformMatrix, 0, scaleMatrix, 0, temp, 0);
    }
}
