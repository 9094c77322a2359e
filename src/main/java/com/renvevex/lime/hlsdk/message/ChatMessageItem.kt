package com.renvevex.lime.hlsdk.message

import com.renvevex.libballyhooj.model.AbstractNamedAvatarIdentifiable

/**
 * Only id is declared non-null; server id and participant may be absent.
 */
sealed interface ChatMessageItem {
    val id: String
    val serverId: String?
    val timestamp: Timestamp
    val participant: AbstractNamedAvatarIdentifiable?
}
