/*
 * Standalone View helpers for compound drawables, pixel text sizes, margins, ripple foregrounds,
 * visibility, and setting a CompoundButton without notifying its listener.
 */
package com.renvevex.lime.hlsdk.misc.extensions

import android.graphics.drawable.AnimatedVectorDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

fun TextView.setDrawables(
    @DrawableRes left: Int = 0,
    @DrawableRes top: Int = 0,
    @DrawableRes right: Int = 0,
    @DrawableRes bottom: Int = 0
) {
    setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    // Animated vector drawables don't play on their own, so each one set here is started.
    compoundDrawables.forEach {
        if (it is AnimatedVectorDrawable) {
            it.start()
        }
    }
}
fun TextView.setTextSizeDimen(@DimenRes dimen: Int) {
    // getDimension already returns pixels, so px units avoid a second density scaling.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(dimen))
}

/**
 * Each omitted margin keeps its current value; layoutParams that aren't MarginLayoutParams throw
 * ClassCastException in the body.
 */
fun View.setMargins(
    left: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0,
    top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    right: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0,
    bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
) {
    (layoutParams as ViewGroup.MarginLayoutParams).setMargins(left, top, right, bottom)
    // Reassigning layoutParams requests a new layout so the changed margins take effect.
    layoutParams = layoutParams
}

fun View.addForegroundRipple() {
    val typedValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
    foreground = ContextCompat.getDrawable(context, typedValue.resourceId)
}

fun View.show() {
    visibility = View.VISIBLE
}
fun View.hide() {
    visibility = View.GONE
}

fun CompoundButton.checkSilently(checked: Boolean, listener: CompoundButton.OnCheckedChangeListener) {
    // Detaching the listener first keeps the programmatic change from invoking it.
    setOnCheckedChangeListener(null)
    isChecked = checked
    setOnCheckedChangeListener(listener)
}
