/*
 * Network side of a session chat: sending text, deleting a session chat, uploading a resource
 * stream and resolving a resource's Uri, all written as Kotlin suspend functions.
 */
package com.renvevex.lime.hlsdk.message.galdr;

import android.net.Uri;

import java.io.InputStream;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GaldrNetworkDataSource {
    /**
     * Each returned Object is either the declared result type or the coroutine suspension marker.
     */
    @Nullable
    Object sendMessage(@NotNull String sessionId, @NotNull String message, @NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object deleteSessionChat(@NotNull String id, @NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object uploadSessionResource(@NotNull String key, @NotNull String uuid, @NotNull InputStream inputStream, @NotNull Continuation<? super String> continuation);

    @Nullable
    Object getResourceUrlFromNetwork(@NotNull String sessionId, @NotNull String uuid, @NotNull Continuation<? super Uri> continuation);
}
