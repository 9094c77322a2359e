package com.renvevex.lime.hlsdk.models.gss;

import com.opentok.android.Publisher;
import com.opentok.android.Stream;
import com.renvevex.libballyhooj.gss.models.StateParticipant;
import com.renvevex.lime.hlsdk.models.renderer.BufferRing;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controls the local video publisher.
 */
public interface VideoPublisherController {

    void bindParticipant(@NotNull StateParticipant stateParticipant, @Nullable String streamId);

    void setBufferRing(@Nullable BufferRing bufferRing);

    void startPublishing();

    void stopPublishing();

    void pausePublishing();

    void resumePublishing();

    void setPublishingEnabled(boolean enabled);

    void setAudioEnabled(boolean enabled);

    void setStreamQuality(int quality);

    boolean isPublishing();

    @NotNull
    StateFlow<Stream> getStreamFlow();

    /**
     * A Kotlin suspend function as seen from Java: the caller passes a Continuation, and the
     * result may be the suspension marker rather than a value.
     */
    @Nullable
    Object awaitPublisherReady(@NotNull Continuation<? super Unit> continuation);

    @Nullable
    Publisher getPublisher();

    @Nullable
    Publisher getCurrentPublisher();

    void release();

    void reset();
}
