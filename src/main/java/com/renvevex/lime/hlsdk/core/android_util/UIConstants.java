/*
 * Singleton holding one layout check: a container rectangle counts as small only when it is
 * non-null and narrower than 300.
 */
package com.renvevex.lime.hlsdk.core.android_util;

import android.graphics.Rect;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UIConstants {
    @NotNull
    public static final UIConstants INSTANCE = new UIConstants();

    private UIConstants() {
        super();
    }

    public final boolean isScreenSmall(@Nullable Rect containerDimensions) {
        if ((containerDimensions == null)) {
            return false;
        }
        // The comparison is strict, so a width of 299 is small and a width of 300 is not.
        return (containerDimensions.width() < 300);
    }
}
