package com.talsatra.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Small view animations: popping a view in and out, and revealing a search bar from its action
 * icon.
 */
public class AnimationFactory {

    private static final long DURATION = 200;

    /**
     * Shows a hidden view, scaling it up from nothing.
     */
    public static void popIn(final View view) {
        view.animate().cancel();
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).setListener(null).start();
    }

    /**
     * Scales a view down to nothing and then hides it (GONE).
     */
    public static void popOut(final View view) {
        view.animate().cancel();
        view.animate().scaleX(0f).scaleY(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
        }).start();
    }

    /**
     * Puts a view in its hidden starting state, ready to be shown.
     */
    public static void initShowOut(final View view) {
        view.setVisibility(View.GONE);
        view.setAlpha(0f);
    }

    /**
     * Reveals (or hides) a toolbar in a circle growing from the action icon at the given position
     * counted from the right, one more when the toolbar holds an overflow menu.
     */
    public static void searchReveal(final View view, int positionFromRight, boolean containsOverflow, final boolean isShow,
                                    Animator.AnimatorListener listener) {
        int iconWidth = view.getResources().getDimensionPixelSize(androidx.appcompat.R.dimen.abc_action_button_min_width_material);
        int width = view.getWidth();
        int cx = width - iconWidth * (positionFromRight + (containsOverflow ? 1 : 0)) + iconWidth / 2;
        int cy = view.getHeight() / 2;
        float radius = (float) Math.hypot(width, view.getHeight());

        Animator animator = isShow
                ? ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, radius)
                : ViewAnimationUtils.createCircularReveal(view, cx, cy, radius, 0);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isShow) {
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        if (isShow) {
            view.setVisibility(View.VISIBLE);
        }
        animator.start();
    }
}
