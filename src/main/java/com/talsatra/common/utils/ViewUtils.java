/*
 * Static helpers that act directly on Android views. They set visibility, enabled state and alpha
 * on many views at once, change check state without firing a listener, and rewrite a
 * ConstraintLayout dimension ratio. They also test a TextView for shortened text, show or hide a
 * count badge through AnimationFactory, and draw a bitmap onto a SurfaceHolder. The visibility and
 * alpha setters each pass one fixed value to a shared private loop, and the badge overloads all
 * delegate to the four-argument form.
 */
package com.talsatra.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public class ViewUtils
{
	/**
	 * This is a ConstraintLayout dimension-ratio prefix, where a leading "W," makes the width the
	 * side computed from the ratio.
	 */
	public static final String DIMENSION_RATIO_STRING = "W, ";

	public static void linkCheckBoxWithTextView(CompoundButton chkBox, TextView tv)
	{
		// Tapping the text flips the box through setChecked, so the box's own change listener
		// still fires.
		tv.setOnClickListener(v -> chkBox.setChecked(!chkBox.isChecked()));
	}
    
    public static void hideViews (View... views)
    {
        updateViewsVisibility(View.GONE, views);
    }

    public static void showViews (View... views)
    {
        updateViewsVisibility(View.VISIBLE, views);
    }

    public static void invisViews (View... views)
    {
        updateViewsVisibility(View.INVISIBLE, views);
    }

    /**
     * Every view in the array gets the same value, and a call with no views does nothing.
     */
    private static void updateViewsVisibility (int visibility, View... views)
    {
        for (View view : views)
        {
            view.setVisibility(visibility);
        }
    }

	/**
	 * Only VISIBLE counts, so both INVISIBLE and GONE return false.
	 */
	public static boolean isVisible(@NonNull View view)
	{
		return view.getVisibility() == View.VISIBLE;
	}

    public static void setViewsEnabled(boolean enabled, View... views)
    {
        for (View view : views)
        {
            view.setEnabled(enabled);
        }
    }
    
    public static void setCheckedSilently(CheckBox chkBox, CompoundButton.OnCheckedChangeListener listener, boolean checked)
    {
        // The listener is detached so that this programmatic change notifies nobody. Afterwards
        // the passed listener is attached, which replaces whatever listener was set before the
        // call.
        chkBox.setOnCheckedChangeListener(null);
        chkBox.setChecked(checked);
    	chkBox.setOnCheckedChangeListener(listener);
    }
    
    public static void setCheckedSilently(CompoundButton btn, CompoundButton.OnCheckedChangeListener listener, boolean checked)
    {
        btn.setOnCheckedChangeListener(null);
        btn.setChecked(checked);
        btn.setOnCheckedChangeListener(listener);
    }
    
    public static void changeViewDimensionRatio(View view, String newDimensionRatio)
    {
    	// The cast throws ClassCastException unless the view's parent is a ConstraintLayout.
    	// Setting the params back is what makes the new ratio take effect in layout.
    	ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
    	layoutParams.dimensionRatio = newDimensionRatio;
    	view.setLayoutParams(layoutParams);
    }

    public static void setHalfAlpha (View... views)
    {
        updateViewsAlpha(0.5f, views);
    }

    public static void setQuarterAlpha (View... views)
    {
        updateViewsAlpha(0.25f, views);
    }

    public static void setFullAlpha (View... views)
    {
        updateViewsAlpha(1f, views);
    }

    private static void updateViewsAlpha (float alpha, View... views)
    {
        for (View view : views)
        {
            view.setAlpha(alpha);
        }
    }

    /**
     * A null layout means the view has not been laid out yet, and that reports false. Otherwise
     * any case-insensitive difference between the layout's text and fullText counts as shortened.
     */
    public static boolean checkTextViewElliplsizedSimple (TextView txtView, String fullText)
    {
        Layout textViewLayout = txtView.getLayout();

        if (null == textViewLayout)
        {
            return false;
        }

        return false == textViewLayout.getText().toString().equalsIgnoreCase(fullText);
    }

    public static void invalidateViewBadgeCount(@Nullable View containerView,
                                                @Nullable TextView messageCountTextView,
                                                int count,
                                                boolean hideByVisibilityGoneInsteadOfAlpha)
    {
        // A missing container or text view makes the call do nothing.
        if (containerView == null || messageCountTextView == null)
        {
            return;
        }

        // The flag forces the hide path whatever count was passed in.
        if (hideByVisibilityGoneInsteadOfAlpha) count = 0;

        if (count == 0)
        {
            // popOut runs only on a visible badge, so hiding an INVISIBLE or GONE badge does
            // nothing.
            if (containerView.getVisibility() == View.VISIBLE)
                AnimationFactory.popOut(containerView);

            return;
        }

        messageCountTextView.setText(String.valueOf(count));

        // The text is always updated, but popIn runs only from GONE. For example, a count of 3 on
        // a GONE badge sets "3" and pops it in, while an INVISIBLE badge keeps its state.
        if (containerView.getVisibility() == View.GONE) AnimationFactory.popIn(containerView);
    }

    public static void invalidateViewBadgeCount(TextView countTextView, int unreadCount)
    {
        // One TextView serves as both the container that animates and the text that shows the
        // count.
        invalidateViewBadgeCount(countTextView, countTextView, unreadCount, false);
    }

    public static void invalidateViewBadgeCount(TextView countTextView, boolean hideByVisibilityGoneInsteadOfAlpha)
    {
        // This overload always passes a count of 0, so it can only hide the badge.
        invalidateViewBadgeCount(countTextView, countTextView, 0, hideByVisibilityGoneInsteadOfAlpha);
    }


    public static void drawBitmapOnSurface(SurfaceHolder surfaceHolder, Bitmap bitmap, Paint paint)
    {
        Canvas canvas = null;
        try
        {
            // A null rectangle locks the whole surface, and the bitmap is drawn from its top-left
            // corner.
            canvas = surfaceHolder.lockCanvas(null);

            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        catch (Exception e)
        {
            Log.e("ViewUtils", "Failed to draw frame on surface", e);
        }
        finally
        {
            // The canvas is unlocked and posted only if locking succeeded. A failed draw is logged
            // rather than thrown.
            if (canvas != null)
                surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }
}
