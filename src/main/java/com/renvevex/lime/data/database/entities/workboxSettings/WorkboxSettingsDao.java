/*
 * Room access for per-workbox notification settings keyed by workbox_id: an upsert write, a Flow
 * lookup that re-emits when the table changes, and a blocking one-shot lookup.
 */
package com.renvevex.lime.data.database.entities.workboxSettings;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Upsert;

import kotlinx.coroutines.flow.Flow;

@Dao
public interface WorkboxSettingsDao {

    @Upsert
    void insert(WorkboxSettingsDbEntity workboxSettings);

    @Query("SELECT * FROM workbox_settings WHERE workbox_id = :workboxId")
    Flow<WorkboxSettingsDbEntity> getWorkboxSettings(int workboxId);

    @Query("SELECT * FROM workbox_settings WHERE workbox_id = :workboxId")
    WorkboxSettingsDbEntity getWorkboxSettingsSync(int workboxId);
}
