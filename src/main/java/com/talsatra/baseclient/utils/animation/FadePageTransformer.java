package com.talsatra.baseclient.utils.animation;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.talsatra.common.utils.Log;

/**
 * The page entering from the right stays in place, fading and shrinking under the current page.
 * Pages moving left slide as usual.
 */
public class FadePageTransformer implements ViewPager.PageTransformer {
    private static final String TAG = "FadePageTransformer";

    @Override
    public void transformPage(@NonNull View page, float position) {
        Log.d(TAG, "transformPage: " + position);
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0f);

        } else if (position <= 0) { // [-1,0]

            // Use the default slide transition when moving to the left page
            page.setAlpha(1f);
            // A page last drawn in (0,1] still carries its shift and scale, so moving into [-1,0]
            // resets them.
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);

        } else if (position <= 1) { // [0,1]
            // Counteract the default slide transition
            page.setTranslationX(-position * page.getWidth());
            // Fade the page out.
            page.setAlpha(1 - Math.abs(position));

            // Scale the page down
            page.setScaleX(1 - Math.abs(position));
            // Example: position 0.25 on a 400 px page gives translationX -100, which cancels the
            // slide, with alpha and scale 0.75.
            page.setScaleY(1 - Math.abs(position));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0f);
        }
    }
}
