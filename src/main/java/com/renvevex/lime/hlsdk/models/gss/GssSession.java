package com.renvevex.lime.hlsdk.models.gss;

import com.renvevex.libballyhooj.gss.models.GssSessionReadyInfo;
import com.renvevex.libballyhooj.gss.models.StateParticipant;

import java.util.Collection;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Session lifecycle, plus the publisher controls it inherits.
 */
public interface GssSession extends VideoPublisherController {

    void onSessionReady(@Nullable GssSessionReadyInfo sessionReadyInfo);

    void onSessionError(@NotNull String errorCode);

    void onParticipantUpdated(@Nullable StateParticipant participant, @Nullable String eventType);

    void onStreamRemoved(@NotNull String streamName);

    void onStreamDestroyed(@NotNull String streamName);

    void startSession();

    void connect();

    void disconnect();

    @NotNull
    String getSessionId();

    @NotNull
    Collection<ViewSource> getSubscribedStreams();

    long getTimeoutMs();

    /**
     * A Kotlin suspend function in Java form: the caller passes a Continuation, and the result may
     * be the suspension marker.
     */
    @Nullable
    Object awaitSessionReady(@NotNull Continuation<? super Unit> continuation);

    boolean isConnected();

    /**
     * The width comes before the height, as with 1280x720 elsewhere.
     */
    void setPreferredResolution(@NotNull String streamName, int preferredWidth, int preferredHeight);

    void endSession();
}
