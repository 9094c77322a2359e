package com.renvevex.lime.fragments.workbox.chat

import com.renvevex.lime.workbox.Guest
import com.renvevex.lime.workbox.Participant

/**
 * Both lists are counted as-is, so duplicates count twice.
 */
internal fun participantsCount(participants: List<Participant>, guests: List<Guest>): Int {
    return participants.count() + guests.count()
}
