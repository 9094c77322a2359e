package com.renvevex.lime.hlsdk.message;

import com.renvevex.lime.hlsdk.misc.Event;
import com.renvevex.lime.hlsdk.views.chatbox.models.AttachItem;

import java.util.List;

import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LoadMessageRepository {

    /**
     * Suspending call: from Java, the returned Object is either Unit or the coroutine suspension
     * marker.
     */
    @Nullable
    Object init(@NotNull kotlin.coroutines.Continuation<? super Unit> p0);

    /**
     * Attachments and text are both nullable, so either may be omitted.
     */
    @Nullable
    Object addPendingMessagesAndUpdateChatList(@Nullable List<AttachItem> p0, @Nullable String p1, @NotNull kotlin.coroutines.Continuation<? super Unit> p2);

    void showDownloadingForMessageWithResource(@NotNull String p0, boolean p1);

    @NotNull
    Flow<List<ChatMessageItem>> getMessages();

    @NotNull
    Flow<Event<ChatMessageUi>> getUpdatedMessageEvent();

    @Nullable
    Object load(@NotNull kotlin.coroutines.Continuation<? super Unit> p0);

    void setLastReadMessage_qpOEu6E(double p0);
}
