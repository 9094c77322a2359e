/*
 * Declares a standalone Room FTS4 virtual table whose columns take the property names, with no
 * content entity linking it to smart_pins_asset.
 */
package com.renvevex.lime.data.database.entities.smartPins.asset

import androidx.room.Entity
import androidx.room.Fts4

@Fts4
@Entity(tableName = AssetFTS.TABLE_NAME)
data class AssetFTS(
    val uuid: String,
    val description: String,
    val errorMessage: String?
) {
    companion object {
        const val TABLE_NAME = "smart_pins_asset_fts"
    }
}
