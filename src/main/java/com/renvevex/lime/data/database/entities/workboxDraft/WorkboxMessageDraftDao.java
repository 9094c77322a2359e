/*
 * Room access for per-workbox message drafts keyed by workbox_id: an upsert writes a draft, a
 * blocking lookup reads it, and a delete removes it.
 */
package com.renvevex.lime.data.database.entities.workboxDraft;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Upsert;

@Dao
public interface WorkboxMessageDraftDao {

    @Upsert
    void insert(WorkboxMessageDraftDbEntity workboxMessageDraft);

    @Query("SELECT * FROM workbox_message_draft WHERE workbox_id = :workboxId")
    WorkboxMessageDraftDbEntity getWorkboxDraftSync(int workboxId);

    @Query("DELETE FROM workbox_message_draft WHERE workbox_id  = :workboxId")
    void deleteWorkboxDraft(int workboxId);
}
