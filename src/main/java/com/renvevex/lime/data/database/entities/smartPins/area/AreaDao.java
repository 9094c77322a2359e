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

    @Query("DELETE FROM `areas` WHERE uuid IN (:areaUuids)")
    void deleteAreasByUuids(List<String> areaUuids);

    /**
     * Highest `order` comes first. The Flow re-emits whenever the areas table changes.
     */
    @Query("SELECT * FROM `areas` WHERE smart_pin_id = :smartPinId ORDER BY `order` DESC")
    Flow<List<AreaDbEntity>> getAreas(int smartPinId);

    @Query("SELECT * FROM `areas` WHERE id = :areaId")
    AreaDbEntity getAreaById(int areaId);

    @Query("SELECT * FROM `areas` WHERE uuid = :areaUuid")
    AreaDbEntity getAreaByUuid(String areaUuid);

    @Query("SELECT * FROM `areas` WHERE uuid = :areaUuid")
    Flow<AreaDbEntity> queryAreaByUuid(String areaUuid);

    /**
     * MIN over an empty table yields one NULL row, so the emitted Integer can be null.
     */
    @Query("SELECT MIN(id) FROM `areas`")
    Flow<Integer> getMinAreaId();

    /**
     * Returns the row with the smallest id among rows that have a uuid, or null when no area has
     * one.
     */
    @Query("SELECT * FROM areas " +
            "INNER JOIN ( " +
                "SELECT MIN(id) AS oldest_synced_id " +
                "FROM areas " +
                "WHERE uuid IS NOT NULL " +
            ") AS MinIdTable " +
            "WHERE areas.id = MinIdTable.oldest_synced_id AND areas.uuid IS NOT NULL")
    AreaDbEntity getOldestSyncedAreaFromList(List<Integer> localAreaIds);

    // Get all areas that has no uuid from a list
    @Query("SELECT * FROM `areas` WHERE uuid IS NULL AND id IN (:areaIds)")
    List<AreaDbEntity> getAreasPendingServerUploadFromList(List<Integer> areaIds);
}
