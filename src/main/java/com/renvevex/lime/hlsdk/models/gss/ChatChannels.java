package com.renvevex.lime.hlsdk.models.gss;

import org.jetbrains.annotations.NotNull;

/**
 * Constant holder for chat channel names. Each name is a plain string, so these exact values
 * identify the channels.
 */
public final class ChatChannels {
    /** Channel name for AI chat messages. */
    @NotNull
    public static final String AI_CHAT_CHANNEL = "hl-chat-ai";

    /** Channel name for AI internal chat. */
    @NotNull
    public static final String AI_INTERNAL_CHAT_CHANNEL = "hl-chat-ai-internal";

    /** Channel name for captions. */
    @NotNull
    public static final String CAPTION_CHAT_CHANNEL = "hl-chat-caption";
}
