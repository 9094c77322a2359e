package com.talsatra.common.utils;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.talsatra.common.entities.Rotation;

/**
 * Geometry of annotations on a canvas: scaling to another image size, rotating about a center and
 * which side of a line a point lies on.
 */
public class CanvasUtils {

    /** The point scaled by the factor's x and y. */
    public static PointF factorPoint(PointF point, PointF factor) {
        return new PointF(point.x * factor.x, point.y * factor.y);
    }

    /** The rect scaled by the factor's x and y. */
    public static RectF factorRect(RectF rect, PointF factor) {
        return new RectF(rect.left * factor.x, rect.top * factor.y, rect.right * factor.x, rect.bottom * factor.y);
    }

    /** A length scaled with the image width. */
    public static float factorSize(float size, PointF factor) {
        return size * factor.x;
    }

    /** The point rotated by the given degrees (clockwise on screen) about the center. */
    public static PointF getRotatedPoint(PointF point, float degrees, float centerX, float centerY) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        float dx = point.x - centerX;
        float dy = point.y - centerY;
        return new PointF((float) (centerX + dx * cos - dy * sin), (float) (centerY + dx * sin + dy * cos));
    }

    /**
     * Turns the canvas about the center by the rotation: Z in the plane, and X and Y as seen from
     * the front (180 degrees mirrors it vertically or horizontally).
     */
    public static void rotateCanvas(Canvas canvas, Rotation rotation, float centerX, float centerY) {
        canvas.rotate(rotation.getZ(), centerX, centerY);
        float scaleX = (float) Math.cos(Math.toRadians(rotation.getY()));
        float scaleY = (float) Math.cos(Math.toRadians(rotation.getX()));
        canvas.scale(scaleX, scaleY, centerX, centerY);
    }

    /**
     * Whether the point lies to the left of the line from start to end (in screen coordinates,
     * y pointing down).
     */
    public static boolean isPointToLeftOfLine(PointF point, PointF lineStart, PointF lineEnd) {
        return (lineEnd.x - lineStart.x) * (point.y - lineStart.y) - (lineEnd.y - lineStart.y) * (point.x - lineStart.x) < 0;
    }
}
