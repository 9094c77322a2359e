/*
 * Static helpers that animate a view's alpha, scale, height or size, plus one that builds the
 * capture button's state drawable. Each alpha and scale helper cancels the view's running property
 * animation, sets the start value itself, and then starts a new animation, so calling it again
 * mid-animation restarts from that start value. Fade-outs and scale-outs leave the view GONE,
 * while fade-ins and scale-ins make it VISIBLE when the animation starts. expand, collapse and
 * animateSize instead rewrite layout params on every frame.
 */
package com.renvevex.lime.hlsdk.misc;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.renvevex.lime.hlsdk.R;

public class ViewAnimations {

    /**
     * A sentinel that skips setDuration, so the animator keeps its own default duration.
     */
    public static final int NO_DURATION = -1;
    /**
     * Durations in milliseconds for callers to pass as duration.
     */
    public static final int SHORT_DURATION = 195;
    public static final int LONG_DURATION = 375;
    public static final int NO_DELAY = 0;


    /**
     * Cubic Bezier curves given as control points (x1, y1, x2, y2). DECELERATE starts fast and
     * eases to rest, ACCELERATE starts slowly and leaves fast, and STANDARD eases at both ends.
     */
    public static final Interpolator DECELERATE = PathInterpolatorCompat.create(0.0F, 0.0F, 0.2F, 1.0F);
    public static final Interpolator ACCELERATE = PathInterpolatorCompat.create(0.4F, 0.0F, 1.0F, 1.0F);
    public static final Interpolator STANDARD = PathInterpolatorCompat.create(0.4F, 0.0F, 0.2F, 1.0F);

    /**
     * Called after the helper's own cancel or end handling has set the view's alpha or visibility.
     */
    public interface ViewAnimationListener {
        void onAnimationEnd(View v);
        void onAnimationCancel(View v);
    }

    /**
     * Listener for animations started through animate; override only the callbacks needed.
     */
    public static class ViewAnimatorListenerAdapter extends ViewPropertyAnimatorListenerAdapter {
    }

    /**
     * Flashes the view: it shows at once and fades out over duration after delay. The caller may
     * add to the animation (a listener, for example) before it starts.
     */
    public static void animate(View v, int duration, int delay, @Nullable Consumer<ViewPropertyAnimatorCompat> configure) {
        // The view becomes opaque and visible at once, and the fade then runs from 1 to 0.
        v.setVisibility(View.VISIBLE);
        v.setAlpha(1f);
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(v);
        animator.cancel();
        animator.alpha(0f).setStartDelay(delay);
        if (duration != NO_DURATION) {
            animator.setDuration(duration);
        }
        if (configure != null) {
            // configure runs after the defaults, so anything it sets, such as a duration or
            // interpolator, overrides them.
            configure.accept(animator);
        }
        animator.start();
    }

    public static void fadeOut(View v, long delay, int duration) {
        fadeOut(v, delay, duration, null);
    }

    public static void fadeOut(final View v, long delay, int duration, final ViewAnimationListener listener) {
        ViewPropertyAnimator animate = v.animate();
        // Visibility is read before cancel, because cancelling a running fade-out fires its cancel
        // listener, which sets the view GONE. Restoring the saved value lets a visible view fade
        // again.
        int visibility = v.getVisibility();
        animate.cancel();
        v.setVisibility(visibility);
        v.setAlpha(1f);

        // A delay of 0 or less starts the fade at once.
        if (delay > 0) {
            animate.setStartDelay(delay);
        } else {
            animate.setStartDelay(0);
        }

        // withLayer renders through a hardware layer only while the fade runs.
        animate.alpha(0f)
                .withLayer()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled fade-out still ends transparent and hidden, as if it had
                        // completed.
                        v.setAlpha(0f);
                        v.setVisibility(View.GONE);

                        if (listener != null) {
                            listener.onAnimationCancel(v);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Alpha is already 0 at the end, so only visibility needs setting.
                        v.setVisibility(View.GONE);

                        if (listener != null) {
                            listener.onAnimationEnd(v);
                        }
                    }
                });

        if (duration != NO_DURATION) {
            animate.setDuration(duration);
        }

        animate.start();
    }

    /**
     * Shrinks from full size to 0 with ACCELERATE and then hides the view; a cancel jumps straight
     * to hidden at scale 0.
     */
    public static void scaleOut(final View view, int duration) {
        animateScale(view, 1, 0, duration, NO_DELAY, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                view.setVisibility(View.GONE);
                view.setScaleX(0f);
                view.setScaleY(0f);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        }, ACCELERATE);
    }

    /**
     * Scale is set to 0 at once, and the view becomes VISIBLE when the animator reports its start.
     * It grows to full size with DECELERATE, and a cancel jumps to full size.
     */
    public static void scaleIn( final View view, int duration, int delay) {
        animateScale(view, 0, 1, duration, delay, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                view.setScaleX(1f);
                view.setScaleY(1f);
            }
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        }, DECELERATE);
    }

    /**
     * from and to are ints, so only whole scales such as 0 and 1 can be given. The delay is always
     * applied, including NO_DELAY.
     */
    public static void animateScale(View view, int from, int to, int duration, int delay, AnimatorListenerAdapter listener, Interpolator interpolator) {
        view.setScaleX(from);
        view.setScaleY(from);

        ViewPropertyAnimator animate = view.animate();

        animate.cancel();
        animate.setInterpolator(interpolator)
                .scaleX(to)
                .scaleY(to)
                .setListener(listener)
                .withLayer();

        if (duration != NO_DURATION) {
            animate.setDuration(duration);
        }

        animate.setStartDelay(delay);
        animate.start();
    }

    /**
     * Both fades start together with no delay and the same duration; v1 ends opaque and v2 ends
     * GONE.
     */
    public static void crossFade(View v1, View v2, int duration) {
        fadeIn(v1, duration, 0, null);
        fadeOut(v2, 0, duration, null);
    }

    public static void fadeIn(View v, int duration) {
        fadeIn(v, duration, 0, null);
    }

    /**
     * Starts from transparent and leaves visibility untouched until the animation reports its
     * start, then fades to opaque; a cancel jumps to opaque.
     */
    public static void fadeIn(final View v, int duration, int delay, final ViewAnimationListener listener) {
        ViewPropertyAnimator animate = v.animate();
        animate.cancel();
        // Alpha is reset after cancel, because cancelling a running fade-out fires its cancel
        // listener, which sets alpha to 0 and the view GONE. The view then stays GONE until
        // onAnimationStart.
        v.setAlpha(0f);
        animate.setStartDelay(delay);
        animate.alpha(1f)
                .withLayer()
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        v.setAlpha(1f);

                        if (listener != null) {
                            listener.onAnimationCancel(v);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationEnd(v);
                        }
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        v.setVisibility(View.VISIBLE);
                    }
                });

        if (duration != NO_DURATION) {
            animate.setDuration(duration);
        }

        animate.start();
    }

    /**
     * Measures the view at the parent's exact width with unbounded height to find its natural
     * height, then grows the layout height to that over 500 ms. The parent must already be laid
     * out, since its width is used.
     */
    public static void expand(View v) {
        View parent = (View) v.getParent();
        v.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, with targetHeight 200, time 0.25 sets 50 px. At exactly 1 the
                // height becomes WRAP_CONTENT instead of 200, so later content changes can resize
                // the view. The constant is the same for every LayoutParams type.
                v.getLayoutParams().height = interpolatedTime == 1 ? android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * Shrinks from the last measured height to 0 over 500 ms and sets the view GONE on the final
     * frame. For example, from 200, time 0.75 gives 200 - 150 = 50. The last height written stays
     * in the layout params, and expand resets it before it grows.
     */
    public static void collapse(final View v) {
        // This is the height from the last measure pass, so the view must already have been
        // measured.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);

                }else{
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * Moves width and height from the current laid-out size toward the targets in step with the
     * animator's value, using ValueAnimator's default duration and interpolator. For example,
     * width 100 to 300 at value 0.5 gives 100 + 200 * 0.5 = 200. The targets are written straight
     * into layout params, so they must be pixel sizes.
     */
    public static void animateSize(final View view, int widthTo, int heightTo){
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);

        // Captured once at the start, so a layout change during the animation is not picked up.
        final int wComp = view.getWidth();
        final int hComp = view.getHeight();

        final int wDelta = (widthTo - wComp);
        final int hDelta = (heightTo - hComp);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                view.getLayoutParams().width = (int) (wComp + (wDelta * value));
                view.getLayoutParams().height = (int) (hComp + (hDelta * value));
                view.requestLayout();
            }
        });

        animator.start();
    }

    @Nullable
    public static AnimatedStateListDrawable createCaptureButtonDrawable(Context context) {
        Drawable unpressedDrawable = ContextCompat.getDrawable(context, R.drawable.hltheme_ic_capture_unpressed);
        Drawable transitionDrawable = ContextCompat.getDrawable(context, R.drawable.hltheme_ic_capture_transition);
        Drawable pressedDrawable = ContextCompat.getDrawable(context, R.drawable.hltheme_ic_capture_pressed);

        if (unpressedDrawable != null && transitionDrawable != null && pressedDrawable != null) {
            AnimatedStateListDrawable stateList = new AnimatedStateListDrawable();

            // The pressed state is added first because a state list picks the first matching
            // entry, and an empty state set matches every state.
            int[] pressed = new int[]{android.R.attr.state_pressed};
            int pressedId = R.id.capture_pressed;
            stateList.addState(pressed, pressedDrawable, pressedId);

            int[] unpressed = new int[]{};
            int unpressedId = R.id.capture_unpressed;
            stateList.addState(unpressed, unpressedDrawable, unpressedId);

            // Two frames of 15 ms each make each transition last about 30 ms.
            int frameLengthMillis = 15;

            AnimationDrawable unpressedToPressed = new AnimationDrawable();
            unpressedToPressed.addFrame(transitionDrawable, frameLengthMillis);
            unpressedToPressed.addFrame(pressedDrawable, frameLengthMillis);

            AnimationDrawable pressedToUnpressed = new AnimationDrawable();
            pressedToUnpressed.addFrame(transitionDrawable, frameLengthMillis);
            pressedToUnpressed.addFrame(unpressedDrawable, frameLengthMillis);

            // false makes each transition play only in its own direction, and the opposite
            // direction uses its own drawable.
            stateList.addTransition(unpressedId, pressedId, unpressedToPressed, false);
            stateList.addTransition(pressedId, unpressedId, pressedToUnpressed, false);

            return stateList;
        }

        return null;
    }
}
