/*
 * Pads views for the system bars and the keyboard through a window-insets listener that adds the
 * insets to the padding captured when the listener was set. doOnApplyWindowInsets captures that
 * padding and installs the listener, the top and bottom variants supply the padding rules, and
 * setupSystemBarsInsets applies them to an optional header and footer.
 */
package com.renvevex.lime.hlsdk.core.android_util

import android.view.View
import android.view.WindowInsets
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.internal.ViewUtils

private fun applyInsetsListener(
    f: (View, WindowInsets, InitialPadding) -> Unit,
    initialPadding: InitialPadding,
    v: View,
    insets: WindowInsets
): WindowInsets {
    f(v, insets, initialPadding)
    return insets
}

fun View.doOnApplyTopWindowInsets() {
    doOnApplyWindowInsets { view, windowInsets, initialPadding ->
        val systemBars =
            windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
            )
        // Bottom padding is left as the view currently has it, so the top rule never changes it.
        view.setPadding(
            initialPadding.left + systemBars.left,
            initialPadding.top + systemBars.top,
            initialPadding.right + systemBars.right,
            view.paddingBottom
        )
    }
}

fun View.doOnApplyBottomWindowInsets() {
    doOnApplyWindowInsets { view, windowInsets, initialPadding ->
        val systemBars =
            windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
            )

        // Keyboard height replaces the bar height rather than adding to it: an ime bottom of 800
        // and a bar bottom of 48 give the initial bottom plus 800.
        val ime =
            windowInsets.getInsets(
                WindowInsetsCompat.Type.ime()
            )

        view.setPadding(
            initialPadding.left + systemBars.left,
            view.paddingTop,
            initialPadding.right + systemBars.right,
            initialPadding.bottom + (if (ime.bottom > 0) ime.bottom else systemBars.bottom)
        )
    }
}

/**
 * The padding snapshot is taken once, here, so every inset pass adds to the same base and repeated
 * passes do not stack. A view holds only one such listener, so calling both variants on the same
 * view leaves only the last one in effect.
 */
fun View.doOnApplyWindowInsets(
    f: (View, WindowInsets, InitialPadding) -> Unit
) {
    // Create a snapshot of the view's padding state
    val initialPadding =
        InitialPadding(
            paddingLeft,
            paddingTop,
            paddingRight,
            paddingBottom
        )

    // Set an actual OnApplyWindowInsetsListener which proxies to the given
    // lambda, also passing in the original padding state
    setOnApplyWindowInsetsListener { v, insets ->
        applyInsetsListener(f, initialPadding, v, insets)
    }

    // request some insets
    ViewUtils.requestApplyInsetsWhenAttached(this)
}

fun setupSystemBarsInsets(topView: View?, bottomView: View?) {
    topView?.run {
        doOnApplyTopWindowInsets()
    }
    bottomView?.run {
        doOnApplyBottomWindowInsets()
    }
}
