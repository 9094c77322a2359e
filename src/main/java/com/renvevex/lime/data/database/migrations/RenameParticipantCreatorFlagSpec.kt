package com.renvevex.lime.data.database.migrations

import androidx.room.RenameColumn
import androidx.room.migration.AutoMigrationSpec

/**
 * Schema 7 to 8: the participants table's creator flag becomes owner; the rebuild copies creator
 * into owner. Nothing to do after it.
 */
@RenameColumn(tableName = "participants", fromColumnName = "creator", toColumnName = "owner")
class RenameParticipantCreatorFlagSpec : AutoMigrationSpec
