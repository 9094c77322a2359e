/*
 * Declares resource lookups keyed by a resource id: a suspending lookup that may cache locally, a
 * plain setter and getter pairing an id with a Uri, and a suspending download to a public folder.
 */
package com.renvevex.lime.hlsdk.message;

import android.net.Uri;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ResourceRepository {

    /**
     * This is a Kotlin suspend signature: the Object return is either the Uri or the coroutine
     * suspension marker, and the continuation receives the result.
     */
    @Nullable
    Object getUriFromResId(@NotNull String resourceId, @NotNull String mimeType, boolean cacheLocally, @NotNull kotlin.coroutines.Continuation<? super Uri> continuation);

    void setResourceIdUriItem(@NotNull String resourceId, @NotNull Uri uri);

    @Nullable
    Uri getUriFromResourceId(@NotNull String resourceId);

    @Nullable
    Object downloadToPublicFolder(@NotNull String resourceId, @NotNull String fileName, @NotNull String mimeType, @NotNull kotlin.coroutines.Continuation<? super Boolean> continuation);
}
