/*
 * Supplies an optional Android View together with a label that is never null.
 */
package com.renvevex.lime.hlsdk.models.gss;

import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewSource {
    @Nullable View getView();
    @NotNull String getLabel();
}
