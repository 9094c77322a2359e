/*
 * Converts a CosmicSpace to and from a row of the cosmic spaces table. Writing stores the id,
 * update time, name and the whole object in the body column. Reading takes the id, update time and
 * body from the cursor and has CosmicSpaceFactory rebuild the object.
 */
package com.talsatra.common.persistence.cosmic.tables.mappers;

import android.content.ContentValues;
import android.database.Cursor;

import com.talsatra.common.entities.tools.cosmic.CosmicSpace;
import com.talsatra.common.persistence.DbEntityMapper;
import com.talsatra.common.persistence.cosmic.factory.CosmicSpaceFactory;
import com.talsatra.common.persistence.cosmic.tables.CosmicSpacesTable;

import org.jetbrains.annotations.NotNull;

public class CosmicSpaceMapper extends DbEntityMapper<CosmicSpace, CosmicSpace> {
    @Override
    public ContentValues getContentValues(@NotNull CosmicSpace cosmicSpace) {
        ContentValues values = new ContentValues();
        putInt(values, CosmicSpacesTable.COLUMN_SPACE_ID, cosmicSpace.getId());
        putLong(values, CosmicSpacesTable.COLUMN_UPDATED, cosmicSpace.getUpdated());
        putString(values, CosmicSpacesTable.COLUMN_NAME, cosmicSpace.getName());
        // Stores the whole entity, not a single field, in the body column that createEntity later
        // hands to the factory.
        putObject(values, CosmicSpacesTable.COLUMN_BODY, cosmicSpace);
        return values;
    }

    @Override
    public CosmicSpace createEntity(Cursor cursor) {
        Integer id = getIntColumn(cursor, CosmicSpacesTable.COLUMN_SPACE_ID);
        long updated = getLongColumn(cursor, CosmicSpacesTable.COLUMN_UPDATED);
        // The name column is not read here; only the id, body and update time reach the factory.
        String body = getStringColumn(cursor, CosmicSpacesTable.COLUMN_BODY);

        return CosmicSpaceFactory.getInstance().createCosmicSpace(id, body, updated);
    }
}
