/*
 * Room auto-migration spec that drops the workspace_id column from the area table.
 */
package com.renvevex.lime.data.database.migrations;

import androidx.room.DeleteColumn;
import androidx.room.migration.AutoMigrationSpec;

@DeleteColumn(
   tableName = "area",
   columnName = "workspace_id"
)
public final class RemoveAreaWorkspaceIdSpec implements AutoMigrationSpec {
}
