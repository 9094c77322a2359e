package com.renvevex.lime.data.database.entities.workbox;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;
import androidx.room.Upsert;

import com.renvevex.lime.data.database.entities.workbox.query.WorkboxQueryBrief;
import com.renvevex.lime.data.database.entities.workbox.query.WorkboxQueryFull;

import java.util.Date;
import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Workbox rows, their counters and the list queries built on them. In getWorkboxesWithStatus and
 * getUnreadMessageCount, the guest of a workbox is its host when the host is not selfId. Otherwise
 * it is the participant with the lowest id other than selfId. A workbox is listed only when
 * host_id is 0 or it has at least one participant. A member row counts as unread when its status
 * is in the given list and is not 3, and its sender is not selfId; a NULL sender counts as 0.
 * Example: three matching rows, one with status 3 and one sent by selfId, give unreadCount 1.
 * Workboxes with no member rows sort last, the rest by newest member created, then by updated.
 */
@Dao
public interface WorkboxDao {

    // The two status queries below are kept in these constants so the implementation reads the
    // same text. They join tables (workboxes, members, smart_pins) that this database does not
    // have; the screens read queryActive, queryHistory and getUnreadMessageCount(workspaceId).
    String WORKBOXES_WITH_STATUS_SQL = "SELECT " +
            "w.*, " +
            "guest.id as guest_id, " +
            "guest.varified, " +
            "guest.avatar_url as guest_avatar_url, " +
            "guest.message as message, " +
            "(SELECT COUNT(*) FROM smart_pins WHERE smart_pins.workbox_id = w.id AND smart_pins.type = 'p') as procedures_count, " +
            "SUM(CASE " +
                "WHEN b.status IN (:statuses) AND b.status != 3 AND :selfId != COALESCE(b.sender_id, 0) THEN 1 " +
                "ELSE 0 " +
            "END) AS unreadCount, " +
            "MAX(b.created) as last_active_time " +
            "FROM workboxes AS w " +
            "LEFT JOIN participants AS guest ON guest.id = CASE " +
                "WHEN w.host_id != :selfId THEN w.host_id " +
                "ELSE ( " +
                    "SELECT g.id " +
                    "FROM workboxes w2 " +
                    "LEFT JOIN participants AS g ON g.id = ( " +
                        "SELECT " +
                            "CASE " +
                                "WHEN w2.host_id = :selfId THEN ( " +
                                    "SELECT id " +
                                    "FROM participants " +
                                    "WHERE workbox_id = w2.id AND id != :selfId " +
                                    "ORDER BY id ASC " +
                                    "LIMIT 1 " +
                                ") " +
                                "ELSE w2.host_id " +
                            "END AS guest_id " +
                    ") " +
                    "WHERE w2.id = w.id " +
                    "AND w2.host_id != 0 " +
                    "LIMIT 1 " +
                ") " +
            "END " +
            "LEFT JOIN members AS b ON " +
                        "CASE " +
                            "WHEN b.uuid IS NOT NULL THEN " +
                                "b.sender_id = CASE " +
                                    "WHEN w.host_id = :selfId THEN guest.id " +
                                    "ELSE :selfId " +
                                "END " +
                            "ELSE b.recipient_id = :selfId " +
                        "END " +
            "WHERE (w.host_id = 0 OR " +
                "(SELECT COUNT(*) FROM participants WHERE workbox_id = w.id) > 0) " +
            "GROUP BY w.id " +
            "ORDER BY " +
            "CASE WHEN MAX(b.created) IS NULL THEN 1 ELSE 0 END, " +
            "MAX(b.created) DESC, " +
            "w.updated DESC";

    String UNREAD_MESSAGE_COUNT_SQL = "SELECT SUM(unreadCount) AS totalUnreadCount FROM ( " +
            "SELECT " +
                "w.id, " +
                "SUM(CASE " +
                    "WHEN b.status IN (:statuses) AND b.status != 3 AND :selfId != COALESCE(b.sender_id, 0) THEN 1 " +
                    "ELSE 0 " +
                "END) AS unreadCount " +
            "FROM workboxes AS w " +
            "LEFT JOIN participants AS guest ON guest.id = ( " +
                "CASE " +
                    "WHEN w.host_id != :selfId THEN w.host_id " +
                    "ELSE ( " +
                        "SELECT g.id " +
                        "FROM workboxes w2 " +
                        "LEFT JOIN participants AS g ON g.id = ( " +
                            "SELECT " +
                                "CASE " +
                                    "WHEN w2.host_id = :selfId THEN ( " +
                                        "SELECT id " +
                                        "FROM participants " +
                                        "WHERE workbox_id = w2.id AND id != :selfId " +
                                        "ORDER BY id ASC " +
                                        "LIMIT 1 " +
                                    ") " +
                                    "ELSE w2.host_id " +
                                "END AS guest_id " +
                        ") " +
                        "WHERE w2.id = w.id " +
                        "AND w2.host_id != 0 " +
                        "LIMIT 1 " +
                    ") " +
                "END " +
            ") " +
            "LEFT JOIN members AS b ON " +
                "CASE " +
                    "WHEN b.uuid IS NOT NULL THEN " +
                        "b.sender_id = CASE " +
                            "WHEN w.host_id = :selfId THEN guest.id " +
                            "ELSE :selfId " +
                        "END " +
                    "ELSE b.recipient_id = :selfId " +
                "END " +
            "WHERE (w.host_id = 0 OR " +
                "(SELECT COUNT(*) FROM participants WHERE workbox_id = w.id) > 0) " +
            "GROUP BY w.id " +
            "ORDER BY " +
            "CASE WHEN MAX(b.created) IS NULL THEN 1 ELSE 0 END, " +
                "MAX(b.created) DESC" +
        ")";

    // Upsert updates existing rows in place instead of deleting and re-inserting them.
    @Upsert
    void insertAll(List<WorkboxDbEntity> workboxes);

    /**
     * REPLACE deletes a conflicting row and inserts a new one, unlike the upsert above, which
     * updates it in place.
     */
    @Insert(entity = WorkboxDbEntity.class, onConflict = OnConflictStrategy.REPLACE)
    void insertBriefAll(List<BriefWorkboxDbEntity> workboxes);

    /**
     * Matches the row by the entity's primary key.
     */
    @Delete
    void delete(WorkboxDbEntity workbox);

    /**
     * Matches the row by the entity's primary key; other columns are overwritten with the entity's
     * values.
     */
    @Update
    void update(WorkboxDbEntity workbox);

    /**
     * The main query and any relation queries of WorkboxQueryFull run in one transaction. Returns
     * null when no row matches.
     */
    @Transaction
    @Query("SELECT * FROM workbox WHERE id = :workboxId")
    WorkboxQueryFull getWorkboxById(int workboxId);

    /**
     * Re-emits whenever a table read by the query changes.
     */
    @Transaction
    @Query("SELECT * FROM workbox WHERE id = :workboxId")
    Flow<WorkboxQueryFull> queryWorkboxById(int workboxId);

    // The 'b.status != 3' condition excludes 'deleted' status messages from the unread count
    @Transaction
    @Query(WORKBOXES_WITH_STATUS_SQL)
    Flow<List<WorkboxQueryBrief>> getWorkboxesWithStatus(int selfId, List<String> statuses);

    /**
     * Sets the stored column only; getWorkboxesWithStatus computes its own unreadCount from
     * members.
     */
    @Query("UPDATE workbox SET unread_message_count = :unreadMessagesCount WHERE id = :workboxId")
    void updateWorkboxUnreadMessagesCount(int workboxId, int unreadMessagesCount);

    @Query("UPDATE workbox SET procedures_count = :proceduresCount WHERE id = :workboxId")
    void updateWorkboxProceduresCount(int workboxId, int proceduresCount);

    /**
     * Sets the stored column only.
     */
    @Query("UPDATE workbox SET last_active_at = :lastActiveTime WHERE id = :workboxId")
    void updateLastActiveTime(int workboxId, Date lastActiveTime);

    /**
     * An empty list deletes nothing.
     */
    @Query("DELETE FROM `workbox` WHERE id IN (:workboxIds)")
    void deleteWorkboxesByIds(List<Integer> workboxIds);

    // Min & oldest WorkBoxId among the listed local workboxes that are synced, so present
    // somewhere on server.
    @Transaction
    @Query("SELECT * FROM workbox " +
            "INNER JOIN ( " +
                "SELECT MIN(id) AS oldest_synced_id " +
                "FROM workbox " +
                "WHERE is_synced = 1 AND id IN (:localWorkboxIds) " +
            ") AS MinIdTable " +
            "WHERE workbox.id = MinIdTable.oldest_synced_id AND workbox.is_synced = 1")
    WorkboxQueryFull getOldestSyncedWorkboxFromList(List<Integer> localWorkboxIds);

    // Query number of unread messages in all workboxes.
    // The 'b.status != 3' condition excludes 'deleted' status messages from the result
    @Transaction
    @Query(UNREAD_MESSAGE_COUNT_SQL)
    Flow<Integer> getUnreadMessageCount(int selfId, List<String> statuses);

    /**
     * The open workboxes of a workspace, most recently active first.
     */
    @Transaction
    @Query("SELECT * FROM workbox WHERE workspace_id = :workspaceId AND status != 'CLOSED' ORDER BY last_active_at DESC")
    Flow<List<WorkboxQueryFull>> queryActive(int workspaceId);

    /**
     * The closed workboxes of a workspace, most recently closed first.
     */
    @Transaction
    @Query("SELECT * FROM workbox WHERE workspace_id = :workspaceId AND status = 'CLOSED' ORDER BY closed_at DESC")
    Flow<List<WorkboxQueryFull>> queryHistory(int workspaceId);

    /**
     * Unread messages over the open workboxes of a workspace; 0 when it has none.
     */
    @Query("SELECT COALESCE(SUM(unread_message_count), 0) FROM workbox WHERE workspace_id = :workspaceId AND status != 'CLOSED'")
    Flow<Integer> getUnreadMessageCount(int workspaceId);
}
