/*
 * Converts one response map into an Area by reading fixed snake_case keys and casting each value
 * to its expected type, with no conversion or defaults.
 */
package com.renvevex.lime.smartpins.data.area

import com.renvevex.lime.smartpins.Area
import java.util.Date

object AreaSerializer {
    @Throws(IllegalArgumentException::class)
    fun deserialize(data: Map<*, *>) : Area {
        // Values must already have their final types: a latitude of 52 stored as an Int fails the
        // Double cast, and any missing key or wrong type throws.
        val id = data["id"] as Int
        val uuid = data["uuid"] as String
        val name = data["name"] as String
        val enterpriseId = data["enterprise_id"] as Int
        val latitude = data["latitude"] as Double
        val longitude = data["longitude"] as Double
        val deleted = data["deleted"] as Boolean
        val insertedAt = data["inserted_at"] as Date
        val updatedAt = data["updated_at"] as Date
        // Only deleted_at may be absent or null.
        val deletedAt = data["deleted_at"] as Date?

        return Area(
                id,
                uuid,
                name,
                enterpriseId,
                latitude,
                longitude,
                deleted,
                insertedAt,
                updatedAt,
                deletedAt
        )
    }
}
