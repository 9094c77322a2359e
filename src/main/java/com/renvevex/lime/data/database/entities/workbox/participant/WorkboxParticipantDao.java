/*
 * Declares the participant-table operations: a Flow that re-emits one workbox's participants,
 * upserts of one or many rows, a bulk delete by workbox ids, and an update of one participant's
 * last read message.
 */
package com.renvevex.lime.data.database.entities.workbox.participant;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Upsert;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

@Dao
public interface WorkboxParticipantDao {

    @Query("SELECT * FROM participants WHERE workbox_id = :workboxId")
    Flow<List<WorkboxParticipantDbEntity>> getWorkboxParticipants(int workboxId);

    @Upsert
    void insertAll(List<WorkboxParticipantDbEntity> workboxParticipantDbEntity);

    @Upsert
    void insert(WorkboxParticipantDbEntity workboxParticipantDbEntity);

    @Query("DELETE FROM participants WHERE workbox_id IN (:workboxIds)")
    void deleteWorkboxesParticipants(List<Integer> workboxIds);

    /**
     * Matches one participant by both workbox and user id; if no row matches, nothing is written
     * and no row is created.
     */
    @Query(
            """
            UPDATE participants SET
                last_read_message = :messageId
                WHERE workbox_id = :workboxId 
                          AND id = :userId
        """)
    void updateLastReadMessageId(int workboxId, int userId, int messageId);
}
