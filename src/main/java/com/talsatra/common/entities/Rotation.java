package com.talsatra.common.entities;

import java.io.Serializable;

/**
 * An annotation's rotation in degrees about the X, Y (mirroring, 0 or 180) and Z (in the image
 * plane) axes.
 */
public class Rotation implements Serializable {
    private float mX;
    private float mY;
    private float mZ;

    public Rotation() {
    }

    public Rotation(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    public Rotation(Rotation other) {
        this(other.mX, other.mY, other.mZ);
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public float getZ() {
        return mZ;
    }

    public void setZ(float z) {
        mZ = z;
    }
}
