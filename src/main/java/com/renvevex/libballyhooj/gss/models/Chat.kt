/*
 * Holds one chat's id, purpose, visibility, members and messages; the generated equals compares
 * all five fields, and hashCode combines the same five in declaration order.
 */
package com.renvevex.libballyhooj.gss.models

data class Chat(
    val id: String,
    val purpose: String,
    val isPublic: Boolean,
    val userIds: List<String>,
    val messages: List<ChatMessage>
) {
    override fun hashCode(): Int {
        val hashId = id.hashCode()
        var hash = 31 * hashId + purpose.hashCode()
        hash = 31 * hash + isPublic.hashCode()
        hash = 31 * hash + userIds.hashCode()
        hash = 31 * hash + messages.hashCode()
        return hash
    }
}
