/*
 * Animates views on the app's screens: cross-fades, delayed fade-ins, and growing or shrinking a
 * view's height. expand and collapse change the height through a custom Animation whose
 * applyTransformation sets the layout params and requests layout on each frame. Both take their
 * length from durationFor, so a taller view animates for longer.
 */
package com.renvevex.lime.misc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;

/**
 * View animations shared by the app's screens.
 */
public final class AnimUtils {

    private AnimUtils() {
    }

    /**
     * Fades the first view out and the second in; the first ends GONE.
     */
    public static void crossFadeViews(final View fadeOut, final View fadeIn, long duration) {
        // Alpha goes to zero before the view becomes VISIBLE, so it does not show fully opaque for
        // a frame before the fade starts.
        fadeIn.setAlpha(0f);
        fadeIn.setVisibility(View.VISIBLE);
        // setListener(null) clears any listener left on this view's animator by an earlier call.
        // Without it, an old listener, such as the GONE one from a previous crossFade, could fire
        // again when this fade ends.
        fadeIn.animate().alpha(1f).setDuration(duration).setListener(null);
        fadeOut.animate().alpha(0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOut.setVisibility(View.GONE);
                // Alpha is reset to 1 after hiding, so a later plain setVisibility(VISIBLE) shows
                // the view opaque instead of invisible.
                fadeOut.setAlpha(1f);
            }
        });
    }

    /**
     * Makes the view visible from transparent after startDelay; the listener, when given, hears
     * the animation.
     */
    public static void fadeIn(View view, long duration, long startDelay, @Nullable Animator.AnimatorListener listener) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // A null listener here also clears any listener left on the view's animator by an earlier
        // animation.
        view.animate().alpha(1f).setDuration(duration).setStartDelay(startDelay).setListener(listener);
    }

    /**
     * Grows the view from no height to its measured height, then leaves it at wrap_content.
     */
    public static void expand(final View view) {
        // The view is measured at the parent's exact width with no height limit, which gives the
        // height its content needs at that width. The parent must be a View that has already been
        // laid out, or the width is zero.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // The height is set to 1 pixel before the view becomes visible, so it does not appear at
        // full height for a frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height goes back to WRAP_CONTENT, so later content changes
                // still resize the view. Earlier frames scale the target height: 300px at time 0.5
                // gives 150px.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(durationFor(targetHeight, view));
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view to no height, then hides it.
     */
    public static void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    // The height drops in step with time: 300px at time 0.25 gives 300 - 75 =
                    // 225px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(durationFor(initialHeight, view));
        view.startAnimation(animation);
    }

    /** One millisecond per density-independent pixel of height. */
    private static long durationFor(int height, View view) {
        // The height in pixels is divided by density: 300px at density 2.0 gives 150 ms, and a
        // zero height gives no duration at all.
        return (long) (height / view.getContext().getResources().getDisplayMetrics().density);
    }
}
