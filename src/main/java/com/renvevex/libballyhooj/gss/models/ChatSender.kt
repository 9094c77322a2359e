/*
 * Describes who posted a chat message, including avatar and initials; equals compares all five
 * fields, and hashCode combines them in declaration order with multiplier 31.
 */
package com.renvevex.libballyhooj.gss.models

data class ChatSender(
    val avatarColor: String,
    val avatarUrl: String,
    val name: String,
    val id: String,
    val userInitials: String
) {
    override fun hashCode(): Int {
        var hash = avatarColor.hashCode()
        hash = 31 * hash + avatarUrl.hashCode()
        hash = 31 * hash + name.hashCode()
        hash = 31 * hash + id.hashCode()
        hash = 31 * hash + userInitials.hashCode()
        return hash
    }
}
