package com.renvevex.tinysplinej;

/**
 * Smooth curves through points: a cubic spline (Catmull-Rom, passing through every control point,
 * with the end points repeated at the ends) sampled at evenly spaced parameters.
 */
public final class TinySplineJ {
    public static final int SUCCESS = 0;
    /** The degree is not a cubic one. */
    public static final int ERROR_DEGREE = -1;
    /** No points, a dimension below 1, or fewer floats than the points need. */
    public static final int ERROR_POINTS = -2;
    /** The step is not above zero. */
    public static final int ERROR_STEP = -3;

    private TinySplineJ() {
    }

    /**
     * Fills out with points of the curve through the first nCtrlp points of ctrlp (dimension
     * floats each), taken at the parameters 0, step, 2 * step, ... of the curve running from 0 at
     * the first point to 1 at the last; out's length decides how many are written. Returns SUCCESS,
     * or a negative error code with out untouched.
     */
    public static int createBezierCurve(int degree, int dimension, float[] ctrlp, int nCtrlp,
                                        float step, float[] out) {
        if (degree != 3) {
            return ERROR_DEGREE;
        }
        if (dimension < 1 || nCtrlp < 1 || ctrlp == null || ctrlp.length < nCtrlp * dimension || out == null) {
            return ERROR_POINTS;
        }
        if (!(step > 0f)) {
            return ERROR_STEP;
        }
        int samples = out.length / dimension;
        int segments = nCtrlp - 1;
        for (int k = 0; k < samples; k++) {
            float u = Math.min(1f, k * step);
            int base = k * dimension;
            if (segments == 0) {
                System.arraycopy(ctrlp, 0, out, base, dimension);
                continue;
            }
            float position = u * segments;
            int segment = Math.min((int) position, segments - 1);
            float t = position - segment;
            int p0 = Math.max(segment - 1, 0);
            int p1 = segment;
            int p2 = segment + 1;
            int p3 = Math.min(segment + 2, segments);
            float t2 = t * t;
            float t3 = t2 * t;
            for (int d = 0; d < dimension; d++) {
                float a = ctrlp[p0 * dimension + d];
                float b = ctrlp[p1 * dimension + d];
                float c = ctrlp[p2 * dimension + d];
                float e = ctrlp[p3 * dimension + d];
                out[base + d] = 0.5f * (2f * b
                        + (c - a) * t
                        + (2f * a - 5f * b + 4f * c - e) * t2
                        + (3f * b - a - 3f * c + e) * t3);
            }
        }
        return SUCCESS;
    }
}
