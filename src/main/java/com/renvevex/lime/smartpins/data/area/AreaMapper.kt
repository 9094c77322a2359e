/*
 * Converts areas between the domain Area model and the database AreaDbEntity by copying each
 * shared field by name. Reading leaves out the entity's sync flags, and writing takes those flags
 * from the caller, so the domain model never carries them.
 */
package com.renvevex.lime.smartpins.data.area

import com.renvevex.lime.data.database.entities.smartPins.area.AreaDbEntity
import com.renvevex.lime.smartpins.Area

object AreaMapper {

    fun fromDatabaseEntity(area: AreaDbEntity): Area {
        return Area(
            id = area.id,
            uuid = area.uuid,
            name = area.name,
            enterpriseId = area.enterpriseId,
            positionLatitude = area.positionLatitude,
            positionLongitude = area.positionLongitude,
            deleted = area.deleted,
            insertedAt = area.insertedAt,
            updatedAt = area.updatedAt,
            deletedAt = area.deletedAt
        )
    }


    /**
     * The two flags are passed by position after the named fields, so they have to stay in
     * matching constructor positions or the call breaks or swaps them.
     */
    fun toDatabaseEntity(area: Area, isSynced: Boolean, isDirty: Boolean): AreaDbEntity {
        return AreaDbEntity(
            uuid = area.uuid,
            id = area.id,
            name = area.name,
            enterpriseId = area.enterpriseId,
            positionLatitude = area.positionLatitude,
            positionLongitude = area.positionLongitude,
            deleted = area.deleted,
            insertedAt = area.insertedAt,
            updatedAt = area.updatedAt,
            deletedAt = area.deletedAt,
            isSynced,
            isDirty
        )
    }
}
