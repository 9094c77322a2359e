/*
 * Chat item for an AI summary with optional keywords and a String callback, shown through
 * AiSummaryMessageViewHolder.
 */
package com.renvevex.lime.hlsdk.message

import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable

data class AiSummaryMessageUi(
    override val id: String,
    override val serverId: String?,
    val message: String,
    override val timestamp: Timestamp,
    override val participant: AbstractNamedAvatarIdentifiable?,
    val keywords: String?,
    val onFindQuickKnowledgeClick: (String) -> Unit
) : ChatMessageItem
