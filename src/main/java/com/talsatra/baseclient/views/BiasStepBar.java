package com.talsatra.baseclient.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * A row of step markers, one per step, with the current step marked. Positions are 1-based: 0
 * means no step is current. Moving to another step slides the mark there when asked to animate.
 */
public class BiasStepBar extends View {

    private static final long STEP_ANIMATION_MILLIS = 250;

    private final Paint mStepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mCount;
    private int mCurrent;
    /**
     * Where the mark is drawn; differs from mCurrent only while it slides.
     */
    private float mMarkPosition;
    private ValueAnimator mAnimator;

    public BiasStepBar(Context context) {
        this(context, null);
    }

    public BiasStepBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mStepPaint.setColor(Color.GRAY);
        mCurrentPaint.setColor(Color.WHITE);
    }

    /**
     * Sets how many steps the bar shows and marks none of them.
     */
    public void setStep(int count) {
        cancelAnimation();
        mCount = Math.max(0, count);
        mCurrent = 0;
        mMarkPosition = 0;
        invalidate();
    }

    public int getCount() {
        return mCount;
    }

    public int getCurrent() {
        return mCurrent;
    }

    /**
     * Marks the step at position (1-based), from the step marked now.
     */
    public void step(int position, boolean animate) {
        skip(position, mCurrent, animate);
    }

    /**
     * Moves the mark from the step at from to the step at to (both 1-based); a position outside
     * the bar is brought to its nearest end.
     */
    public void skip(int to, int from, boolean animate) {
        cancelAnimation();
        mCurrent = clamp(to);
        int start = clamp(from);
        if (!animate || start == mCurrent) {
            mMarkPosition = mCurrent;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(start, mCurrent);
        mAnimator.setDuration(STEP_ANIMATION_MILLIS);
        mAnimator.addUpdateListener(animation -> {
            mMarkPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private int clamp(int position) {
        return Math.max(mCount > 0 ? 1 : 0, Math.min(position, mCount));
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCount == 0) {
            return;
        }
        float slot = (float) getWidth() / mCount;
        float radius = Math.min(slot, getHeight()) / 4f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            canvas.drawCircle(slot * i + slot / 2f, centerY, radius, mStepPaint);
        }
        if (mMarkPosition >= 1) {
            canvas.drawCircle(slot * (mMarkPosition - 1) + slot / 2f, centerY, radius * 1.5f, mCurrentPaint);
        }
    }
}
