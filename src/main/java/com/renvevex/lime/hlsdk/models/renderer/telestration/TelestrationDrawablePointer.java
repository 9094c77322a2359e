/*
 * Draws a laser-pointer telestration: a textured square of pointerSize pixels centred on one
 * point, tinted by the drawable's color and alpha-blended over the scene. setupGL uploads the
 * texture and its coordinate buffer on first render, resume uploads them again, and pause drops
 * the texture reference. update, setPoint and setColor change what the next render shows; render
 * recomputes the square's bounds every frame.
 */
package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.renvevex.libballyhooj.gss.TelestrationType;
import com.renvevex.lime.hlsdk.R;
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

public class TelestrationDrawablePointer extends TelestrationDrawable {

    public DrawablePlane plane = null;
    public Texture texture = null;
    /**
     * Side of the square in pixels.
     */
    public int pointerSize = 64;
    /**
     * Render draws nothing while this is null.
     */
    public PointF position = null;
    public FloatBuffer textureCoordBuffer = null;

    /*
     * Constructor
     */

    public TelestrationDrawablePointer(String uuid, String gssPeerId, PointF position, String hexColor) {
        super(uuid, gssPeerId, 0, hexColor);
        drawableType = TelestrationType.POINTERS;

        createPointer(position);
        // The starting rectangle is replaced on every render by updatePosition.
        plane = new DrawablePlane("laserPlane", new RectF(0, 0, (float)pointerSize, (float)pointerSize));
    }

    public final void uploadTexture() {
        Bitmap bitmap = PictureManager.getInstance().getBitmapFromResourceId(R.raw.laser_pointer);
        texture = TextureManager.INSTANCE.createTexture("LaserPointer", bitmap);

        // Each pair takes one of entries 0 and 2 and one of entries 1 and 3, giving the four
        // corners of the texture's region in turn.
        float[] textureCoordinates = new float[] {
                // Mapping coordinate pairs to vertices
                texture.getCoordinates()[0], texture.getCoordinates()[3],
                texture.getCoordinates()[0], texture.getCoordinates()[1],
                texture.getCoordinates()[2], texture.getCoordinates()[1],
                texture.getCoordinates()[2], texture.getCoordinates()[3]
        };

        ByteBuffer textureCoordBB = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
        textureCoordBB.order(ByteOrder.nativeOrder());
        textureCoordBuffer = textureCoordBB.asFloatBuffer();
        ((Buffer) textureCoordBuffer.put(textureCoordinates)).position(0);
    }

    public void createPointer(PointF worldPoint) {
        this.position = worldPoint;
    }

    @Override
    public void pause() {
        // Only the texture reference is dropped; resume uploads it again.
        texture = null;
    }

    @Override
    public void render(Shader shader, Rect screenDimensions) {
        if (position == null) return;
        // Runs on first use and again after tearDown clears initialized.
        if (!initialized) setupGL();

        int texCoordHandle = shader.getAttribLocation("a_textureCoordinate");
        int samplerHandle = shader.getUniformLocation("s_texture");
        int colorHandle = shader.getUniformLocation( "color");

        // Standard alpha blending, so transparent texels leave the scene behind visible.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // The sampler uniform is set to 0 to match texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        texture.bind();
        GLES20.glUniform1i(samplerHandle, 0);

        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordHandle);

        GLES20.glUniform3fv(colorHandle, 1, colorBuffer);

        PointF screenCoordinates = TelestrationUtil.pointToScreenCoordinates(position, screenDimensions);

        // pointerSize / 2 is integer division, 32 for 64. Example: screen point (300,200) gives
        // left 268, top 232, right 332, bottom 168; top is the larger y.
        RectF bounds = new RectF(
                screenCoordinates.x - pointerSize / 2,
                screenCoordinates.y + pointerSize / 2,
                screenCoordinates.x + pointerSize / 2,
                screenCoordinates.y - pointerSize / 2);

        plane.updatePosition(bounds);
        plane.render(shader.program());

        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void resume() {
        uploadTexture();
    }

    public void setColor(String hexColor) {
        Timber.d(">>>>> setColor::%s", hexColor);
        setColorHex(hexColor);
    }

    public void setPoint(PointF worldPoint) {
        this.position = worldPoint;
    }

    @Override
    public void setupGL() {
        if (initialized) return;

        uploadTexture();

        super.setupGL();
    }

    @Override
    public void tearDown() {
        initialized = false;
    }

    /**
     * Returns whether color or position changed. TextUtils.equals lets the color be null;
     * newPosition must be non-null because equals is called on it.
     */
    public boolean update(String newColorHex, PointF newPosition) {
        boolean needsUpdate = false;

        if (!TextUtils.equals(newColorHex, getHexColor())) {
            setColor(newColorHex);
            needsUpdate = true;
        }

        if (!newPosition.equals(position)) {
            setPoint(newPosition);
            needsUpdate = true;
        }

        return needsUpdate;
    }
}
