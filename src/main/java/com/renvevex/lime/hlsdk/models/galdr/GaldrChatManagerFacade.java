/*
 * Declares the chat operations offered to callers. Recent sessions are observed as LiveData, while
 * each receiver's message list and the id of a user who deleted a chat are observed as StateFlow.
 * Newer, older or surrounding messages are loaded for a workspace and receiver, each call
 * returning a Deferred, and setters cover the last read message and clearing the deleted-chat
 * user.
 */
package com.renvevex.lime.hlsdk.models.galdr;

import androidx.lifecycle.LiveData;

import com.renvevex.libballyhooj.client.models.GaldrSession;
import com.renvevex.libballyhooj.client.models.SessionMessage;
import com.renvevex.libballyhooj.deferred.Deferred;

import java.util.List;

import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;

public interface GaldrChatManagerFacade {

  @NotNull
  LiveData<List<GaldrSession>> getRecentSessionChatsLiveData();

  @NotNull
  StateFlow<List<SessionMessage>> getChatList(@NotNull String receiverId);

  @NotNull
  StateFlow<String> getUserIdWhoDeletedTheChat();

  void setLastReadMessage(@NotNull String receiverId, @NotNull SessionMessage message);

  @NotNull
  Deferred loadNewerMessages(@NotNull String workspaceId, @NotNull String receiverId);

  @NotNull
  Deferred loadMessagesAround(@NotNull String workspaveId, @NotNull String receiverId);

  @NotNull
  Deferred loadOlderMessages(@NotNull String workspaceId, @NotNull String receiverId);

  void clearUserWhoDeletedTheChat();

}
