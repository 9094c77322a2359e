/*
 * Turns the loosely typed maps and arrays of a server response into workbox models. deserialize
 * reads one workbox's scalar fields by key. It hands nested lists to the private participant and
 * guest helpers and to the custom field and procedure serializers, then assembles a Workbox.
 * deserializeInfo and deserializeReceiptStatus map flat records to their summary types. Required
 * fields use hard casts, so a missing or mistyped key throws instead of yielding a default.
 */
package com.renvevex.lime.workbox.data

import com.renvevex.libballyhooj.client.models.Avatar
import com.renvevex.libballyhooj.comm.Deserializer
import com.renvevex.lime.customfields.data.serialize.CustomFieldValuesSerializer
import com.renvevex.lime.customfields.data.serialize.CustomFieldsSerializer
import com.renvevex.lime.workbox.Guest
import com.renvevex.lime.workbox.Participant
import com.renvevex.lime.workbox.Status
import com.renvevex.lime.workbox.Workbox
import com.renvevex.lime.workbox.WorkboxReceiptStatus
import com.renvevex.lime.workbox.WorkboxesInfo
import java.util.Date

object WorkboxSerializer {
    /**
     * Each element must be a HashMap whose required keys hold the exact types cast below. A
     * missing key reads as null and fails its non-null cast. Any element that is not a HashMap,
     * even another Map type, aborts the whole list with an IllegalArgumentException.
     */
    private fun deserializeGuests(os: Array<*>): List<Guest> {
        val guests = mutableListOf<Guest>()
        for (o in os) {
            if (o is HashMap<*, *>) {
                @Suppress("UNCHECKED_CAST") val map = o as Map<String, *>
                val id = map["id"] as Int
                val uuid = map["uuid"] as String
                val name = map["name"] as String
                val hasJoined = map["has_joined"] as Boolean
                val unreadCount = map["unread_count"] as Int
                val lastReadMessageId = map["last_read_message_id"] as Int
                // Only an absent avatar key gets the fallback Avatar, built on the spot with a new
                // Date. A key that is present but mapped to null fails the Map cast.
                val avatar = if (map.containsKey("avatar")) {
                    Deserializer.deserializeAvatar(map["avatar"] as Map<String, *>)
                }
                else {
                    Avatar(false, "", Date())
                }
                // Guest takes avatar before lastReadMessageId, so the argument order differs from
                // the reading order above.
                guests.add(Guest(id, uuid, name, hasJoined, unreadCount, avatar, lastReadMessageId))
            }
            else {
                throw IllegalArgumentException("Invalid entity in guests list in $os")
            }
        }
        return guests
    }

    /**
     * Same contract as deserializeGuests, but reads the owner, removed and has_participated flags
     * and the last_read_message key rather than last_read_message_id.
     */
    private fun deserializeParticipants(os: Array<*>): List<Participant> {
        val participants = mutableListOf<Participant>()
        for (o in os) {
            if (o is HashMap<*, *>) {
                @Suppress("UNCHECKED_CAST") val map = o as Map<String, *>
                val id = map["id"] as Int
                val name = map["name"] as String
                val owner = map["owner"] as Boolean
                val removed = map["removed"] as Boolean
                val hasParticipated = map["has_participated"] as Boolean
                val lastReadMessage = map["last_read_message"] as Int
                val avatar = if (map.containsKey("avatar")) {
                    Deserializer.deserializeAvatar(map["avatar"] as Map<String, *>)
                }
                else {
                    Avatar(false, "", Date())
                }
                participants.add(Participant(id, name, owner, removed, hasParticipated, avatar, lastReadMessage))
            }
            else {
                throw IllegalArgumentException("Invalid entity in participants list in $os")
            }
        }
        return participants
    }

    /**
     * profileId is used only to filter procedures, while id is also passed to
     * ProceduresSerializer.
     */
    fun deserialize(data: Map<*, *>, profileId: Int): Workbox {
        val id = data["id"] as Int
        // token, title and closed_at may be absent or null. The other scalar fields are required.
        val token = data["token"] as String?
        val title = data["title"] as String?
        val lastActiveAt = data["last_active_at"] as Date
        val reportedAt = data["reported_at"] as Date
        @Suppress("UNCHECKED_CAST") val createdBy = Deserializer.deserializeBriefContact(data["created_by"] as MutableMap<String, Any?>)
        val unreadMessagesCount = data["unread_messages_count"] as Int
        // Status.valueOf needs the exact enum constant name and throws IllegalArgumentException on
        // any other string.
        val status = Status.valueOf(data["status"] as String)
        val participants = deserializeParticipants(data["participants"] as Array<*>)
        val closedAt = data["closed_at"] as Date?
        val customFieldDefs = (data["ticketFieldsFull"] as? Array<Any?>)?.let { CustomFieldsSerializer.deserialize(it) } ?: emptyList()
        val customFieldValues = (data["fields"] as? Array<Any?>)?.let { CustomFieldValuesSerializer.deserialize(it) } ?: emptyList()
        // Only the profile's own, not deleted tasks are kept
        val checklistItems = (data["procedures"] as? Array<Any>)
            ?.let { ProceduresSerializer.deserialize(it, id) }
            ?.filter { it.ownerId == profileId && !it.isDeleted }
            ?: emptyList()
        // The count reflects the filtered list: of 5 procedures, with 2 owned by profileId and 1
        // of those deleted, proceduresCount is 1.
        val checklistSummary = checklistItems.size
        val guests = deserializeGuests(data["guests"] as Array<*>)
        return Workbox(
            id = id,
            token = token,
            lastActiveAt = lastActiveAt,
            reportedAt = reportedAt,
            createdBy = createdBy,
            unreadMessageCount = unreadMessagesCount,
            status = status,
            participants = participants,
            closedAt = closedAt,
            title = title,
            customFields = customFieldDefs,
            customFieldValues = customFieldValues,
            proceduresCount = checklistSummary,
            procedures = checklistItems,
            guests = guests
        )
    }

    /**
     * All seven keys are required and must already hold Int or Date values, with no defaults
     * applied.
     */
    fun deserializeInfo(data: Map<*, *>): WorkboxesInfo {
        val total = data["total"] as Int
        val open = data["open"] as Int
        val closed = data["closed"] as Int
        val unreadCountTotal = data["unread_count_total"] as Int
        val unreadCountOpen = data["unread_count_open"] as Int
        val unreadCountClosed = data["unread_count_closed"] as Int
        val lastActiveAt = data["last_active_at"] as Date
        return WorkboxesInfo(total, open, closed, unreadCountTotal, unreadCountOpen, unreadCountClosed, lastActiveAt)
    }

    /**
     * Each field is a required Int, and a missing key throws on its cast.
     */
    fun deserializeReceiptStatus(data: Map<*, *>): WorkboxReceiptStatus {
        val mostRecentPartialReceived = data["most_recent_partial_received"] as Int
        val mostRecentAllReceived = data["most_recent_all_received"] as Int
        val mostRecentPartialRead = data["most_recent_partial_read"] as Int
        val mostRecentAllRead = data["most_recent_all_read"] as Int
        return WorkboxReceiptStatus(mostRecentPartialReceived, mostRecentAllReceived, mostRecentPartialRead, mostRecentAllRead)
    }
}
