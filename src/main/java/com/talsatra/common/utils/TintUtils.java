/*
 * Sets an image view's tint from a colour resource, resolved against the view's own context so
 * state lists and themed colours apply.
 */
package com.talsatra.common.utils;

import android.widget.ImageView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

/**
 * Tints views with colour resources (plain colours or state lists).
 */
public final class TintUtils {

    private TintUtils() {
    }

    public static void tintImageView(ImageView imageView, @ColorRes int colorRes) {
        // A null view is ignored instead of failing.
        if (imageView == null) {
            return;
        }
        ImageViewCompat.setImageTintList(imageView, ContextCompat.getColorStateList(imageView.getContext(), colorRes));
    }
}
