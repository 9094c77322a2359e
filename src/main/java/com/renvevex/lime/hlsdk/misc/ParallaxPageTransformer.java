package com.renvevex.lime.hlsdk.misc;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class allows you to easily create parallax effects for a ViewPager animation
 * <p>
 * You need to define the views that you want to animate in the transformer when given an android layout ID
 * You can then set parallax multipliers that are used to effect the parallax amount
 * <p>
 * the view is translated by the page width divided by the multiplier (Ex: multiplier 2 => 1/2; m = 3 => 1/3)
 * <p>
 * Separate multipliers are used for left and right transitions; a direction whose multiplier is unset is not animated
 */
public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    public List<ParallaxItem> items;

    /**
     * Create class with empty list as default
     */
    public ParallaxPageTransformer() {
        items = new ArrayList<>();
    }

    /**
     * Create with the given list of {@link ParallaxItem}s
     *
     * @param items the items to animate
     */
    public ParallaxPageTransformer(@NonNull List<ParallaxItem> items) {
        this.items = new ArrayList<>();
        // The caller's list is kept by reference, not copied. Later changes to it affect the
        // animation, and addItem writes into it, which fails on an unmodifiable list.
        this.items = items;
    }

    /**
     * Add a {@link ParallaxItem} to animate
     *
     * @param item the item to add
     * @return returns the pageTransformer (i.e. this)
     */
    public ParallaxPageTransformer addItem(@NonNull ParallaxItem item) {
        if (items != null) items.add(item);

        return this;
    }

    /**
     * Implements view pager #transformPage() and applies the parallax effect
     *
     * @param page     the single page view specified by position
     * @param position containing the relative position value
     */
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();

        // Off-screen pages only get alpha reset; their translations stay as last applied.
        if (position < -1f) { // [-Infinity,-1)
            page.setAlpha(1);
        } else if (position <= 1f && items != null) { // [-1,1]
            for (ParallaxItem item : items) {
                // Position > 0 means the page lies right of centre, which uses leftMultiplier. At
                // 0 the translation is -0.
                applyParallax(page, position, pageWidth, item, position > 0);
            }
        } else { // (1,+Infinity]
            page.setAlpha(1);
        }
    }

    public final void applyParallax(View page, float position, int pageWidth, ParallaxItem item, boolean onLeftTransition) {
        // A zero multiplier would divide the page width by zero; viewId -1 means no view.
        if (!item.isValid()) return;

        if (page.findViewById(item.viewId) == null) return;

        if (onLeftTransition && !item.isLeftUnset()) {
            // Float division. With width 1080, multiplier 2 and position 0.5, the translation is
            // -270.
            page.findViewById(item.viewId).setTranslationX(pageWidth / item.leftMultiplier * -position);
        } else if (!onLeftTransition && !item.isRightUnset()) {
            page.findViewById(item.viewId).setTranslationX(pageWidth / item.rightMultiplier * -position);
        }
    }

    /**
     * Used for defining a view to parallax with the associated parallax multipliers for animating parallax effect
     */
    public static class ParallaxItem {
        /**
         * Compared with ==, so only this exact constant marks a direction as unset.
         */
        public static final float UNSET = -101.1986f;

        public int viewId;
        public float leftMultiplier;   /** the parallax multiplier when swiping left */
        public float rightMultiplier;  /** the parallax multiplier when swiping right */

        public ParallaxItem(int viewId, float leftMultiplier, float rightMultiplier) {
            this.viewId = viewId;
            this.leftMultiplier = leftMultiplier;
            this.rightMultiplier = rightMultiplier;
        }

        public boolean isLeftUnset() {
            return leftMultiplier == UNSET;
        }

        public boolean isRightUnset() {
            return rightMultiplier == UNSET;
        }

        public boolean isValid() {
            return (leftMultiplier != 0f && rightMultiplier != 0f && viewId != -1);
        }
    }
}
