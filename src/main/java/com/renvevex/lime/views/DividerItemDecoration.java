/*
 * RecyclerView decoration that draws the theme's list divider after each visible child.
 * getItemOffsets reserves the divider's intrinsic height below each item in vertical mode, or its
 * intrinsic width to the right in horizontal mode, and onDraw paints the drawable into that gap.
 * The four-argument constructor also insets vertical dividers on the left and right by a dp amount
 * converted to pixels.
 */
package com.renvevex.lime.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int VERTICAL_LIST = 1;
    public static final int HORIZONTAL_LIST = 0;
    /**
     * Resolved against the context's theme in the constructor; only index 0 is read.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    /**
     * -1 marks that no inset was given; onDraw uses the inset variant of drawVertical only when
     * both values differ from -1.
     */
    private int leftPadding = -1;
    private int rightPadding = -1;
    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    public DividerItemDecoration(Context context, int orientation, int leftPadding, int rightPadding) {
        this(context, orientation);
        // Converts dp to pixels and truncates: 16 dp at a density of 2.625 gives 42.0, stored as
        // 42.
        this.leftPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                leftPadding,
                context.getResources().getDisplayMetrics());
        this.rightPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                rightPadding,
                context.getResources().getDisplayMetrics());
    }

    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted; any other value throws before mOrientation changes.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            if (leftPadding != -1 && rightPadding != -1)
                drawVertical(c, parent, leftPadding, rightPadding);
            else
                drawVertical(c, parent);
        } else {
            // Horizontal mode ignores the insets even when they were given.
            drawHorizontal(c, parent);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // The divider starts just below the child's bottom margin, inside the space
            // getItemOffsets reserved: a child ending at 300 with an 8-pixel margin and a 2-pixel
            // divider gets bounds from 308 to 310.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    public void drawVertical(Canvas c, RecyclerView parent, int leftPadding, int rightPadding) {
        // Same loop as the two-argument version, with the line shortened by leftPadding on the
        // left and rightPadding on the right.
        final int left = parent.getPaddingLeft() + leftPadding;
        final int right = parent.getWidth() - parent.getPaddingRight() - rightPadding;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // Mirrors the vertical case: the divider starts after the child's right margin, is as
            // wide as the drawable's intrinsic width and spans the parent's padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            // Applied to every position, including the last, so the list also ends with a
            // divider-sized gap.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
