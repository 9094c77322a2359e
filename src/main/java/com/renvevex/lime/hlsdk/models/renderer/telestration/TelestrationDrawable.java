package com.renvevex.lime.hlsdk.models.renderer.telestration;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.renvevex.libballyhooj.gss.TelestrationType;
import com.renvevex.lime.hlsdk.models.gss.HLGssVideoManager;
import com.renvevex.lime.hlsdk.models.renderer.Shader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import timber.log.Timber;

/**
 * Represents a Telestration object that will be drawn on the receiver screens. This class can be
 * extended to allow additional subclasses to be composed of the graphics primitives that the
 * TelestrationDrawable is to draw.
 */
public abstract class TelestrationDrawable implements Comparable<TelestrationDrawable> {

    public static final String DEFAULT_COLOR = "#FF0000";

    /**
     * Denotes if the buffers of this TelestrationDrawable have been initialized
     */
    public boolean initialized = false;

    /**
     * The participant ID of the originator (or owner) of this TelestrationDrawable
     */
    public String owner = "";

    /**
     * The unique identifier for this TelestrationDrawable
     */
    public String uid = null;

    /**
     * This TelestrationDrawable's curve position in the list of all curves to render.
     */
    public int gssZIndex;

    /**
     * This TelestrationDrawable's curve position in the list of all curves to render in OpenGL
     */
    public float openGLZIndex;

    public TelestrationType drawableType = TelestrationType.CURVES;

    /**
     * Hexadecimal color of this Drawable.
     */
    public String hexColor = DEFAULT_COLOR;

    /**
     * Buffer to store color as r, g, b float buffer for GLES20
     */
    public FloatBuffer colorBuffer = null;

    /**
     * Accepts the color with or without a leading '#'. An empty string, a null or an unparseable
     * value throws. If parseColor throws, hexColor keeps its old value. Alpha is dropped and RGB
     * is scaled to 0..1; for example "FF8000" gives (1.0, 0.502, 0.0).
     */
    public void setColor2(String color) {
        Timber.d(">>>>> color is 1: %s", color);
        if (color.charAt(0) != '#') {
            color = "#" + color;
        }
        Timber.d(">>>>> color is 2: %s", color);
        int colorPrimitive = Color.parseColor(color);
        hexColor = color;
        Timber.d(">>>>> color is 3: %s", color);

        float[] rgbArray = new float[]{
                Color.red(colorPrimitive)/255f, Color.green(colorPrimitive)/255f,
                Color.blue(colorPrimitive)/255f};
        // A direct, native-order buffer of 3 floats (12 bytes), rewound to 0 so glUniform3fv reads
        // from the start.
        ByteBuffer bufByte = ByteBuffer.allocateDirect(rgbArray.length * Float.BYTES);
        bufByte.order(ByteOrder.nativeOrder());
        colorBuffer = bufByte.asFloatBuffer();
        colorBuffer.put(rgbArray).position(0);
    }

    /**
     * Constructor
     * @param owner Participant ID of the user who is the owner of the Drawable
     * @param uid The unique identifier assigned to this TelestrationDrawable
     * @param gssZIndex The position of this TelestrationDrawable in the stack for all TelestrationDrawables
     */
    public TelestrationDrawable(String owner, String uid, int gssZIndex) {
        // Uses DEFAULT_COLOR.
        this(owner, uid, gssZIndex, DEFAULT_COLOR);
    }

    /**
     * Constructor
     * @param owner Participant ID of the user who is the owner of the Drawable
     * @param uid The unique identifier assigned to this TelestrationDrawable; if empty, one is
     *            derived from the hashCode
     * @param gssZIndex The position of this TelestrationDrawable in the stack for all TelestrationDrawables
     * @param hexColor The hexadecimal representation of the color that this drawable is to be rendered as
     */
    public TelestrationDrawable(String owner, String uid, int gssZIndex, String hexColor) {
        this.owner = owner;
        this.gssZIndex = gssZIndex;

        // A null or empty uid is replaced by this object's hashCode as a string.
        if (uid == null || uid.equals(""))
            uid = String.valueOf(hashCode());
        this.uid = uid;
        // Runs from the constructor, so an override would run before subclass fields are
        // initialized.
        setColor2(hexColor);
    }

    public TelestrationType getDrawableType() { return drawableType; }

    /**
     * Returns the Z-index of this TelestrationDrawable, denoting its place in the order in which all
     * TelestrationDrawables are to be drawn.
     * @return The Z-index of this TelestrationDrawable
     */
    public int getGssZIndex() { return gssZIndex; }

    /**
     * Returns the hexadecimal representation of the color that this drawable is to be rendered as
     * @return The hexadecimal representation of the color that this drawable is to be rendered as
     */
    public String getHexColor() {
        return hexColor;
    }


    public float getOpenGLZIndex() { return openGLZIndex; }

    /**
     * Returns the participant ID of the owner of this TelestrationDrawable
     * @return The participant ID of the owner
     */
    public String getOwner() {
        return owner;
    }

    /**
     * Returns the unique ID of this TelestrationDrawable
     * @return The unique ID of this TelestrationDrawable
     */
    public String getUid() {
        return uid;
    }

    /**
     * Returns true if the buffers of this Drawable has been initialized in the OpenGL surface.
     * @return true if the buffers of this Drawable has been initialized
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null owner matches a null local participant
     * ID.
     */
    public boolean isLocalOwner() {
        String localParticipantId =
                HLGssVideoManager.INSTANCE.getLocalParticipant().getParticipantId();
        return TextUtils.equals(owner, localParticipantId);
    }

    /**
     * Changes the render color of this TelestrationDrawable
     * @param hexColor The new color to render this object as, represented as a hexadecimal string
     */
    public void setColorHex(String hexColor) {
        Timber.d(">>>>> setColorHex::%s", hexColor);
        setColor2(hexColor);
    }

    /**
     * Sets the new Z-index of this TelestrationDrawable, denoting its place in the order in which
     * all TelestrationDrawables are to be drawn
     * @param gssZIndex The new Z-index of this TelestrationDrawable
     */
    public void setGssZIndex(int gssZIndex) { this.gssZIndex = gssZIndex; }

    public void setOpenGLZIndex(float openGLZIndex) { this.openGLZIndex = openGLZIndex; }

    /**
     * Marks the buffers of this TelestrationDrawable as initialized. Overriding implementations
     * should call super.setupGL().
     */
    public void setupGL() {
        initialized = true;
    }

    @Override
    public int compareTo(TelestrationDrawable t) {
        // Orders by gssZIndex only, so drawables with the same gssZIndex compare equal.
        // openGLZIndex is not considered.
        return Float.compare(gssZIndex, t.gssZIndex);
    }

    /**
     * Lifecycle and scaling hooks are no-ops here, for subclasses to override.
     */
    public void pause() {
    }

    /**
     * Method for drawing this TelestrationDrawable. Subclasses can override this method in order
     * compose the Drawable exactly how they want it.
     * @param shader The OpenGL Shader Object
     * @param screenSize Size of the telestration surface view
     */
    public void render(Shader shader, Rect screenSize) {

    }

    public void resume() {
    }

    public void setScale(float scaleFactor) {
    }
    public void setup() {
    }
    public void setupForSize(Rect screenSize) {
    }
    public void tearDown() {
    }
}
