/*
 * Declares Room queries on the guests table: upsert a batch of guests, observe one workbox's
 * guests as a Flow, set one guest's last-read message, and delete every guest of several workboxes
 * at once.
 */
package com.renvevex.lime.data.database.entities.workbox.guest;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Upsert;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

@Dao
public interface WorkboxGuestDao {

    @Upsert
    void insertAll(List<WorkboxGuestDbEntity> guests);

    @Query("SELECT * FROM guests WHERE workbox_id = :workboxId")
    Flow<List<WorkboxGuestDbEntity>> getWorkboxGuests(int workboxId);

    @Query("UPDATE guests SET last_read_message = :messageId WHERE workbox_id = :workboxId AND id = :guestId")
    void updateLastReadMessageId(int workboxId, int guestId, int messageId);

    @Query("DELETE FROM guests WHERE workbox_id IN (:workboxIds)")
    void deleteWorkboxesGuests(List<Integer> workboxIds);
}
