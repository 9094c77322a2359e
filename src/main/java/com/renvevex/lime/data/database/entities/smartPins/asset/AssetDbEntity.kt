/*
 * Maps one row of the smart_pins_asset table through Room, keyed by uuid. It adds asset details
 * and error state to the same position, deletion and sync columns as the area entity. description,
 * serialNumber, modelNumber and errorMessage are nullable, so a row may leave them empty. hasError
 * is stored apart from errorMessage, so the schema does not tie a true flag to a message.
 */
package com.renvevex.lime.data.database.entities.smartPins.asset

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * No foreign key is declared, so the database does not check that area_id names an existing area
 * row. Keeping that link consistent is left to the code that writes assets.
 */
@Entity(tableName = AssetDbEntity.TABLE_NAME)
data class AssetDbEntity(
    @ColumnInfo(name = COLUMN_UUID)
    @PrimaryKey
    val uuid: String,
    @ColumnInfo(name = COLUMN_ASSET_ID)
    val id: Int,
    @ColumnInfo(name = COLUMN_NAME)
    val name: String,
    @ColumnInfo(name = COLUMN_AREA_ID)
    val areaId: Int,
    @ColumnInfo(name = COLUMN_POSITION_LATITUDE)
    val positionLatitude: Double,
    @ColumnInfo(name = COLUMN_POSITION_LONGITUDE)
    val positionLongitude: Double,
    @ColumnInfo(name = COLUMN_DESCRIPTION)
    val description: String?,
    @ColumnInfo(name = COLUMN_SERIAL_NUMBER)
    val serialNumber: String?,
    @ColumnInfo(name = COLUMN_MODEL_NUMBER)
    val modelNumber: String?,
    @ColumnInfo(name = COLUMN_HAS_ERROR)
    val hasError: Boolean,
    @ColumnInfo(name = COLUMN_ERROR_MESSAGE)
    val errorMessage: String?,
    @ColumnInfo(name = COLUMN_DELETED)
    val deleted: Boolean,
    @ColumnInfo(name = COLUMN_INSERTED_AT)
    val insertedAt: Date,
    @ColumnInfo(name = COLUMN_LAST_UPDATE)
    val lastUpdate: Date,
    @ColumnInfo(name = COLUMN_DELETED_AT)
    val deletedAt: Date?,
    @ColumnInfo(name = COLUMN_IS_SYNCED)
    val synced: Boolean,
    @ColumnInfo(name = COLUMN_PENDING_SERVER_UPLOAD)
    val pendingServerUpload: Boolean,
    @ColumnInfo(name = COLUMN_PENDING_SERVER_TRANSFER)
    val pendingServerTransfer: Boolean
) {
    companion object {
        const val TABLE_NAME = "smart_pins_asset"

        const val COLUMN_UUID = "uuid"

        const val COLUMN_ASSET_ID = "id"

        const val COLUMN_NAME = "name"

        const val COLUMN_AREA_ID = "area_id"

        const val COLUMN_POSITION_LATITUDE = "position_latitude"

        const val COLUMN_POSITION_LONGITUDE = "position_longitude"

        const val COLUMN_DESCRIPTION = "description"

        const val COLUMN_SERIAL_NUMBER = "serial_number"

        const val COLUMN_MODEL_NUMBER = "model_number"

        const val COLUMN_HAS_ERROR = "has_error"

        const val COLUMN_ERROR_MESSAGE = "error_message"

        const val COLUMN_DELETED = "deleted"

        const val COLUMN_INSERTED_AT = "inserted_at"

        const val COLUMN_LAST_UPDATE = "last_update"

        const val COLUMN_DELETED_AT = "deleted_at"

        const val COLUMN_IS_SYNCED = "is_synced"

        const val COLUMN_PENDING_SERVER_UPLOAD = "pending_server_upload"

        const val COLUMN_PENDING_SERVER_TRANSFER = "pending_server_transfer"
    }
}
