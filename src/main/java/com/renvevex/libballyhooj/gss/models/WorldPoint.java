/*
 * Mutable 3D point whose three public float coordinates default to zero.
 */
package com.renvevex.libballyhooj.gss.models;

import androidx.annotation.NonNull;

public class WorldPoint {
    public float x;
    public float y;
    public float z;

    public WorldPoint() {
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
    }

    /**
     * Appends a newline and "(x, y, z)" to Object's class-name-and-hash text.
     */
    @NonNull
    @Override
    public String toString() {
        return super.toString() +
                "\n" + String.format("(%s, %s, %s)", x, y, z);
    }

    /**
     * Only the first three entries are read; a shorter array throws
     * ArrayIndexOutOfBoundsException.
     */
    public WorldPoint(float[] xyz) {
        x = xyz[0];
        y = xyz[1];
        z = xyz[2];
    }

    public WorldPoint(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

}
