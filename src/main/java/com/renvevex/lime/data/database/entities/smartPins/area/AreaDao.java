package com.renvevex.lime.data.database.entities.smartPins.area;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Upsert;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

@Dao
public interface AreaDao {

    // Upsert updates existing rows in place instead of deleting and re-inserting them.
    @Upsert
    void insertAll(List<AreaDbEntity> areaEntity);

    @Query("DELETE FROM `smart_pins_area` WHERE uuid IN (:areaUuids)")
    void deleteAreasByUuids(List<String> areaUuids);

    /**
     * Most recently updated comes first. The Flow re-emits whenever the areas table changes.
     */
    @Query("SELECT * FROM `smart_pins_area` WHERE enterprise_id = :smartPinId ORDER BY `updated_at` DESC")
    Flow<List<AreaDbEntity>> getAreas(int smartPinId);

    @Query("SELECT * FROM `smart_pins_area` WHERE id = :areaId")
    AreaDbEntity getAreaById(int areaId);

    @Query("SELECT * FROM `smart_pins_area` WHERE uuid = :areaUuid")
    AreaDbEntity getAreaByUuid(String areaUuid);

    @Query("SELECT * FROM `smart_pins_area` WHERE uuid = :areaUuid")
    Flow<AreaDbEntity> queryAreaByUuid(String areaUuid);

    /**
     * MIN over an empty table yields one NULL row, so the emitted Integer can be null.
     */
    @Query("SELECT MIN(id) FROM `smart_pins_area`")
    Flow<Integer> getMinAreaId();

    /**
     * Returns the row with the smallest id among the listed rows that have a uuid, or null when no area has
     * one.
     */
    @Query("SELECT * FROM smart_pins_area " +
            "INNER JOIN ( " +
                "SELECT MIN(id) AS oldest_synced_id " +
                "FROM smart_pins_area " +
                "WHERE uuid IS NOT NULL AND id IN (:localAreaIds) " +
            ") AS MinIdTable " +
            "WHERE smart_pins_area.id = MinIdTable.oldest_synced_id AND smart_pins_area.uuid IS NOT NULL")
    AreaDbEntity getOldestSyncedAreaFromList(List<Integer> localAreaIds);

    // Get all areas still pending server upload from a list
    @Query("SELECT * FROM `smart_pins_area` WHERE pending_server_upload = 1 AND id IN (:areaIds)")
    List<AreaDbEntity> getAreasPendingServerUploadFromList(List<Integer> areaIds);
}
