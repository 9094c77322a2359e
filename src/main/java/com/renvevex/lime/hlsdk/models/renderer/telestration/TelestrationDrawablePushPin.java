package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.renvevex.libballyhooj.gss.TelestrationType;
import com.renvevex.lime.hlsdk.R;
import com.renvevex.lime.hlsdk.core.android_util.UIConstants;
import com.renvevex.lime.hlsdk.misc.PictureManager;
import com.renvevex.lime.hlsdk.models.renderer.DrawablePlane;
import com.renvevex.lime.hlsdk.models.renderer.Shader;
import com.renvevex.lime.hlsdk.models.renderer.Texture;
import com.renvevex.lime.hlsdk.models.renderer.TextureManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import timber.log.Timber;

/**
 * A pushpin drawn on a 2D surface.
 */
public class TelestrationDrawablePushPin extends TelestrationDrawable {

    public DrawablePlane plane = null;
    public Texture tex = null;

    /**
     * Sizes are in pixels: 64 and 32 density-independent units scaled by the system density and
     * truncated to int. At density 2.0 that gives 128 and 64; at 1.5 it gives 96 and 48.
     */
    public int normalSize = (int)(64 * Resources.getSystem().getDisplayMetrics().density);
    public int smallSize = (int)(32 * Resources.getSystem().getDisplayMetrics().density);

    //location in 2D space
    public PointF location = null;
    /**
     * Set whenever location or scale changes. render rebuilds modelMatrix while this is true or
     * the surface dimensions have changed, then clears it.
     */
    public boolean needsMatrixUpdate;
    private Rect matrixSurfaceDimensions = null;
    public FloatBuffer textureCoordBuffer = null;

    public float[] modelMatrix = new float[16];
    public float scale = 1.0f;

    /**
     * Takes a center point in sceen coordinates and returns a rect
     * of a given size around that point.
     * @param point Center point in screen coordinates.
     * @param size The size of square to generate around the point.
     * @return A rect representing a square of the given size around that point, in screen coordinates.
     */
    @NonNull
    public final RectF rectAroundPoint(PointF point, int size) {
        // top takes the larger y and bottom the smaller. For point (100, 100) and size 64 this
        // gives left 68, top 132, right 132, bottom 68.
        return new RectF(
                point.x - size/2f,
                point.y + size/2f,
                point.x + size/2f,
                point.y - size/2f
        );
    }

    /**
     * This creates the texture on every call. It runs from setupGL and again from resume, so after
     * pause drops tex there is a texture to bind before the next render. The four coordinate pairs
     * are read one per vertex in the listed corner order.
     */
    public final void loadTextureCoordinates() {
        //load texture coordinates
        tex = TextureManager.INSTANCE.createTexture("PushPin", PictureManager.getInstance()
                .getBitmapFromResourceId(R.raw.icon2d_pin_on)); //create texture for this drawable
        float[] textureCoords = new float[] {   //texture coordinates
                tex.getCoordinates()[0], tex.getCoordinates()[3], // 0 left, bottom
                tex.getCoordinates()[0], tex.getCoordinates()[1], // 1 left, top
                tex.getCoordinates()[2], tex.getCoordinates()[1], // 2 right, top
                tex.getCoordinates()[2], tex.getCoordinates()[3], // 3 right, bottom
        };
        // 8 floats at 4 bytes each is 32 bytes, allocated direct and in native order so GL can
        // read it. Casting to Buffer before position(0) keeps the call linkable on runtimes where
        // FloatBuffer does not override position. Resetting the position makes the attribute
        // pointer read from the first coordinate.
        ByteBuffer textureCoordinatesBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4);
        textureCoordinatesBuffer.order(ByteOrder.nativeOrder());
        textureCoordBuffer = textureCoordinatesBuffer.asFloatBuffer();
        ((Buffer) textureCoordBuffer.put(textureCoords)).position(0);
    }

    /**
     * The plane starts as a normalSize square at the origin; render moves it each frame with
     * updatePosition. The model matrix stays identity until the first render applies location and
     * scale.
     */
    public TelestrationDrawablePushPin(String id, String owner, PointF pointIn, int zIndex, String colorIn) {
        super(id, owner, zIndex, colorIn);
        drawableType = TelestrationType.PUSH_PINS;
        createPushPin(pointIn);

        //create plane at new location
        plane = new DrawablePlane("PushPin", new RectF(0f, 0f, (float)normalSize, (float)normalSize));

        Matrix.setIdentityM(modelMatrix, 0);
        needsMatrixUpdate = true;
    }

    public void createPushPin(PointF pointIn) {
        //save incoming points
        location = pointIn;
    }

    public float getScale() { return scale; }

    @Override
    public void pause() {
        // Only the reference is dropped. render binds tex without a null check, so resume must run
        // before the next render.
        tex = null;
    }

    @Override
    public void render(Shader shader, Rect surfaceDimensions) {
        // Nothing is drawn until a location has been set.
        if(location == null) { return; }

        // GL resources are created lazily on the first render after construction or after
        // tearDown.
        if(!initialized) {
            setupGL();
        }

        //convert points to screen coordinates
        PointF absoluteScreenPoint = TelestrationUtil.pointToScreenCoordinates(location, surfaceDimensions);

        if(needsMatrixUpdate || !surfaceDimensions.equals(matrixSurfaceDimensions)) {
            updateModelMatrix(absoluteScreenPoint, surfaceDimensions);
            matrixSurfaceDimensions = new Rect(surfaceDimensions);
            needsMatrixUpdate = false;
        }

        //get location of glsl uniforms
        final int textureAttr = shader.getAttribLocation("a_textureCoordinate");
        final int uniform = shader.getUniformLocation("s_texture");
        final int uColor = shader.getUniformLocation("color");
        final int uMatrix = shader.getUniformLocation("modelMatrix");
        final int uZIndex = shader.getUniformLocation("z_index");

        //load background transformation matrices
        GLES20.glUniformMatrix4fv(uMatrix, 1, false, FloatBuffer.wrap(modelMatrix));
        // The matrix and z-index uniforms are set before the draw, so the plane is drawn with this
        // pin's own transform and depth.
        GLES20.glUniform1f(uZIndex, openGLZIndex);

        //allow transparency
        GLES20.glEnable(GLES20.GL_BLEND);
        // Blending and depth testing are switched on only for this draw and switched off again
        // after plane.render, so later draws do not inherit them.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);


        //bind texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        tex.bind();

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0
        GLES20.glUniform1i(uniform, 0);

        //pass texture coordinates to shader
        GLES20.glVertexAttribPointer(textureAttr, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureAttr);

        //color
        GLES20.glUniform3fv(uColor, 1, colorBuffer);

        //draw plane
        RectF pushpinRectInScreenCoordinates;
        //scale to device density
        if(UIConstants.INSTANCE.isScreenSmall(surfaceDimensions)) {
            // Small screens get smallSize. The offset is computed from the same size so the pin
            // lines up with its point at either size.
            pushpinRectInScreenCoordinates = rectAroundPoint(absoluteScreenPoint, smallSize);
            pushpinRectInScreenCoordinates = offsetRect(pushpinRectInScreenCoordinates, smallSize);

        } else {
            pushpinRectInScreenCoordinates = rectAroundPoint(absoluteScreenPoint, normalSize);
            pushpinRectInScreenCoordinates = offsetRect(pushpinRectInScreenCoordinates, normalSize);

        }
        plane.updatePosition(pushpinRectInScreenCoordinates);
        plane.render(shader.program());

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

    }

    /**
     * Move down the position of the push pin so that it lines up with its control point.
     * @param rectangle The rect to offset, in screen coordinates.
     * @param iconWidth The size of the icon the offsets are relative to.
     */
    public final RectF offsetRect(RectF rectangle, int iconWidth) {
        // The offsets are 10% of the icon size along x and 40% along y. With normalSize 128 they
        // come to 12.8 and 51.2 pixels.
        float leftOffset = iconWidth * 0.1f;
        float topOffset = iconWidth * 0.4f;

        return new RectF(
                rectangle.left + leftOffset,
                rectangle.top + topOffset,
                rectangle.right + leftOffset,
                rectangle.bottom + topOffset
        );
    }

    @Override
    public void resume() {
        loadTextureCoordinates();
    }

    public void setColor(final String inColor) {
        Timber.d(">>>>> setColor::%s", inColor);
        setColor2(inColor);
    }

    public void setPoint(final PointF point) {
        location = point;
        needsMatrixUpdate = true;
    }

    @Override
    public void setScale(float scaleIn) {
        // The flag is set only on a real change, so repeated calls with the same scale do not
        // force a matrix rebuild.
        if(scaleIn != scale) {
            scale = scaleIn;
            needsMatrixUpdate = true;
        }
    }

    @Override
    public void setupGL() {
        // This guard stops repeated calls from recreating the texture. tearDown clears
        // initialized, so the next render runs setup again.
        if(!initialized) {
            loadTextureCoordinates();
            super.setupGL();
        }
    }

    @Override
    public void tearDown() {
        // Only the flag is reset; the texture is recreated on the next render through setupGL.
        initialized = false;
    }

    /**
     * Update a pushpin based on new values.
     * Can update color, zIndex, and location.
     */
    public boolean update(PointF point,
                          int zIndex,
                          String color
    ) {
        // TextUtils.equals treats two nulls as equal, so a null color matching a null current
        // color counts as no change.
        boolean changed = !TextUtils.equals(color, getHexColor());
        if(changed) {
            setColor(color);
        }

        // point must not be null. If location is still null, any point counts as a change and is
        // stored.
        if(!point.equals(location)) {
            changed = true;
            setPoint(point);
        }

        // Any one changed field makes the method return true, which callers use to decide whether
        // to refresh the models.
        if(this.gssZIndex != zIndex) {
            changed = true;
            setGssZIndex(zIndex);
        }

        return changed;
    }

    /**
     * Update the model matrix to scale the pin around its location.
     * @param pointInAbsoluteScreenSpace A point in absolute screen coordinates (not a percentage value)
     * @param surfaceDimensions A rect of the video surface dimensions. Not used.
     */
    public void updateModelMatrix(PointF pointInAbsoluteScreenSpace, Rect surfaceDimensions) {
        //center point in screen coordinates
        PointF centerPoint = pointInAbsoluteScreenSpace;

        // The final matrix is T(center) * S * T(-center), which scales about the pin's screen
        // point instead of the origin. With center (100, 50) and scale 2, point (110, 50) maps to
        // (10, 0), then (20, 0), then (120, 50), while the center stays at (100, 50).
        float modelMatrixTempTranslate1[] = new float[16];           //translate the pin to the origin, for scaling
        float modelMatrixTempTranslate2[] = new float[16];           //translate the pin back from origin to its location
        float modelMatrixTempScale[] = new float[16];                 //handle scaling the object

        float modelMatrixTemp[] = new float[16];                     //needed to perform multiplications

        //set identity matrices
        Matrix.setIdentityM(modelMatrixTempTranslate1, 0);
        Matrix.setIdentityM(modelMatrixTempTranslate2, 0);
        Matrix.setIdentityM(modelMatrixTempScale, 0);

        //translate to origin
        Matrix.translateM(modelMatrixTempTranslate1, 0, -centerPoint.x, -centerPoint.y, 0f);
        //translate back to location
        Matrix.translateM(modelMatrixTempTranslate2, 0, centerPoint.x, centerPoint.y, 0f);

        //scale
        Matrix.scaleM(modelMatrixTempScale, 0, scale, scale, 1.0f);

        //multiply out
        // (scale * (translate_the_origin)
        Matrix.multiplyMM(modelMatrixTemp, 0, modelMatrixTempScale, 0, modelMatrixTempTranslate1, 0);
        // (translate * (scale * (translate_the_origin))
        Matrix.multiplyMM(modelMatrix, 0, modelMatrixTempTranslate2, 0, modelMatrixTemp, 0);
    }

}
