/*
 * Stores and reads an optional app name, where null is allowed both ways.
 */
package com.renvevex.lime.hlsdk.misc.theme;

import org.jetbrains.annotations.Nullable;

public interface AppNameRepository {
    void setAppName(@Nullable String appName);

    @Nullable
    String getAppName();
}
