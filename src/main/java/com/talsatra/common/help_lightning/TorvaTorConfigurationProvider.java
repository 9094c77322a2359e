/*
 * Supplies styling: a theme resource id resolved for a given Context, and an optional packed ARGB
 * main color that may be null.
 */
package com.talsatra.common.help_lightning;

import android.content.Context;

import androidx.annotation.ColorInt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TorvaTorConfigurationProvider {
    int getThemeId(@NotNull Context context);
    @ColorInt
    @Nullable
    Integer getMainColor();
}
