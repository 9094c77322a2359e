package com.renvevex.lime.data.database.entities.customField;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Upsert;

import java.util.List;

/**
 * Custom field values, one row per field id and parent id.
 */
@Dao
public interface CustomFieldValuesDao {

    /**
     * Writes every value, replacing the row a parent already holds for the same field.
     */
    @Upsert
    void insertAll(List<CustomFieldValueDbEntity> values);

    /**
     * Removes every value of the given parents. An empty list matches no rows.
     */
    @Query("DELETE FROM custom_field_values WHERE parent_id IN (:parentIds)")
    void deleteParentsCustomFieldValues(List<Integer> parentIds);
}
