/*
 * Turns an untyped map with snake_case keys into an Asset by casting each entry to the type of the
 * matching constructor argument.
 */
package com.renvevex.lime.smartpins.data.asset

import com.renvevex.lime.smartpins.Asset
import java.util.Date

/**
 * Stateless, so callers share this single object.
 */
object AssetSerializer {
    /**
     * A missing key or a value of the wrong runtime type fails the cast; only the String? and
     * Date? fields accept null.
     */
    @Throws(IllegalArgumentException::class)
    fun deserialize(data: Map<*, *>) : Asset = Asset(
        id = data["id"] as Int,
        uuid = data["uuid"] as String,
        name = data["name"] as String,
        areaId = data["area_id"] as Int,
        positionLatitude = data["latitude"] as Double,
        positionLongitude = data["longitude"] as Double,
        description = data["description"] as String?,
        serialNumber = data["serial_number"] as String?,
        modelNumber = data["model_number"] as String?,
        hasError = data["error"] as Boolean,
        errorMessage = data["error_message"] as String?,
        deleted = data["deleted"] as Boolean,
        insertedAt = data["inserted_at"] as Date,
        lastUpdate = data["last_update"] as Date,
        deletedAt = data["deleted_at"] as Date?
    )
}
