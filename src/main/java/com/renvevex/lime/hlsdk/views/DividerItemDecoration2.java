/*
 * RecyclerView decoration that draws the theme's list divider after each visible child and
 * reserves room for it. In vertical lists it draws a line under each child across the padded
 * width, narrowed by pixel insets when both are set; in horizontal lists it draws a line right of
 * each child. getItemOffsets adds the divider's intrinsic height below, or width to the right of,
 * every item so the drawn lines do not overlap content.
 */
package com.renvevex.lime.hlsdk.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    /**
     * Index 0 of this array is read in the constructor to fetch the themed divider drawable.
     */
    public static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    public Drawable divider;

    public int orientation;
    /**
     * Insets are in pixels; -1 in both means no insets, which onDraw checks before picking the
     * inset drawing path.
     */
    public int insetStart;
    public int insetEnd;

    /**
     * We need to convert startInset dip to pixels
     * @param startInset inset from recycler left/top.
     * @param endInset inset from recycler right/bottom.
     */
    public DividerItemDecoration2(Context context, int orientation, int startInset, int endInset) {
        this(context, orientation);
        // Example: 16 dp at density 2.0 becomes 32 px; the cast drops any fractional pixel.
        insetStart = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, startInset,
                context.getResources().getDisplayMetrics());
        insetEnd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, endInset,
                context.getResources().getDisplayMetrics());

    }

    public DividerItemDecoration2(Context context, int orientation) {
        // -1 marks the insets as unset, so this constructor alone yields dividers spanning the
        // padded width.
        insetStart = -1;
        insetEnd = -1;

        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray must be recycled after use; the drawable read from it stays valid.
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Anything other than HORIZONTAL or VERTICAL throws, so orientation holds only those two
        // values.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // A VERTICAL list stacks items top to bottom, so its separators are horizontal lines; the
        // inset variant runs only when both insets were set.
        if (orientation == VERTICAL) {
            if(insetStart != -1 && insetEnd != -1) {
                drawHorizontalDividerWithInsets(c, parent, insetStart, insetEnd);
            }else {
                drawHorizontalDivider(c, parent);
            }
        } else {
            drawVerticalDivider(c, parent);
        }
    }

    public void drawVerticalDivider(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line starts just past the child's right margin, is as wide as the drawable, and
            // spans the parent's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawHorizontalDivider(Canvas canvas, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The line starts under the child's bottom margin and is as thick as the drawable's
            // intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    public void drawHorizontalDividerWithInsets(Canvas canvas, RecyclerView parent, int startInset, int endInset) {
        // Example: padding 8 on both sides, width 400 and insets 32 and 16 give left 40 and right
        // 400 - 8 - 16 = 376.
        final int left = parent.getPaddingLeft() + startInset;
        final int right = parent.getWidth() - parent.getPaddingRight() - endInset;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        // Every item gets the same offset, the last included, matching onDraw, which draws after
        // each child.
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

}
