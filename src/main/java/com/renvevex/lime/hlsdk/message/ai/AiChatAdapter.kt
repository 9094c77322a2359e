/*
 * Specialises the shared chat adapter for the AI chat, changing only imageRes so images use the
 * incoming AI image layout.
 */
package com.renvevex.lime.hlsdk.message.ai

import android.content.Context
import com.renvevex.lime.hlsdk.R
import com.renvevex.lime.hlsdk.message.AbsChatAdapter
import com.renvevex.lime.hlsdk.message.ResourceRepository

internal class AiChatAdapter(
    context: Context,
    resourceRepository: ResourceRepository
) : AbsChatAdapter(
    context,
    resourceRepository,
) {

    override val imageRes: Int
        get() = R.layout.ai_chat_image_incoming
}
