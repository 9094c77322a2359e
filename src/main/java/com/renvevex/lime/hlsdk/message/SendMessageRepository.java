/*
 * Declares one suspending send call that takes an optional attachment list and optional text,
 * either of which may be null.
 */
package com.renvevex.lime.hlsdk.message;

import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem;

import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SendMessageRepository {
    @Nullable
    Object send(@Nullable List<AttachItem> attachments, @Nullable String message, @NotNull kotlin.coroutines.Continuation<? super Unit> continuation);
}
