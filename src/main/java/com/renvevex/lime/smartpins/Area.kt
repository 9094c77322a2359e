/*
 * Immutable record of an enterprise's named area, holding a geographic position and soft-delete
 * fields.
 */
package com.renvevex.lime.smartpins

import java.util.Date
import java.util.UUID

data class Area(
    val id: Int,
    val uuid: String,
    val name: String,
    val enterpriseId: Int,
    val positionLatitude: Double,
    val positionLongitude: Double,
    val deleted: Boolean,
    val insertedAt: Date,
    val updatedAt: Date,
    val deletedAt: Date?
) {
    companion object {
        /**
         * Makes a random UUID string; the constructor does not call it.
         */
        fun generateUuid(): String = UUID.randomUUID().toString()
    }
}
