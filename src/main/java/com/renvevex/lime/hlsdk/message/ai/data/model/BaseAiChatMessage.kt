package com.renvevex.lime.hlsdk.message.ai.data.model;

import org.jetbrains.annotations.NotNull;

public interface BaseAiChatMessage {


    /**
     * Gets the content of the Ai Chat Message.
     */
    @NotNull
    public String getContent();

    /**
     * Gets the action to be performed  of the Ai Chat Message.
     */
    @NotNull
    public String getAction();

}
