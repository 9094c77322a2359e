package com.renvevex.lime.data.database.entities.smartPins.asset;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;
import androidx.room.Upsert;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

@Dao
public interface AssetDao {

    // Upsert updates existing rows in place instead of deleting and re-inserting them.
    @Upsert
    void insertAll(List<AssetDbEntity> assets);

    /**
     * Writes only the error-state columns onto the stored rows with the same uuid, unlike the
     * upsert above.
     */
    @Update(entity = AssetDbEntity.class)
    void insertBriefAll(List<UpdateErrorAssetDbEntity> assets);

    @Query("DELETE FROM `smart_pins_asset` WHERE uuid IN (:assetUuids)")
    void deleteAssetsByUuids(List<String> assetUuids);

    @Query("SELECT * FROM smart_pins_asset WHERE area_id = :areaId ORDER BY `last_update` DESC")
    Flow<List<AssetDbEntity>> getAreaAssets(int areaId);

    /**
     * Matches the plain text inside the name, or the full-text query against the indexed
     * description and error message. SQLite LIKE ignores case for ASCII letters.
     */
    @Query("SELECT * FROM smart_pins_asset WHERE area_id = :areaId AND (name LIKE '%' || :action || '%' OR uuid IN (SELECT uuid FROM smart_pins_asset_fts WHERE smart_pins_asset_fts MATCH :query)) ORDER BY `last_update` DESC")
    Flow<List<AssetDbEntity>> searchAreaAssets(int areaId, String action, String query);

    @Query("SELECT * FROM `smart_pins_asset` WHERE uuid = :assetUuid")
    AssetDbEntity getAssetByUuid(String assetUuid);

    @Query("SELECT * FROM `smart_pins_asset` WHERE uuid = :assetUuid")
    Flow<List<AssetDbEntity>> queryAssetByUuid(String assetUuid);

    /**
     * MIN over an empty table yields one NULL row, so the emitted Integer can be null.
     */
    @Query("SELECT MIN(id) FROM `smart_pins_asset`")
    Flow<Integer> getMinAssetId();

    @Query("SELECT * FROM smart_pins_asset " +
            "INNER JOIN ( " +
                "SELECT MIN(id) AS oldest_synced_id " +
                "FROM smart_pins_asset " +
                "WHERE uuid IS NOT NULL AND id IN (:localAssetIds) " +
            ") AS MinIdTable " +
            "WHERE smart_pins_asset.id = MinIdTable.oldest_synced_id AND smart_pins_asset.uuid IS NOT NULL")
    AssetDbEntity getOldestSyncedAssetFromList(List<Integer> localAssetIds);

    // Get all assets still pending server upload from a list
    @Query("SELECT * FROM `smart_pins_asset` WHERE pending_server_upload = 1 AND id IN (:assetIds)")
    List<AssetDbEntity> getAssetsPendingServerUploadFromList(List<Integer> assetIds);

    /**
     * Returns only the listed rows still pending an area transfer. An empty id list returns nothing.
     */
    @Query("SELECT * FROM `smart_pins_asset` WHERE pending_server_transfer = 1 AND id IN (:assetIds)")
    List<AssetDbEntity> getAssetsPendingAreaTransferFromList(List<Integer> assetIds);
}
