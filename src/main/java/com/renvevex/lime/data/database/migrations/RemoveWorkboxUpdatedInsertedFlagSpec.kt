package com.renvevex.lime.data.database.migrations

import androidx.room.migration.AutoMigrationSpec

/**
 * Schema 10 to 11: the workbox table loses its updated/inserted flags; the rebuild in
 * AppDatabase_AutoMigration_10_11_Impl keeps every other column. Nothing to do after it.
 */
class RemoveWorkboxUpdatedInsertedFlagSpec : AutoMigrationSpec
