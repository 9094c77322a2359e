/*
 * Converts contacts between the client library's BriefContact model and the local database row,
 * and WorkboxMapper uses it for a workbox's creator. Only the id, name, username, favorite flag
 * and avatar fields are stored.
 */
package com.renvevex.lime.workbox.data.mapper

import com.renvevex.libballyhooj.client.models.Avatar
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.libballyhooj.client.models.LicenseType
import com.renvevex.lime.data.database.entities.briefContact.BriefContactDbEntity

object BriefContactMapper {
    /**
     * A null stored default-avatar flag reads as false. The arguments after the favorite flag are
     * fixed constants and are not read from the row.
     */
    fun fromDatabaseEntity(contact: BriefContactDbEntity) =
        BriefContact(
            contact.contactId,
            contact.name,
            contact.username,
            Avatar(contact.avatarIsDefault ?: false, contact.avatarUrl, contact.avatarTime),
            contact.favorite,
            null,
            null,
            true,
            true, LicenseType.EXPERT,
            true
        )

    fun toDatabaseEntity(contact: BriefContact) = BriefContactDbEntity(
        contactId = contact.id as Int,
        name = contact.name,
        username = contact.username,
        favorite = contact.isFavorite,
        avatarIsDefault = contact.isDefaultAvatar,
        avatarUrl = contact.avatarUrl,
        avatarTime = contact.avatarTime
    )
}
