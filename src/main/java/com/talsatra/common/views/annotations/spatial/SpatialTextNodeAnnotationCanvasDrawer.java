/*
 * Draws a spatial text annotation as a fixed 350 by 100 node whose bottom-center sits on a given
 * point. updateProperties sets the color, shortens the text and computes the rectangle. draw then
 * paints a tinted background drawable into that rectangle and lays out white, centered text inside
 * it with padding. updateProperties must run before draw, getRect or getLayerNumberBoxLocation,
 * since mRect stays null until then.
 */
package com.talsatra.common.views.annotations.spatial;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.common.views.annotations.AbsAnnotationCanvasDrawer;
import com.talsatra.fieldbitcommon.R;

public class SpatialTextNodeAnnotationCanvasDrawer extends AbsAnnotationCanvasDrawer {
    private static final float NODE_RECT_WIDTH = 350;
    private static final float NODE_RECT_HEIGHT = 100;
    /**
     * Padding in pixels between the node edge and the text, read once from resources when the
     * class loads.
     */
    public static final int NOTE_TEXT_PADDING = ResourcesManager.getDimensionPixelSize(R.dimen.scene_node_padding_px);
    private static final float NODE_TEXT_SIZE =  ResourcesManager.getDimensionPixelSize(R.dimen.scene_node_text_size);

    private RectF mRect;
    private String mText;
    /**
     * Text paint seeded from mPaint at construction; getTextPaint sets its size, anti-aliasing and
     * dithering again on each use.
     */
    private TextPaint mTextPaint = new TextPaint(mPaint);


    public void updateProperties(int color, String text, PointF point) {
        setColor(color);
        mText = correctTextWidth(text);
        // The node sits above the point and is centered on it horizontally: for point (500, 400)
        // the rectangle is left 325, top 300, right 675, bottom 400.
        mRect = new RectF(
                point.x - NODE_RECT_WIDTH / 2,
                point.y - NODE_RECT_HEIGHT,
                point.x + NODE_RECT_WIDTH / 2,
                point.y
        );
    }

    @Override
    protected PointF getLayerNumberBoxLocation(int layerNumber) {
        // Ignores layerNumber and anchors the box at the node's top-left corner.
        return new PointF(mRect.left, mRect.top);
    }

    @Override
    protected void draw(Canvas canvas, boolean glow) {
        Drawable background = ResourcesManager.getResources()
                .getDrawable(R.drawable.spatial_text_ar_node_background, null);
        background.setTint(mColor);
        background.setBounds((int)mRect.left, (int)mRect.top, (int)mRect.right, (int)mRect.bottom);
        background.draw(canvas);
        // Returns mPaint to defaults with only the node text size set once the background is
        // drawn; the text itself is drawn with mTextPaint.
        resetPaint();
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        TextPaint textPaint = getTextPaint();
        textPaint.setColor(Color.WHITE);
        // Wraps the text to the node width minus padding on both sides and centers each line.
        StaticLayout staticLayout = new StaticLayout(
                mText,
                textPaint,
                (int)NODE_RECT_WIDTH - 2 * NOTE_TEXT_PADDING,
                Layout.Alignment.ALIGN_CENTER,
                1.0f,
                1.0f,
                false
        );
        // Saving and restoring keeps the translation from carrying over to later drawing on the
        // same canvas.
        canvas.save();
        canvas.translate(mRect.left + NOTE_TEXT_PADDING, mRect.top + NOTE_TEXT_PADDING);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    private void resetPaint() {
        mPaint.reset();
        mPaint.setTextSize(NODE_TEXT_SIZE);
    }

    public RectF getRect() {
        return mRect;
    }

    private TextPaint getTextPaint(){
        mTextPaint.setTextSize(NODE_TEXT_SIZE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        return mTextPaint;
    }

    // Shortens the text until it fits the node width, then appends an ellipsis
    private String correctTextWidth(String line){
        // The allowed width leaves twice the padding on each side, narrower than the width the
        // layout in drawText wraps to.
        float TEXT_WIDTH = NODE_RECT_WIDTH - (NOTE_TEXT_PADDING*4);

        Paint textPaint = getTextPaint();
        if (textPaint.measureText(line) <= TEXT_WIDTH) {
            return line;
        }

        int textLength = line.length();
        // Drops one trailing character per pass; the loop stops at the latest when textLength
        // reaches zero, since an empty range measures zero.
        while (textPaint.measureText(line + "…", 0, textLength) > TEXT_WIDTH){
            textLength--;
        }
        return line.substring(0, textLength) + "…";
    }
}
