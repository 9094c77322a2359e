/*
 * Holds one asset as an immutable value: its identity, area link, map position, optional details,
 * error state and soft-delete fields.
 */
package com.renvevex.lime.smartpins

import java.util.Date
import java.util.UUID

data class Asset(

    val id: Int,

    val uuid: String,

    val name: String,

    val areaId: Int,

    val positionLatitude: Double,

    val positionLongitude: Double,

    val description: String?,

    val serialNumber: String?,

    val modelNumber: String?,

    val hasError: Boolean,

    val errorMessage: String?,


    val deleted: Boolean,

    val insertedAt: Date,

    val lastUpdate: Date,

    val deletedAt: Date?,

) {
    companion object {
        /**
         * Each call gives a new random version-4 UUID in its 36-character text form.
         */
        fun generateUuid(): String {
            return UUID.randomUUID().toString()
        }
    }
}
