package com.talsatra.common.utils;

import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * Maps points between a view and the image it shows through a matrix.
 */
public class MatrixUtils {

    /**
     * The point on the original image under the view point (x, y), for an image drawn through
     * the matrix: the matrix's inverse applied to the point.
     */
    public static PointF toOriginalPoint(Matrix matrix, float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new PointF(point[0], point[1]);
    }
}
