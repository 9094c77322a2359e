package com.renvevex.lime.hlsdk.client;

import com.renvevex.libballyhooj.client.models.ResourceInfo;
import com.renvevex.libballyhooj.client.models.SessionMessage;

import java.io.InputStream;

import org.jdeferred2.Promise;
import org.jetbrains.annotations.NotNull;

/**
 * Chat and resource calls for a session. Every call returns a Promise that either resolves or
 * fails with a Throwable.
 */
public interface HLNetworkFacade {

    /**
     * sends a plain text chat message for a session
     *
     * @param message chat message to be sent out
     * @return a [Promise] with [SessionMessage] if successful
     * or a [Throwable] if error occured during the API call.
     */
    @NotNull Promise<SessionMessage, Throwable, ?> sendSessionMessage(@NotNull String callId, @NotNull String message);

    /**
     * Resolves with a Boolean result for the chat delete of callId.
     */
    @NotNull Promise<Boolean, Throwable, ?> deleteSessionChat(@NotNull String callId);

    /**
     * Resolves with a String result for the uploaded stream.
     */
    @NotNull
    Promise<String, Throwable, ?> uploadSessionResource(@NotNull String fileName, @NotNull String callId, @NotNull InputStream stream);

    @NotNull
    Promise<ResourceInfo, Throwable, ?> getResourceForChat(@NotNull String resourceId, @NotNull String callId);
}
