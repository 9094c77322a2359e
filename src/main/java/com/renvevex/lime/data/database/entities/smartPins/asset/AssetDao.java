package com.renvevex.lime.data.database.entities.smartPins.asset;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Upsert;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

@Dao
public interface AssetDao {

    // Upsert updates existing rows in place instead of deleting and re-inserting them.
    @Upsert
    void insertAll(List<AssetDbEntity> assets);

    /**
     * REPLACE deletes a conflicting row and inserts a new one, unlike the upsert above.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBriefAll(List<UpdateErrorAssetDbEntity> assets);

    @Query("DELETE FROM `assets` WHERE uuid IN (:assetUuids)")
    void deleteAssetsByUuids(List<String> assetUuids);

    @Query("SELECT * FROM assets  WHERE area_id = :areaId ORDER BY `order` DESC")
    Flow<List<AssetDbEntity>> getAreaAssets(int areaId);

    /**
     * Both filters use LIKE, so callers pass patterns, and "%" matches any type or title. SQLite
     * LIKE ignores case for ASCII letters.
     */
    @Query("SELECT * FROM assets  WHERE area_id = :areaId AND type LIKE :action AND title LIKE :query ORDER BY `order` DESC")
    Flow<List<AssetDbEntity>> searchAreaAssets(int areaId, String action, String query);

    @Query("SELECT * FROM `assets` WHERE uuid = :assetUuid")
    AssetDbEntity getAssetByUuid(String assetUuid);

    @Query("SELECT * FROM `assets` WHERE uuid = :assetUuid")
    Flow<List<AssetDbEntity>> queryAssetByUuid(String assetUuid);

    /**
     * MIN over an empty table yields one NULL row, so the emitted Integer can be null.
     */
    @Query("SELECT MIN(id) FROM `assets`")
    Flow<Integer> getMinAssetId();

    @Query("SELECT * FROM assets " +
            "INNER JOIN ( " +
                "SELECT MIN(id) AS oldest_synced_id " +
                "FROM assets " +
                "WHERE uuid IS NOT NULL " +
            ") AS MinIdTable " +
            "WHERE assets.id = MinIdTable.oldest_synced_id AND assets.uuid IS NOT NULL")
    AssetDbEntity getOldestSyncedAssetFromList(List<Integer> localAssetIds);

    // Get all assets that has no uuid from a list
    @Query("SELECT * FROM `assets` WHERE uuid IS NULL AND id IN (:assetIds)")
    List<AssetDbEntity> getAssetsPendingServerUploadFromList(List<Integer> assetIds);

    /**
     * Returns only the listed rows whose area_id is NULL. An empty id list returns nothing.
     */
    @Query("SELECT * FROM `assets` WHERE area_id IS NULL AND id IN (:assetIds)")
    List<AssetDbEntity> getAssetsPendingAreaTransferFromList(List<Integer> assetIds);
}
