package com.renvevex.lime.hlsdk.message.ai.data.model

interface BaseAiChatMessage {


    /**
     * Gets the content of the Ai Chat Message.
     */
    val content: String

    /**
     * Gets the action to be performed  of the Ai Chat Message.
     */
    val action: String

}
