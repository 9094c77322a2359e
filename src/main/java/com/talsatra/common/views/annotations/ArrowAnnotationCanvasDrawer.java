/*
 * Draws a filled arrow from tail to head as one seven-point polygon, with a shaft as wide as the
 * annotation thickness and a triangular head of adjustable length. When a border is requested, a
 * white copy enlarged by the border thickness is drawn first and the coloured arrow is drawn over
 * it. Head and tail are set through updateProperties before drawing, and the single Path is reused
 * and reset after each arrow.
 */
package com.talsatra.common.views.annotations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

public class ArrowAnnotationCanvasDrawer extends AbsAnnotationCanvasDrawer {

    /**
     * Head length used until setArrowHeadSize is called.
     */
    public static final int DEFAULT_ARROW_HEAD_LENGTH = 17;

    private float mArrowHeadSize = DEFAULT_ARROW_HEAD_LENGTH;
    private PointF mHead;
    private PointF mTail;

    /**
     * Reused for every arrow; reset after each drawPath so segments do not pile up between draws.
     */
    private Path mArrowPath;

    public ArrowAnnotationCanvasDrawer() {
        mArrowPath = new Path();
    }

    public void updateProperties(int color, PointF head, PointF tail) {
        setColor(color);
        updateProperties(head, tail);
    }

    public void setArrowHeadSize(float arrowHeadSize) {
        mArrowHeadSize = arrowHeadSize;
    }

    public void updateProperties(PointF head, PointF tail) {
        mHead = head;
        mTail = tail;
    }

    @Override
    protected PointF getLayerNumberBoxLocation(int padding) {
        // Places the layer-number box at the tail, shifted up and left by the padding.
        return new PointF(mTail.x - padding, mTail.y - padding);
    }

    @Override
    protected void draw(Canvas canvas, boolean drawAsBorder) {
        // The border goes first so the coloured arrow covers all but its enlarged outer rim.
        if (drawAsBorder) {
            drawArrow(canvas, true, mHead, mTail);
        }
        drawArrow(canvas, false, mHead, mTail);

    }

    private void drawArrow(Canvas canvas, boolean isBorder, PointF head, PointF tail) {
        mPaint.setColor(isBorder ? Color.WHITE : mColor);

        // Angle perpendicular to the arrow's direction
        float m = (head.y - tail.y) / (head.x - tail.x);
        float mOrtho = -1 / m;

        float angle = (float) Math.atan(mOrtho);
        float arrowLength = (float) Math.sqrt(Math.pow(head.x - tail.x, 2) + Math.pow(head.y - tail.y, 2));

        // Point where the shaft ends and the arrow head begins
        float endLineX = tail.x + ((arrowLength - mArrowHeadSize - (isBorder ? mAnnotationsBorderThickness : 0)) / arrowLength) * (head.x - tail.x);
        float endLineY = tail.y + ((arrowLength - mArrowHeadSize - (isBorder ? mAnnotationsBorderThickness : 0)) / arrowLength) * (head.y - tail.y);

        // Tip of the arrow, extended past the head when drawing the border
        float endLineOneX = isBorder ? tail.x + ((1.6f * mAnnotationsBorderThickness + arrowLength) / arrowLength) * (head.x - tail.x) : head.x;
        float endLineOneY = isBorder ? tail.y + ((1.6f * mAnnotationsBorderThickness + arrowLength) / arrowLength) * (head.y - tail.y) : head.y;


        float cosAngle = (float) Math.cos(angle);
        float sinAngle = (float) Math.sin(angle);


        float startLineX = tail.x;
        float startLineY = tail.y;

        // The two tail corners sit half the line thickness to either side of the tail,
        // perpendicular to the shaft.
        float startLineOneX = startLineX + (mAnnotationThickness / 2 + (isBorder ? mAnnotationsBorderThickness : 0)) * cosAngle;
        float startLineOneY = startLineY + (mAnnotationThickness / 2 + (isBorder ? mAnnotationsBorderThickness : 0)) * sinAngle;

        float startLineTwoX = startLineX - (mAnnotationThickness / 2 + (isBorder ? mAnnotationsBorderThickness : 0)) * cosAngle;
        float startLineTwoY = startLineY - (mAnnotationThickness / 2 + (isBorder ? mAnnotationsBorderThickness : 0)) * sinAngle;

        // The head's base corners sit half the head length to either side of the shaft end,
        // widened by 1.6 border thicknesses for the border.
        float arrowStartX = endLineX + (mArrowHeadSize / 2 + (isBorder ? 1.6f * mAnnotationsBorderThickness : 0)) * cosAngle;
        float arrowStartY = endLineY + (mArrowHeadSize / 2 + (isBorder ? 1.6f * mAnnotationsBorderThickness : 0)) * sinAngle;

        float arrowEndX = endLineX - (mArrowHeadSize / 2 + (isBorder ? 1.6f * mAnnotationsBorderThickness : 0)) * cosAngle;
        float arrowEndY = endLineY - (mArrowHeadSize / 2 + (isBorder ? 1.6f * mAnnotationsBorderThickness : 0)) * sinAngle;

        // The shaft's end corners keep the shaft width where it meets the head.
        float arrowEndOneX = endLineX + (mAnnotationThickness / 2 + (isBorder ? mAnnotationsBorderThickness : 0)) * cosAngle;
        float arrowEndOneY = endLineY + (mAnnotationThickness / 2 + (isBorder ? mAnnotationsBorderThickness : 0)) * sinAngle;

        float arrowEndTwoX = endLineX - (mAnnotationThickness / 2 + (isBorder ? mAnnotationsBorderThickness : 0)) * cosAngle;
        float arrowEndTwoY = endLineY - (mAnnotationThickness / 2 + (isBorder ? mAnnotationsBorderThickness : 0)) * sinAngle;

        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);

        // The outline runs tail corner, other tail corner, shaft end, head base, tip, other head
        // base, shaft end, and back to the start.
        mArrowPath.moveTo(startLineOneX, startLineOneY);
        mArrowPath.lineTo(startLineTwoX, startLineTwoY);
        mArrowPath.lineTo(arrowEndTwoX, arrowEndTwoY);
        mArrowPath.lineTo(arrowEndX, arrowEndY);
        mArrowPath.lineTo(endLineOneX, endLineOneY);
        mArrowPath.lineTo(arrowStartX, arrowStartY);
        mArrowPath.lineTo(arrowEndOneX, arrowEndOneY);
        mArrowPath.lineTo(startLineOneX, startLineOneY);

        canvas.drawPath(mArrowPath, mPaint);
        mArrowPath.reset();
    }

    public float getArrowHeadSize() {
        return mArrowHeadSize;
    }
}
