/*
 * Converts contacts between the BriefContact client model and its database row. Only the id, name,
 * username, favorite flag and avatar fields are stored.
 */
package com.renvevex.lime.workboxmessages.data.mapper

import com.renvevex.libballyhooj.client.models.Avatar
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.libballyhooj.client.models.LicenseType
import com.renvevex.lime.data.database.entities.briefContact.BriefContactDbEntity

object BriefContactMapper {

    fun fromDatabaseEntity(
        dbEntity: BriefContactDbEntity?
    ) : BriefContact? {
        // A missing row yields a null contact instead of throwing.
        dbEntity ?: return null

        // avatarIsDefault == true turns a null flag into false. The trailing constants fill fields
        // that have no columns in the row, so they come back the same for every contact.
        return BriefContact(
            dbEntity.contactId,
            dbEntity.name,
            dbEntity.username,
            Avatar(
                dbEntity.avatarIsDefault == true,
                dbEntity.avatarUrl,
                dbEntity.avatarTime
            ),
            dbEntity.favorite,
            // remaining fields use fixed defaults
            null,
            null,
            true,
            true,
            LicenseType.EXPERT,
            true
        )
    }

    fun toDatabaseEntity(
        contact : BriefContact
    ) : BriefContactDbEntity {

        // The cast throws unless contact.id is a non-null Int at runtime.
        return BriefContactDbEntity(
            contactId = contact.id as Int,
            name = contact.name,
            username = contact.username,
            favorite = contact.isFavorite,
            avatarIsDefault = contact.isDefaultAvatar,
            avatarUrl = contact.avatarUrl,
            avatarTime = contact.avatarTime
        )
    }
}
