/*
 * Holds one comment on a call and exposes its author's name and avatar through the stored contact.
 */
package com.renvevex.libballyhooj.client.models

import java.util.Date

class CallComment(val comment: String, private val author: BriefContact, val time: Date) : Comparable<CallComment> {
    val authorAvatarUrl: String
        get() = author.avatarUrl
    val authorName: String
        get() = author.name

    // Newest comments sort first
    override fun compareTo(other: CallComment): Int {
        // Negating the date comparison inverts it, so a later comment compares as smaller and
        // sorts ahead.
        return -time.compareTo(other.time)
    }
}
