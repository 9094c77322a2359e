/*
 * Contract exposing a deep link string plus flags for whether it still needs handling.
 */
package com.renvevex.lime.controllers.contracts;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeepLinkActivity {
    /**
     * This is a Kotlin suspend function seen from Java, so the Object result may be the link or a
     * suspension marker.
     */
    @Nullable
    Object getDeepLink(@NotNull Continuation<? super String> $completion);

    void onLinkHandled();

    boolean isLinkNeedsToBeHandled();
}
