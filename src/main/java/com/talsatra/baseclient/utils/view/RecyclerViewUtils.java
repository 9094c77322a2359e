package com.talsatra.baseclient.utils.view;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;

public final class RecyclerViewUtils {

    private RecyclerViewUtils() {
    }

    /**
     * A vertical list divider in the theme's default colour, or null without a context.
     */
    @Nullable
    public static DividerItemDecoration getDefaultColorDivider(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        return new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
    }
}
