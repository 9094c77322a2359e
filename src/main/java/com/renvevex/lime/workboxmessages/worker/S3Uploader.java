/*
 * Declares S3 upload and copy as suspend functions taking credentials; each returns either the
 * String result or the coroutine suspension marker, resuming later through the continuation.
 */
package com.renvevex.lime.workboxmessages.worker;

import android.content.Context;

import java.io.FileNotFoundException;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface S3Uploader {

    Object upload(@NotNull Context context, @NotNull String accessKeyId, @NotNull String secretAccessKey, @NotNull Continuation<? super String> continuation) throws FileNotFoundException;

    Object copy(@NotNull Context context, @NotNull String accessKeyId, @NotNull String secretAccessKey, @NotNull Continuation<? super String> continuation);
}
