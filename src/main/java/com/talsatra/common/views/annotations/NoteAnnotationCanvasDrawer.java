/*
 * Draws a note annotation in four parts: a translucent rounded box, wrapped and centered text
 * inside it (or a hint when the text is empty and the note is not final), a line from the box edge
 * toward a head point, and a filled circle at an anchor point. updateProperties stores the
 * geometry, then refreshes the text metrics from the picture bounds. It then refits the box to the
 * text and inside those bounds, moves the tail to the box center, and reports the new box to a
 * listener. Text size and padding are static and shared by every note, so the most recent
 * setBoundaries or initScaledParams call sets them for all notes.
 */
package com.talsatra.common.views.annotations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.utils.ResourcesManager;
import com.talsatra.fieldbitcommon.R;

/**
 * Draws a note annotation: a text box with a line to its anchor point.
 */
public class NoteAnnotationCanvasDrawer extends AbsAnnotationCanvasDrawer {

    private static final String TAG = "NoteAnnotCanvasDrawer";
    /**
     * This and the other static resource values are read when the class loads, so the application
     * context and resources must already be available.
     */
    private static final String NOTE_HINT = ResourcesManager.getString(R.string.note_hint);

    private static final int TEXT_SIZE_WIDTH_SCALE = 25;
    private static final int DEFAULT_BASE_CIRCLE_RADIUS = 10;
    private static final int BOX_ALPHA = 170;

    protected static final int DEFAULT_BORDER_THICKNESS = BaseTalsaTraApplication.getContext().getResources()
            .getDimensionPixelSize(R.dimen.border_thickness);

    public static final int NOTE_HINT_COLOR = ResourcesManager.getColor(R.color.note_hint);
    public static final float EDIT_BOX_SIZE = ResourcesManager.getDimensionPixelSize(R.dimen.note_default_height);
    public static final float NOTE_PADDING_FACTOR = ResourcesManager.getFloatResource(R.dimen.note_padding_factor);
    public static final int NOTE_TEXT_PADDING = ResourcesManager.getDimensionPixelSize(R.dimen.note_text_padding);
    /**
     * Set from the picture width in setBoundaries and stays 0 until boundaries differing from the
     * current ones arrive. Every note reads this one value.
     */
    public static float msNoteTextSize;
    /**
     * Written by both initScaledParams and setBoundaries, so whichever runs last decides the
     * padding used for fitting and clamping.
     */
    public static int msNoteTextPadding;
    public static float msEditBoxSize;

    private PointF mNoteLineHead;
    private PointF mNoteLineTail;
    private PointF mNoteLineHeadAnchor;
    private String mText;
    private RectF mRect;
    /**
     * Radius of the filled circle at the anchor, 10 px unless setBaseCircleRadius changes it.
     */
    private float mFactoredBaseCircleRadius;
    private RectF mBoundaries;
    /**
     * A box sized to the hint text, used only for its width and height as the smallest size a note
     * box may have.
     */
    private RectF mDefaultRect;
    /**
     * When false and the text is empty, the hint is drawn in place of the text.
     */
    private boolean mIsFinal;

    private TextPaint mTextPaint;

    public NoteAnnotationCanvasDrawer() {
        mFactoredBaseCircleRadius = DEFAULT_BASE_CIRCLE_RADIUS;
        mBoundaries = new RectF();
        // The text paint starts from the base paint's settings at construction. Text size,
        // anti-aliasing and dither are set on it again before each use.
        mTextPaint = new TextPaint(mPaint);
        mDefaultRect = new RectF();
    }


    @Override
    public void setAnnotationThicknessFactor(float factor) {
        super.setAnnotationThicknessFactor(factor);
        // The border thickness scales the resource dimension by the same factor, so a 2 px border
        // with factor 1.5 becomes 3.
        mAnnotationsBorderThickness = DEFAULT_BORDER_THICKNESS * factor;
    }

    /**
     * Static, so it changes the edit box size and padding for all notes. setBoundaries later
     * replaces the padding when it sees new bounds.
     */
    public static void initScaledParams(float factor) {
        msEditBoxSize = EDIT_BOX_SIZE * factor;
        msNoteTextPadding = (int) (NOTE_TEXT_PADDING * factor);
    }

    public void setBoundaries(RectF pictureRect) {
        // RectF.equals compares coordinates, so unchanged bounds skip this work. On a change, the
        // text size is width / 25 (a 1000-wide picture gives 40). The padding is 1% of the larger
        // side (1000×750 gives 10).
        if (!mBoundaries.equals(pictureRect)) {
            mBoundaries = pictureRect;
            msNoteTextSize = pictureRect.width() / TEXT_SIZE_WIDTH_SCALE;
            msNoteTextPadding = (int) (Math.max(mBoundaries.width(), mBoundaries.height()) * 0.01f);
            // Text size and padding are set first because getAdjustTextRect reads them. The
            // default rect is passed to resizeRectIfNeeded as both the rect and the minimum, so
            // only the clamp to the bounds takes effect there.
            mDefaultRect = new RectF();
            mDefaultRect = getAdjustTextRect(mDefaultRect, NOTE_HINT);
            mDefaultRect = resizeRectIfNeeded(mDefaultRect, mBoundaries);
        }
    }

    public void updateProperties(int color, String text, RectF updatedRect, PointF head, PointF tail,
                                 RectF pictureBoundaries, INoteModelListener modelListener) {
        setColor(color);
        // The head doubles as the anchor, and the note is marked final, so an empty note shows no
        // hint text.
        updateProperties(text, updatedRect, head, tail, head, true, pictureBoundaries, modelListener);
    }

    public void setBaseCircleRadius(float baseCircleRadius) {
        mFactoredBaseCircleRadius = baseCircleRadius;
    }

    public void updateProperties(String text, RectF updatedRect, PointF head, PointF tail,
                                 PointF noteLineHeadAnchor, boolean isFinal,
                                 RectF pictureBoundaries, INoteModelListener modelListener) {
        mText = text;
        mRect = updatedRect;
        mNoteLineHead = head;
        mNoteLineTail = tail;
        mNoteLineHeadAnchor = noteLineHeadAnchor;
        mIsFinal = isFinal;
        // The bounds are updated before the refit so the text size, padding and minimum box are
        // current. The listener receives the refitted rect, not updatedRect, and must not be null.
        setBoundaries(pictureBoundaries);
        resizeRectByText(mRect, mBoundaries);
        modelListener.onNoteModelUpdated(mRect);
    }

    @Override
    protected PointF getLayerNumberBoxLocation(int border) {
        // The box's own top-left corner; border does not shift it.
        return new PointF(mRect.left, mRect.top);
    }

    @Override
    protected void draw(Canvas canvas, boolean selected) {
        drawNote(canvas,selected,mNoteLineHead,mNoteLineTail,mRect,mNoteLineHeadAnchor,mBoundaries);
    }


    private void drawNote(Canvas canvas, boolean selected, PointF head, PointF tail,
                          RectF rect, PointF noteLineHeadAnchor, RectF pictureRect) {
        mPaint.setAntiAlias(true);
        mPaint.setColor(selected ? Color.WHITE : mColor);
        // Slope of the tail-to-head line. For a vertical line the slope is taken as 90, which
        // places the exit point just off tail.x: tail (100, 100) and bottom 130 give x1 ≈ 100.33.
        final float m = (head.x - tail.x != 0) ? (head.y - tail.y) / (head.x - tail.x) : 90;
        float x1 = 0;
        float y1 = 0;

        // find where the line from the tail to the head leaves the note box
        if (head.y > rect.bottom) {
            x1 = (m * tail.x + rect.bottom - tail.y) / m;
            if (x1 > rect.right) {
                x1 = rect.right;
                y1 = tail.y + m * x1 - m * tail.x;
            } else if (x1 < rect.left) {
                x1 = rect.left;
                y1 = tail.y + m * x1 - m * tail.x;
            } else {
                y1 = rect.bottom;
            }
        } else if (head.y < rect.top) {
            x1 = (m * tail.x + rect.top - tail.y) / m;
            if (x1 > rect.right) {
                x1 = rect.right;
                y1 = tail.y + m * x1 - m * tail.x;
            } else if (x1 < rect.left) {
                x1 = rect.left;
                y1 = tail.y + m * x1 - m * tail.x;
            } else {
                y1 = rect.top;
            }
        } else if (head.x > rect.right) {
            x1 = rect.right;
            y1 = tail.y + m * x1 - m * tail.x;
        } else if (head.x < rect.left) {
            x1 = rect.left;
            y1 = tail.y + m * x1 - m * tail.x;
        }
        mPaint.setStrokeWidth(mAnnotationsBorderThickness);

        // A zero coordinate means no exit point was found, so no line is drawn. An exit lying
        // exactly on x = 0 or y = 0 is skipped as well.
        if (!(x1 == 0 || y1 == 0)) {
            canvas.drawLine(x1, y1, head.x, head.y, mPaint);
        }

        // draw base circle
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        // The circle and then the box are drawn after the line, so they cover its ends.
        canvas.drawCircle(noteLineHeadAnchor.x, noteLineHeadAnchor.y, mFactoredBaseCircleRadius, mPaint);

        /* draw translucent box */
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
        // setColor reset alpha, so the box alpha is applied afterward: 170 out of 255, about 67%.
        mPaint.setAlpha(BOX_ALPHA);
        mPaint.setStrokeWidth(mAnnotationThickness);
        canvas.drawRoundRect(rect, mAnnotationThickness, mAnnotationThickness, mPaint);


        mPaint.setStyle(Paint.Style.STROKE);

        if (selected) {
            mPaint.setColor(Color.WHITE);
        }

        // The border is drawn opaque, in white when the note is selected.
        mPaint.setAlpha(255);
        mPaint.setStrokeWidth(mAnnotationsBorderThickness);
        canvas.drawRoundRect(rect, mAnnotationThickness, mAnnotationThickness, mPaint);

        if (selected) {
            mPaint.setStrokeWidth(0);
            mPaint.setStyle(Paint.Style.FILL);
        }

        // reset clears style, color and anti-aliasing on the shared paint and then restores the
        // shared text size. The text itself is drawn with the separate text paint.
        resetPaint();
        drawString(canvas, rect, pictureRect);
    }

    private void drawString(Canvas canvas, final RectF rect, RectF pictureRect) {
        final TextPaint textPaint = getTextPaint();

        final int width = calculateWidth(rect, pictureRect);

        StaticLayout staticLayout;
        if (mText.isEmpty() && !mIsFinal) {
            textPaint.setColor(NOTE_HINT_COLOR);
            staticLayout = new StaticLayout(NOTE_HINT,
                    textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 1, false);
        } else {
            textPaint.setColor(Color.WHITE);
            staticLayout = new StaticLayout(mText,
                    textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 1, false);
        }
        canvas.save();
        // The offset is half the fixed padding from mRect's corner, and the layout width is the
        // box width minus the full padding. This leaves equal margins on the left and right.
        canvas.translate(mRect.left + (float) (NOTE_TEXT_PADDING) / 2,
                mRect.top + ((float) NOTE_TEXT_PADDING / 2));
        staticLayout.draw(canvas);
        canvas.restore();

    }

    private int calculateWidth(RectF rect, RectF pictureRect) {
        // The layout width is the box width minus the fixed padding: a 300-wide box with padding
        // 20 gives 280. If that is negative, the box is refit and mRect measured again. If it is
        // still negative, the width falls back to 30 px per character of the text, or of the hint
        // when the text is empty.
        int w = calcRectWidthWithPadding(rect);
        if (w < 0) {
            resizeRectByText(rect, pictureRect);
            w = calcRectWidthWithPadding(mRect);
            if (w < 0) {
                if (mText.isEmpty()) {
                    w = NOTE_HINT.length() * 30;
                } else {
                    w = mText.length() * 30;
                }
            }
        }
        return w;
    }

    private int calcRectWidthWithPadding(RectF noteRect) {
        return (int) (noteRect.width()) - NOTE_TEXT_PADDING;
    }

    private void resetPaint() {
        mPaint.reset();
        mPaint.setTextSize(msNoteTextSize);
    }

    public RectF getRect() {
        return mRect;
    }

    private void upDateTail() {
        mNoteLineTail = new PointF(mRect.centerX(), mRect.centerY());
    }

    private TextPaint getTextPaint() {
        mTextPaint.setTextSize(msNoteTextSize);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        return mTextPaint;
    }

    public interface INoteModelListener {
        void onNoteModelUpdated(RectF updatedRect);
    }

    private void resizeRectByText(RectF currentRect, RectF boundaries) {
        // The box is first sized to the text, then grown to the minimum and capped to the bounds,
        // then shifted inside them. The tail follows to the new center.
        RectF updatedRect = getAdjustTextRect(currentRect, mText);
        updatedRect = resizeRectIfNeeded(updatedRect, boundaries);
        updatedRect = changeRectPointsIfNeeded(updatedRect, boundaries);
        mRect = updatedRect;
        upDateTail();
    }

    private RectF getAdjustTextRect(RectF rect, String text) {
        StaticLayout staticLayout;
        // Wrapping width is the picture width minus four shared paddings and two fixed paddings,
        // for example 1000 − 40 − 40 = 920. A negative result is logged and treated as 0.
        int widthBoundaries = (int) mBoundaries.width() - (msNoteTextPadding * 4) - (NOTE_TEXT_PADDING * 2);

        float realTextMaxWidth = 0;

        if (widthBoundaries < 0) {
            Log.e(TAG, "getAdjustTextRect: mBoundaries.width() = " + mBoundaries.width(),
                    new IllegalArgumentException("widthBoundaries < 0"));
            widthBoundaries = 0;
        }

        if (text.isEmpty()) {
            staticLayout = new StaticLayout(NOTE_HINT, getTextPaint(), widthBoundaries,
                    Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
        } else {
            staticLayout = new StaticLayout(text, getTextPaint(), widthBoundaries,
                    Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
        }
        if (staticLayout.getLineCount() != -1) {
            // The box width follows the widest wrapped line, so short text gets a narrow box
            // rather than the full wrap width.
            for (int j = 0; j < staticLayout.getLineCount(); j++) {
                if ((realTextMaxWidth < staticLayout.getLineWidth(j))) {
                    realTextMaxWidth = staticLayout.getLineWidth(j);
                }
            }
        }
        float textHeight = (float) staticLayout.getHeight();
        // The box is the widest line plus two fixed paddings wide and the layout height plus one
        // padding tall, centered on the incoming rect's center. A 200 px line, 50 px height and
        // padding 20 give 240×70.
        float newHalfWidth = (realTextMaxWidth + NOTE_TEXT_PADDING * 2) / 2;
        float newHalfHeight = (textHeight + NOTE_TEXT_PADDING) / 2;
        return new RectF(rect.centerX() - newHalfWidth, rect.centerY() - newHalfHeight,
                rect.centerX() + newHalfWidth, rect.centerY() + newHalfHeight);
    }

    /**
     * The box grows evenly on both sides up to the default box size, so a 100-wide box against a
     * 160-wide default gains 30 on each side. A box larger than the bounds minus two paddings is
     * pinned to the bounds inset by that padding.
     */
    private RectF resizeRectIfNeeded(RectF updatedRect, RectF boundaries) {
        if (updatedRect.width() < mDefaultRect.width()) {
            float difference = (mDefaultRect.width() - updatedRect.width()) / 2;
            updatedRect.left -= difference;
            updatedRect.right += difference;
        }
        if (updatedRect.height() < mDefaultRect.height()) {
            float difference = (mDefaultRect.height() - updatedRect.height()) / 2.0f;
            updatedRect.top -= difference;
            updatedRect.bottom += difference;
        }
        if (updatedRect.width() > (boundaries.width() - (msNoteTextPadding * 2))) {
            updatedRect.left = boundaries.left + msNoteTextPadding;
            updatedRect.right = boundaries.right - msNoteTextPadding;
        }
        if (updatedRect.height() > (boundaries.height() - (msNoteTextPadding * 2))) {
            updatedRect.top = boundaries.top + msNoteTextPadding;
            updatedRect.bottom = boundaries.bottom - msNoteTextPadding;
        }
        return updatedRect;
    }

    /**
     * The box is shifted without resizing so each edge lies at least one padding inside the
     * bounds. For left 5, bounds left 0 and padding 10, it moves right by 5. The earlier cap keeps
     * the opposite checks from undoing each other.
     */
    private RectF changeRectPointsIfNeeded(RectF updatedRect, RectF boundaries) {
        if (updatedRect.left < boundaries.left + msNoteTextPadding) {
            float difference = boundaries.left - updatedRect.left + msNoteTextPadding;
            updatedRect.left += difference;
            updatedRect.right += difference;
        }
        if (updatedRect.right > (boundaries.right - msNoteTextPadding)) {
            float difference = updatedRect.right - boundaries.right + msNoteTextPadding;
            updatedRect.left -= difference;
            updatedRect.right -= difference;
        }
        if (updatedRect.top < boundaries.top + msNoteTextPadding) {
            float difference = boundaries.top - updatedRect.top + msNoteTextPadding;
            updatedRect.top += difference;
            updatedRect.bottom += difference;
        }
        if (updatedRect.bottom > (boundaries.bottom - msNoteTextPadding)) {
            float difference = updatedRect.bottom - boundaries.bottom + msNoteTextPadding;
            updatedRect.top -= difference;
            updatedRect.bottom -= difference;
        }
        return updatedRect;
    }

}
