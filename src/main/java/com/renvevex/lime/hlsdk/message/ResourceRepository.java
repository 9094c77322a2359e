package com.renvevex.lime.hlsdk.message;

import android.net.Uri;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResourceRepository {

    /**
     * Suspends until a Uri is produced; the non-suspending lookup below may return null instead.
     */
    @Nullable
    Object getUriFromResId(@NotNull String p0, @NotNull String p1, boolean p2, @NotNull kotlin.coroutines.Continuation<? super Uri> p3);

    void setResourceIdUriItem(@NotNull String p0, @NotNull Uri p1);

    /**
     * May return null; callers must handle a missing Uri.
     */
    @Nullable
    Uri getUriFromResourceId(@NotNull String p0);

    /**
     * Suspends; completes with a Boolean.
     */
    @Nullable
    Object downloadToPublicFolder(@NotNull String p0, @NotNull String p1, @NotNull String p2, @NotNull kotlin.coroutines.Continuation<? super Boolean> p3);
}
