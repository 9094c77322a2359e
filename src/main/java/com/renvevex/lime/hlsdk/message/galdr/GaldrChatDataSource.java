/*
 * Read side of a session chat. It observes recent sessions and per-session message lists, tracks
 * which user deleted a chat, and loads messages around, after or before a given message id.
 */
package com.renvevex.lime.hlsdk.message.galdr;

import androidx.lifecycle.LiveData;

import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.SessionMessage;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GaldrChatDataSource {

    @NotNull
    LiveData<List<GaldrSession>> getRecentSessionChatsLiveData();

    @NotNull
    Flow<List<SessionMessage>> getChatList(@NotNull String sessionId);

    @NotNull
    StateFlow<String> getUserIdWhoDeletedTheChat();

    void clearUserWhoDeletedTheChat();

    /**
     * Follows the Kotlin suspend convention: the returned Object is either the Boolean result or
     * the coroutine suspension marker, and in the second case the result arrives later through the
     * continuation.
     */
    @Nullable
    Object loadMessagesAround(@NotNull String sessionId, @NotNull String messageId, @NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object loadNewerMessages(@NotNull String sessionId, @NotNull String messageId, @NotNull Continuation<? super Boolean> continuation);

    @Nullable
    Object loadOlderMessages(@NotNull String sessionId, @NotNull String messageId, @NotNull Continuation<? super Boolean> continuation);

    void setLastReadMessage(@NotNull String sessionId, @NotNull SessionMessage message);
}
