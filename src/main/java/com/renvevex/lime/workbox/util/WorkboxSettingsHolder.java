/*
 * Saves and reads back one boolean result per integer identifier and can clear everything stored,
 * all as Kotlin suspend functions called from Java.
 */
package com.renvevex.lime.workbox.util;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WorkboxSettingsHolder {

    /**
     * Each method takes a Continuation and returns either its value or a suspension marker, hence
     * the Object return type.
     */
    @Nullable
    Object setLastUpdateResult(int identifier, boolean result, @NotNull Continuation<? super Unit> continuation);

    @Nullable
    Object getLastUpdateResult(int identifier, @NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object clear(@NotNull Continuation<? super Unit> continuation);
}
