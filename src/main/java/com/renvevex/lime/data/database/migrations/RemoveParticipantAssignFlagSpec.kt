package com.renvevex.lime.data.database.migrations

import androidx.room.migration.AutoMigrationSpec

/**
 * Schema 6 to 7: the participants table loses its assign flag; the rebuild in
 * AppDatabase_AutoMigration_6_7_Impl keeps every other column. Nothing to do after it.
 */
class RemoveParticipantAssignFlagSpec : AutoMigrationSpec
