/*
 * Maps workbox guests to and from their database rows. The Avatar is flattened into three columns,
 * and each row is tagged with the id of the workbox that owns it, which the domain Guest does not
 * carry.
 */
package com.renvevex.lime.workbox.data.mapper

import com.renvevex.libballyhooj.client.models.Avatar
import com.renvevex.lime.data.database.entities.workbox.guest.WorkboxGuestDbEntity
import com.renvevex.lime.workbox.Guest

object WorkboxGuestsMapper {
    fun fromDatabaseEntity(guest: WorkboxGuestDbEntity): Guest {
        // A null stored default flag becomes false and a null last-read message becomes 0, so a
        // guest read here always has non-null values for both.
        return Guest(
            guest.id,
            guest.uuid,
            guest.name,
            guest.joined,
            guest.unreadCount,
            Avatar(
                guest.avatarIsDefault ?: false,
                guest.avatarUrl,
                guest.avatarTime
            ),
            guest.lastReadMessage ?: 0
        )
    }

    fun toDatabaseEntity(guest: Guest, workboxId: Int): WorkboxGuestDbEntity {
        return WorkboxGuestDbEntity(
            guest.id,
            guest.uuid,
            workboxId,
            guest.name,
            guest.joined,
            guest.unreadCount,
            guest.avatar.url,
            guest.avatar.timestamp,
            guest.avatar.isDefault,
            guest.lastReadMessage
        )
    }
}
