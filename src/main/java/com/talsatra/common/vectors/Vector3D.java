/*
 * Holds three public double components that callers read and write directly; the class only adds
 * zeroing, the Euclidean length and a printable form.
 */
package com.talsatra.common.vectors;

/**
 * A mutable three-dimensional vector.
 */
public class Vector3D {
    public double x;
    public double y;
    public double z;

    public Vector3D() {
    }

    public Vector3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Back to the zero vector.
     */
    public void reset() {
        x = 0;
        y = 0;
        z = 0;
    }

    public double length() {
        // Euclidean norm; for (3, 4, 0) this gives 5.
        return Math.sqrt(x * x + y * y + z * z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
