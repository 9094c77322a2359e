/*
 * Immutable record of an asset update error; errorMessage and deletedAt may be null.
 */
package com.renvevex.lime.data.database.entities.smartPins.asset

import java.util.Date

data class UpdateErrorAssetDbEntity(
	val uuid: String,
	val id: Int,
	val areaId: Int,
	val hasError: Boolean,
	val errorMessage: String?,
	val insertedAt: Date,
	val lastUpdate: Date,
	val deletedAt: Date?,
	val synced: Boolean
)
