package com.renvevex.lime.hlsdk.models.gss;

import android.graphics.Bitmap;
import android.net.Uri;

import com.torvator.camera.CallProfile;
import com.renvevex.libballyhooj.deferred.Deferred;
import com.renvevex.libballyhooj.gss.models.ChatMessage;
import com.renvevex.libballyhooj.gss.models.GssStateCommand;
import com.renvevex.libballyhooj.gss.models.RoleType;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.lime.hlsdk.models.gss.av.callstats.CallStatsReport;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Facade over a session's participants, chats and media hooks. Each Deferred result is
 * asynchronous; callers attach callback and errback blocks, as WaitingForResponse does with
 * addBlocks.
 */
public interface GssSessionFacade {

    @NotNull
    StateParticipant getLocalParticipant();

    /**
     * Returns null when no participant has this stream id.
     */
    @Nullable
    StateParticipant getParticipantByStreamId(@NotNull String streamId);

    /**
     * Accepts a null id, and returns null when nothing matches.
     */
    @Nullable
    StateParticipant getParticipantFromId(@Nullable String participantId);

    @Nullable
    RoleType getLocalUserRoleType();

    @NotNull
    CameraState getCameraStateMachine();

    @NotNull
    CallCenterStateHolder getMicStateMachine();

    void onOpenTokStreamReceived(@NotNull ViewSource viewSource);

    void onOpenTokStreamCreated(@Nullable String streamId);

    @NotNull
    Flow<List<ChatMessage>> getAiChatMessages();

    @NotNull
    Flow<Boolean> getAiChatEnabled();

    @Nullable
    String getAiChatId();

    @NotNull
    Flow<List<ChatMessage>> getAiInternalChatMessages();

    @Nullable
    String getAiInternalChatId();

    @Nullable
    String getPublicChatId();

    void updateLastSeenMessageTimestamp(@NotNull String chatId, double timestamp);

    @NotNull
    Flow<List<ChatMessage>> getPublicChatMessages();

    @Nullable
    CallProfile getDeviceCallProfileLimit();

    /**
     * The chat list arrives through the Deferred, not as a return value.
     */
    @NotNull
    Deferred getChats();

    @NotNull
    Deferred onOpenTokVideoEstablished(int status);

    @NotNull
    Deferred sendChat(@NotNull String chatId, @NotNull String message);

    @NotNull
    Deferred updateState(@Nullable GssStateCommand gssStateCommand);

    @NotNull
    Deferred downloadAndGetLocalUriForChat(@NotNull String imageURL, @NotNull String localId);

    @Nullable
    Uri getUriFromResourceId(@NotNull String resourceId);

    /**
     * The image comes from a bitmap or a uri, either of which may be null. onSuccess is optional.
     */
    void sendImageToChat(@NotNull List<HLGssVideoManager.AttachMessageCreator> attachMessageCreators,
                         @Nullable Bitmap imageBitmap, @NotNull String localId, @Nullable Uri imageUri,
                         int durationMs, @NotNull String fileName, @Nullable Runnable onSuccess);

    @NotNull
    Deferred createChat(@NotNull List<String> participantIds, @NotNull String roomId);

    void updateDebugStats(@NotNull List<CallStatsReport> reports);

    boolean shouldPublishOpenTokCaptions();


}
