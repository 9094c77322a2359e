/*
 * Maps one row of the smart_pins_area table through Room, with uuid as the primary key and each
 * property stored in the column named by its companion constant. The constants are compile-time
 * values, so the annotations use them and query strings can reuse them. Room can store the Date
 * properties only through a type converter registered on the database.
 */
package com.renvevex.lime.data.database.entities.smartPins.area

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = AreaDbEntity.TABLE_NAME)
data class AreaDbEntity(
    @ColumnInfo(name = COLUMN_UUID)
    @PrimaryKey
    val uuid: String,
    @ColumnInfo(name = COLUMN_AREA_ID)
    val id: Int,
    @ColumnInfo(name = COLUMN_NAME)
    val name: String,
    @ColumnInfo(name = COLUMN_ENTERPRISE_ID)
    val enterpriseId: Int,
    @ColumnInfo(name = COLUMN_POSITION_LATITUDE)
    val positionLatitude: Double,
    @ColumnInfo(name = COLUMN_POSITION_LONGITUDE)
    val positionLongitude: Double,
    @ColumnInfo(name = COLUMN_DELETED)
    val deleted: Boolean,
    @ColumnInfo(name = COLUMN_INSERTED_AT)
    val insertedAt: Date,
    @ColumnInfo(name = COLUMN_UPDATED_AT)
    val updatedAt: Date,
    @ColumnInfo(name = COLUMN_DELETED_AT)
    val deletedAt: Date?,
    @ColumnInfo(name = COLUMN_IS_SYNCED)
    val synced: Boolean,
    @ColumnInfo(name = COLUMN_PENDING_SERVER_UPLOAD)
    val pendingServerUpload: Boolean
) {
    companion object {
        const val TABLE_NAME = "smart_pins_area"

        const val COLUMN_UUID = "uuid"

        /**
         * The column is named "id" but is not the primary key, so Room does not force its values
         * to be unique across rows.
         */
        const val COLUMN_AREA_ID = "id"

        const val COLUMN_NAME = "name"

        const val COLUMN_ENTERPRISE_ID = "enterprise_id"

        const val COLUMN_POSITION_LATITUDE = "position_latitude"

        const val COLUMN_POSITION_LONGITUDE = "position_longitude"

        const val COLUMN_DELETED = "deleted"

        const val COLUMN_INSERTED_AT = "inserted_at"

        const val COLUMN_UPDATED_AT = "updated_at"

        const val COLUMN_DELETED_AT = "deleted_at"

        const val COLUMN_IS_SYNCED = "is_synced"

        const val COLUMN_PENDING_SERVER_UPLOAD = "pending_server_upload"
    }
}
