/*
 * Stores workbox rows and reads them back together with their creator contact, participants,
 * guests and custom field values. Each write runs in its own transaction through adapters built
 * once in the constructor, and these adapters share one Converters instance for the date columns.
 * A read first maps the main rows through __queryWorkboxes. It then collects workbox ids and
 * creator ids into ordered sets, runs one chunked IN query per related table, and joins the
 * results in memory by key. Each Flow method hands a bound statement to CoroutinesRoom, which
 * re-runs the callable whenever an observed table changes and releases the statement only when the
 * callable is finalized.
 */
package com.renvevex.lime.data.database.entities.workbox;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvevex.lime.data.database.Converters;
import com.renvevex.lime.data.database.entities.briefContact.BriefContactDbEntity;
import com.renvevex.lime.data.database.entities.customField.CustomFieldValueDbEntity;
import com.renvevex.lime.data.database.entities.workbox.guest.WorkboxGuestDbEntity;
import com.renvevex.lime.data.database.entities.workbox.participant.WorkboxParticipantDbEntity;
import com.renvevex.lime.data.database.entities.workbox.query.WorkboxQueryBrief;
import com.renvevex.lime.data.database.entities.workbox.query.WorkboxQueryFull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room implementation of WorkboxDao over the workbox table. A WorkboxQueryFull or
 * WorkboxQueryBrief is the workbox row with its creator from brief_contact, its participants and
 * guests and, for the full query, its custom field values; the relation queries run in the same
 * transaction as the main query. The Flow queries re-run whenever one of those tables changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkboxDao_Impl implements WorkboxDao {
  // These five tables trigger a re-run of the relation Flows when they change. The workspace-wide
  // unread count watches only workbox, so edits to participants or guests alone don't make it emit
  // again.
  private static final String[] __observedTables = new String[] {"brief_contact", "participants", "custom_field_values", "guests", "workbox"};

  // Every adapter, statement and transaction in this class goes through this one database,
  // including the nested transactions opened by __queryFull.
  private final RoomDatabase __db;

  // Upsert tries the INSERT first and runs the UPDATE only on a conflict on the id.
  private final EntityUpsertionAdapter<WorkboxDbEntity> __upsertionAdapterOfWorkboxDbEntity;

  // A brief row has no procedures_count, so a replaced row takes the column default of 0.
  private final EntityInsertionAdapter<BriefWorkboxDbEntity> __insertionAdapterOfBriefWorkboxDbEntityAsWorkboxDbEntity;

  // Deletes by primary key alone, so only the entity's id matters. An id that isn't stored deletes
  // nothing and raises no error.
  private final EntityDeletionOrUpdateAdapter<WorkboxDbEntity> __deletionAdapterOfWorkboxDbEntity;

  // Rewrites every column of the row whose id matches. A workbox that isn't stored stays absent;
  // it is not inserted.
  private final EntityDeletionOrUpdateAdapter<WorkboxDbEntity> __updateAdapterOfWorkboxDbEntity;

  // Dates are stored as epoch milliseconds.
  private final Converters __converters = new Converters();

  // Builds the four adapters once and keeps them for the life of the DAO. The __converters field
  // initialiser runs before this body, so the bind methods below can already use it.
  public WorkboxDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBriefWorkboxDbEntityAsWorkboxDbEntity = new EntityInsertionAdapter<BriefWorkboxDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // REPLACE deletes any row with the same id and inserts a fresh one. Any column left out of
        // this list is therefore reset, not kept from the old row.
        return "INSERT OR REPLACE INTO `workbox` (`id`,`workspace_id`,`last_active_at`,`reported_at`,`creator_id`,`unread_message_count`,`status`,`closed_at`,`title`,`is_synced`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BriefWorkboxDbEntity entity) {
        // The positions follow the ten-column list above, which has no procedures_count, so the
        // positions after closed_at shift by one compared with the full adapters.
        statement.bindLong(1, entity.getWorkboxId());
        statement.bindLong(2, entity.getWorkspaceId());
        // A null date is bound as SQL NULL; any other date is bound as its millisecond timestamp.
        final Long _tmp_3 = __converters.dateToTimestamp(entity.getLastActiveAt());
        if (_tmp_3 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_3);
        }
        final Long _tmp_4 = __converters.dateToTimestamp(entity.getReportedAt());
        if (_tmp_4 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_4);
        }
        statement.bindLong(5, entity.getCreatorId());
        statement.bindLong(6, entity.getUnreadMessageCount());
        // Status has no null branch, so it must be non-null, because Android's bindString rejects
        // null with an exception.
        statement.bindString(7, entity.getStatus());
        final Long _tmp_8 = __converters.dateToTimestamp(entity.getClosedAt());
        if (_tmp_8 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_8);
        }
        // Title is nullable and is bound as NULL when absent. On read, __readWorkboxDbEntity turns
        // that NULL back into null.
        if (entity.getTitle() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTitle());
        }
        // Booleans are stored as 1 or 0. __readWorkboxDbEntity reads any nonzero value back as
        // true.
        final int _tmp_10 = entity.getSynced() ? 1 : 0;
        statement.bindLong(10, _tmp_10);
      }
    };
    this.__deletionAdapterOfWorkboxDbEntity = new EntityDeletionOrUpdateAdapter<WorkboxDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "DELETE FROM `workbox` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WorkboxDbEntity entity) {
        // Only the WHERE placeholder is bound, so every other field of the passed entity is
        // ignored.
        statement.bindLong(1, entity.getWorkboxId());
      }
    };
    this.__updateAdapterOfWorkboxDbEntity = new EntityDeletionOrUpdateAdapter<WorkboxDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT cancels this statement on a constraint failure and surfaces the failure as an
        // exception to update's caller.
        return "UPDATE OR ABORT `workbox` SET `id` = ?,`workspace_id` = ?,`last_active_at` = ?,`reported_at` = ?,`creator_id` = ?,`unread_message_count` = ?,`status` = ?,`closed_at` = ?,`procedures_count` = ?,`title` = ?,`is_synced` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WorkboxDbEntity entity) {
        // The entity's id is bound to SET id at position 1 and again to WHERE id at position 12,
        // so the primary key never changes through this path.
        statement.bindLong(1, entity.getWorkboxId());
        statement.bindLong(2, entity.getWorkspaceId());
        final Long _tmp_3 = __converters.dateToTimestamp(entity.getLastActiveAt());
        if (_tmp_3 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_3);
        }
        final Long _tmp_4 = __converters.dateToTimestamp(entity.getReportedAt());
        if (_tmp_4 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_4);
        }
        statement.bindLong(5, entity.getCreatorId());
        statement.bindLong(6, entity.getUnreadMessageCount());
        statement.bindString(7, entity.getStatus());
        final Long _tmp_8 = __converters.dateToTimestamp(entity.getClosedAt());
        if (_tmp_8 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_8);
        }
        // procedures_count is written here, unlike in the brief insert, so a full update keeps it
        // current.
        statement.bindLong(9, entity.getProceduresCount());
        if (entity.getTitle() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTitle());
        }
        final int _tmp_11 = entity.getSynced() ? 1 : 0;
        statement.bindLong(11, _tmp_11);
        statement.bindLong(12, entity.getWorkboxId());
      }
    };
    // The upsert pairs a plain INSERT, which fails on a duplicate id instead of replacing the row,
    // with the UPDATE below for that case. An existing row is therefore updated in place rather
    // than deleted and inserted again, as INSERT OR REPLACE would do.
    this.__upsertionAdapterOfWorkboxDbEntity = new EntityUpsertionAdapter<WorkboxDbEntity>(new EntityInsertionAdapter<WorkboxDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // All eleven columns, including procedures_count, are bound by position in the method
        // below.
        return "INSERT INTO `workbox` (`id`,`workspace_id`,`last_active_at`,`reported_at`,`creator_id`,`unread_message_count`,`status`,`closed_at`,`procedures_count`,`title`,`is_synced`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WorkboxDbEntity entity) {
        statement.bindLong(1, entity.getWorkboxId());
        statement.bindLong(2, entity.getWorkspaceId());
        final Long _tmp_3 = __converters.dateToTimestamp(entity.getLastActiveAt());
        if (_tmp_3 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_3);
        }
        final Long _tmp_4 = __converters.dateToTimestamp(entity.getReportedAt());
        if (_tmp_4 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_4);
        }
        statement.bindLong(5, entity.getCreatorId());
        statement.bindLong(6, entity.getUnreadMessageCount());
        statement.bindString(7, entity.getStatus());
        final Long _tmp_8 = __converters.dateToTimestamp(entity.getClosedAt());
        if (_tmp_8 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_8);
        }
        statement.bindLong(9, entity.getProceduresCount());
        if (entity.getTitle() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTitle());
        }
        final int _tmp_11 = entity.getSynced() ? 1 : 0;
        statement.bindLong(11, _tmp_11);
      }
    }, new EntityDeletionOrUpdateAdapter<WorkboxDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // This UPDATE runs only after the INSERT above hits a conflict. Position 12 is the id used
        // in the WHERE, and it is bound to the same value as position 1.
        return "UPDATE `workbox` SET `id` = ?,`workspace_id` = ?,`last_active_at` = ?,`reported_at` = ?,`creator_id` = ?,`unread_message_count` = ?,`status` = ?,`closed_at` = ?,`procedures_count` = ?,`title` = ?,`is_synced` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WorkboxDbEntity entity) {
        statement.bindLong(1, entity.getWorkboxId());
        statement.bindLong(2, entity.getWorkspaceId());
        final Long _tmp_3 = __converters.dateToTimestamp(entity.getLastActiveAt());
        if (_tmp_3 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_3);
        }
        final Long _tmp_4 = __converters.dateToTimestamp(entity.getReportedAt());
        if (_tmp_4 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_4);
        }
        statement.bindLong(5, entity.getCreatorId());
        statement.bindLong(6, entity.getUnreadMessageCount());
        statement.bindString(7, entity.getStatus());
        final Long _tmp_8 = __converters.dateToTimestamp(entity.getClosedAt());
        if (_tmp_8 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_8);
        }
        statement.bindLong(9, entity.getProceduresCount());
        if (entity.getTitle() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTitle());
        }
        final int _tmp_11 = entity.getSynced() ? 1 : 0;
        statement.bindLong(11, _tmp_11);
        statement.bindLong(12, entity.getWorkboxId());
      }
    });
  }

  // Upserts the whole list in one transaction. If any row throws, endTransaction rolls back every
  // row already written. An empty list commits nothing.
  @Override
  public void insertAll(final List<WorkboxDbEntity> workboxes) {
    // Room's check that this blocking write is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfWorkboxDbEntity.upsert(workboxes);
      // Without this mark, the endTransaction in the finally block rolls back every upserted row.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Unlike insertAll, this replaces existing rows wholesale, so each brief row written drops the
  // stored procedures_count of its workbox. The whole list is one transaction.
  @Override
  public void insertBriefAll(final List<BriefWorkboxDbEntity> workboxes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBriefWorkboxDbEntityAsWorkboxDbEntity.insert(workboxes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes the row that has the entity's id. If that row isn't stored, nothing changes.
  @Override
  public void delete(final WorkboxDbEntity workbox) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfWorkboxDbEntity.handle(workbox);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Throws on a constraint violation because of OR ABORT, and the transaction then rolls back. A
  // workbox that isn't stored leaves the table unchanged.
  @Override
  public void update(final WorkboxDbEntity workbox) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWorkboxDbEntity.handle(workbox);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns null when no workbox has this id. Otherwise it returns the single matching row with
  // its relations, all read inside __queryFull's transaction.
  @Override
  public WorkboxQueryFull getWorkboxById(final int workboxId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM workbox WHERE id = ?", 1);
    _statement.bindLong(1, workboxId);
    __db.assertNotSuspendingTransaction();
    try {
      final List<WorkboxQueryFull> _result = __queryFull(_statement);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      // Returns the statement to RoomSQLiteQuery's pool after the read, even when the read throws.
      _statement.release();
    }
  }

  @Override
  public Flow<WorkboxQueryFull> queryWorkboxById(final int workboxId) {
    // The statement is bound once here, and every later re-run of the callable below reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM workbox WHERE id = ?", 1);
    _statement.bindLong(1, workboxId);
    // The true flag wraps each run in a transaction. The Flow emits again whenever any table in
    // __observedTables changes, and it emits null while the id has no row.
    return CoroutinesRoom.createFlow(__db, true, __observedTables, new Callable<WorkboxQueryFull>() {
      @Override
      @Nullable
      public WorkboxQueryFull call() throws Exception {
        final List<WorkboxQueryFull> _result = __queryFull(_statement);
        return _result.isEmpty() ? null : _result.get(0);
      }

      @Override
      protected void finalize() {
        // The release waits until the callable is garbage collected, because the Flow may query
        // again at any later time with the same statement.
        _statement.release();
      }
    });
  }

  @Override
  public Flow<List<WorkboxQueryFull>> queryActive(final int workspaceId) {
    // An open workbox here is any status other than CLOSED; rows are sorted by most recent
    // activity first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM workbox WHERE workspace_id = ? AND status != 'CLOSED' ORDER BY last_active_at DESC", 1);
    _statement.bindLong(1, workspaceId);
    return __createListFlow(_statement);
  }

  @Override
  public Flow<List<WorkboxQueryFull>> queryHistory(final int workspaceId) {
    // Only CLOSED workboxes are returned, with the most recently closed first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM workbox WHERE workspace_id = ? AND status = 'CLOSED' ORDER BY closed_at DESC", 1);
    _statement.bindLong(1, workspaceId);
    return __createListFlow(_statement);
  }

  @Override
  public Flow<Integer> getUnreadMessageCount(final int workspaceId) {
    // SUM over no rows is NULL, so COALESCE turns a workspace with no open workbox into 0. For
    // example, open rows with 2 and 5 unread messages give 7, and a CLOSED row with 3 is not
    // counted.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COALESCE(SUM(unread_message_count), 0) FROM workbox WHERE workspace_id = ? AND status != 'CLOSED'", 1);
    _statement.bindLong(1, workspaceId);
    // Only the workbox table is watched, because this sum reads no other table.
    return __createIntegerFlow(_statement, new String[] {"workbox"});
  }

  @Override
  public Flow<List<WorkboxQueryBrief>> getWorkboxesWithStatus(final int selfId,
      final List<String> statuses) {
    // The constant's :selfId and :statuses markers are expanded and bound by __acquireWithStatus
    // before the Flow is built.
    final RoomSQLiteQuery _statement = __acquireWithStatus(WorkboxDao.WORKBOXES_WITH_STATUS_SQL, selfId, statuses);
    return CoroutinesRoom.createFlow(__db, true, __observedTables, new Callable<List<WorkboxQueryBrief>>() {
      @Override
      @NonNull
      public List<WorkboxQueryBrief> call() throws Exception {
        // Does the same read as __queryFull but skips custom field values. Everything runs in one
        // transaction, so the relation queries see the same data as the main query.
        __db.beginTransaction();
        try {
          final List<WorkboxDbEntity> _workboxes = __queryWorkboxes(_statement);
          final Set<Integer> _ids = __ids(_workboxes);
          // The relation maps are keyed by id, so each lookup in the loop is a map hit rather than
          // another query.
          final Map<Integer, BriefContactDbEntity> _creators = __fetchBriefContact(__creatorIds(_workboxes));
          final Map<Integer, List<WorkboxParticipantDbEntity>> _participants = __fetchParticipants(_ids);
          final Map<Integer, List<WorkboxGuestDbEntity>> _guests = __fetchGuests(_ids);
          final List<WorkboxQueryBrief> _result = new ArrayList<WorkboxQueryBrief>(_workboxes.size());
          for (WorkboxDbEntity _workbox : _workboxes) {
            // A creator missing from brief_contact gives null here. Missing participants or guests
            // give empty lists instead.
            _result.add(new WorkboxQueryBrief(_workbox, _creators.get(_workbox.getCreatorId()),
                __orEmpty(_participants.get(_workbox.getWorkboxId())),
                __orEmpty(_guests.get(_workbox.getWorkboxId()))));
          }
          // If anything above throws, this line is skipped and endTransaction ends the read
          // unsuccessfully before the exception reaches the Flow.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flow<Integer> getUnreadMessageCount(final int selfId, final List<String> statuses) {
    // Unlike the workspace overload, this one watches all five observed tables, so a change to any
    // related table makes the count emit again.
    final RoomSQLiteQuery _statement = __acquireWithStatus(WorkboxDao.UNREAD_MESSAGE_COUNT_SQL, selfId, statuses);
    return __createIntegerFlow(_statement, __observedTables);
  }

  @Override
  public void updateWorkboxUnreadMessagesCount(final int workboxId, final int unreadMessagesCount) {
    // The first argument is the new count and the second is the id, matching the order of the SET
    // and WHERE placeholders. Swapping them would update the wrong row.
    __execute("UPDATE workbox SET unread_message_count = ? WHERE id = ?", unreadMessagesCount, workboxId);
  }

  @Override
  public void updateWorkboxProceduresCount(final int workboxId, final int proceduresCount) {
    // The same argument order as above: the new count goes to placeholder 1 and the workbox id to
    // placeholder 2.
    __execute("UPDATE workbox SET procedures_count = ? WHERE id = ?", proceduresCount, workboxId);
  }

  @Override
  public void updateLastActiveTime(final int workboxId, final Date lastActiveTime) {
    // A null date is stored as NULL, and __readWorkboxDbEntity throws IllegalStateException on a
    // NULL last_active_at. A non-null date is therefore needed for the row to stay readable.
    final Long _tmp = __converters.dateToTimestamp(lastActiveTime);
    __db.assertNotSuspendingTransaction();
    // The statement is compiled on every call rather than shared, and runs inside its own
    // transaction.
    final SupportSQLiteStatement _stmt = __db.compileStatement("UPDATE workbox SET last_active_at = ? WHERE id = ?");
    if (_tmp == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, _tmp);
    }
    _stmt.bindLong(2, workboxId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWorkboxesByIds(final List<Integer> workboxIds) {
    __db.assertNotSuspendingTransaction();
    // One placeholder per id; an empty list gives "IN ()", which matches nothing.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM `workbox` WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, workboxIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    for (Integer _item : workboxIds) {
      // A null id binds NULL. NULL never matches in an IN list, so that entry deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // All listed rows are deleted by one statement. Ids that aren't stored are skipped without
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public WorkboxQueryFull getOldestSyncedWorkboxFromList(final List<Integer> localWorkboxIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The inner query takes the smallest synced id among the given ids, and the join then selects
    // that row. For example, ids [9, 3, 7] where only 3 and 9 are synced give a MIN of 3, so
    // workbox 3 is returned.
    _stringBuilder.append("SELECT * FROM workbox INNER JOIN ( SELECT MIN(id) AS oldest_synced_id FROM workbox WHERE is_synced = 1 AND id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, localWorkboxIds.size());
    // If none of the ids is synced, or the list is empty, MIN is NULL. The join then matches no
    // row and the method returns null.
    _stringBuilder.append(") ) AS MinIdTable WHERE workbox.id = MinIdTable.oldest_synced_id AND workbox.is_synced = 1");
    // The bind count equals the list size, which matches the number of placeholders appended
    // above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), localWorkboxIds.size());
    int _argIndex = 1;
    for (Integer _item : localWorkboxIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    try {
      // SELECT * here also returns oldest_synced_id. __readWorkboxDbEntity looks columns up by
      // name, so the extra column is ignored.
      final List<WorkboxQueryFull> _result = __queryFull(_statement);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.release();
    }
  }

  // Runs the workbox query and its four relation queries in one transaction.
  private List<WorkboxQueryFull> __queryFull(@NonNull final RoomSQLiteQuery _statement) {
    // Opening the transaction before the main query keeps the relation reads consistent with it.
    // When a Flow already runs the callable in a transaction, this one nests inside it.
    __db.beginTransaction();
    try {
      final List<WorkboxDbEntity> _workboxes = __queryWorkboxes(_statement);
      // Workbox ids are the keys for participants, custom field values and guests; creator ids are
      // the keys for brief_contact.
      final Set<Integer> _ids = __ids(_workboxes);
      final Map<Integer, BriefContactDbEntity> _creators = __fetchBriefContact(__creatorIds(_workboxes));
      final Map<Integer, List<WorkboxParticipantDbEntity>> _participants = __fetchParticipants(_ids);
      final Map<Integer, List<CustomFieldValueDbEntity>> _customFieldValues = __fetchCustomFieldValues(_ids);
      final Map<Integer, List<WorkboxGuestDbEntity>> _guests = __fetchGuests(_ids);
      // The results keep the main query's row order, so the ORDER BY of queryActive and
      // queryHistory carries through to the emitted lists.
      final List<WorkboxQueryFull> _result = new ArrayList<WorkboxQueryFull>(_workboxes.size());
      for (WorkboxDbEntity _workbox : _workboxes) {
        _result.add(new WorkboxQueryFull(_workbox, _creators.get(_workbox.getCreatorId()),
            __orEmpty(_participants.get(_workbox.getWorkboxId())),
            __orEmpty(_customFieldValues.get(_workbox.getWorkboxId())),
            __orEmpty(_guests.get(_workbox.getWorkboxId()))));
      }
      // Reached only if every read and mapping above succeeded. Otherwise endTransaction ends the
      // transaction unsuccessfully and the exception propagates.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps __queryFull as a Flow that runs in a transaction and re-runs on any change to the
  // observed tables. It emits an empty list when no row matches.
  private Flow<List<WorkboxQueryFull>> __createListFlow(@NonNull final RoomSQLiteQuery _statement) {
    return CoroutinesRoom.createFlow(__db, true, __observedTables, new Callable<List<WorkboxQueryFull>>() {
      @Override
      @NonNull
      public List<WorkboxQueryFull> call() throws Exception {
        return __queryFull(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the single integer of the first row, or null when it is NULL or there is no row.
  private Flow<Integer> __createIntegerFlow(@NonNull final RoomSQLiteQuery _statement,
      @NonNull final String[] _tables) {
    // The false flag means no transaction is wrapped around the query, since it is a single
    // statement.
    return CoroutinesRoom.createFlow(__db, false, _tables, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // moveToFirst is false when there are no rows, and a NULL first column also gives null
          // rather than 0. With COALESCE in the SQL, the workspace count always yields a number.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The SQL holds :selfId placeholders and one "(:statuses)" list, expanded here in order.
  private RoomSQLiteQuery __acquireWithStatus(@NonNull final String _query, final int selfId,
      @NonNull final List<String> statuses) {
    // Scans the SQL one character at a time, copying it and replacing each marker. Markers match
    // by prefix, so any text that starts with :selfId is consumed as that marker. For example,
    // "creator_id = :selfId AND status IN (:statuses)" with statuses [A, B] becomes "creator_id =
    // ? AND status IN (?,?)" with args [selfId, A, B].
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    final List<Object> _args = new ArrayList<Object>();
    int _index = 0;
    while (_index < _query.length()) {
      if (_query.startsWith(":selfId", _index)) {
        _stringBuilder.append("?");
        // Each occurrence of :selfId adds its own placeholder and argument, so the SQL may use it
        // several times.
        _args.add(selfId);
        _index += ":selfId".length();
      } else if (_query.startsWith(":statuses", _index)) {
        // An empty status list appends no placeholders and gives "IN ()", which matches nothing.
        StringUtil.appendPlaceholders(_stringBuilder, statuses.size());
        _args.addAll(statuses);
        _index += ":statuses".length();
      } else {
        _stringBuilder.append(_query.charAt(_index));
        _index++;
      }
    }
    // The number of bind arguments is the count collected while scanning. They are bound in the
    // order their markers appear, at 1-based positions, hence _i + 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _args.size());
    for (int _i = 0; _i < _args.size(); _i++) {
      final Object _arg = _args.get(_i);
      // A null status binds NULL. An Integer argument can only be the selfId; every other argument
      // is a status string.
      if (_arg == null) {
        _statement.bindNull(_i + 1);
      } else if (_arg instanceof Integer) {
        _statement.bindLong(_i + 1, (Integer) _arg);
      } else {
        _statement.bindString(_i + 1, (String) _arg);
      }
    }
    return _statement;
  }

  // Binds _first to placeholder 1 and _second to placeholder 2, then runs the update in its own
  // transaction. A WHERE that matches no row is not an error.
  private void __execute(@NonNull final String _sql, final int _first, final int _second) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    _stmt.bindLong(1, _first);
    _stmt.bindLong(2, _second);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reads every row of the main query in cursor order. The caller keeps ownership of the statement
  // and releases it.
  private List<WorkboxDbEntity> __queryWorkboxes(@NonNull final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<WorkboxDbEntity> _result = new ArrayList<WorkboxDbEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__readWorkboxDbEntity(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // The LinkedHashSet drops duplicates but keeps first-seen order, and that order becomes the bind
  // order of the IN list.
  private static Set<Integer> __ids(@NonNull final List<WorkboxDbEntity> _workboxes) {
    final Set<Integer> _ids = new LinkedHashSet<Integer>();
    for (WorkboxDbEntity _workbox : _workboxes) {
      _ids.add(_workbox.getWorkboxId());
    }
    return _ids;
  }

  // Several workboxes with the same creator give one key, so each contact is fetched only once.
  // For example, creators [4, 4, 8] give {4, 8}.
  private static Set<Integer> __creatorIds(@NonNull final List<WorkboxDbEntity> _workboxes) {
    final Set<Integer> _ids = new LinkedHashSet<Integer>();
    for (WorkboxDbEntity _workbox : _workboxes) {
      _ids.add(_workbox.getCreatorId());
    }
    return _ids;
  }

  // Returns a new list on every call, so workboxes with no relations never share one list
  // instance.
  private static <T> List<T> __orEmpty(@Nullable final List<T> _list) {
    return _list == null ? new ArrayList<T>() : _list;
  }

  // Column indices are looked up by name for each row, and the lookup throws if a column is
  // missing from the result. The order of the SELECT columns therefore doesn't matter.
  private WorkboxDbEntity __readWorkboxDbEntity(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfWorkboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfWorkspaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "workspace_id");
    final int _cursorIndexOfLastActiveAt = CursorUtil.getColumnIndexOrThrow(_cursor, "last_active_at");
    final int _cursorIndexOfReportedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "reported_at");
    final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_id");
    final int _cursorIndexOfUnreadMessageCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_message_count");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
    final int _cursorIndexOfProceduresCount = CursorUtil.getColumnIndexOrThrow(_cursor, "procedures_count");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
    final WorkboxDbEntity _item;
    final int _tmpWorkboxId;
    _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
    final int _tmpWorkspaceId;
    _tmpWorkspaceId = _cursor.getInt(_cursorIndexOfWorkspaceId);
    final Date _tmpLastActiveAt;
    final Long _tmp_LastActiveAt;
    if (_cursor.isNull(_cursorIndexOfLastActiveAt)) {
      _tmp_LastActiveAt = null;
    } else {
      _tmp_LastActiveAt = _cursor.getLong(_cursorIndexOfLastActiveAt);
    }
    final Date _tmp_LastActiveAt_1 = __converters.fromTimestamp(_tmp_LastActiveAt);
    // This date is required: a NULL last_active_at fails the whole read, including the enclosing
    // transaction, with IllegalStateException.
    if (_tmp_LastActiveAt_1 == null) {
      throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
    } else {
      _tmpLastActiveAt = _tmp_LastActiveAt_1;
    }
    final Date _tmpReportedAt;
    final Long _tmp_ReportedAt;
    if (_cursor.isNull(_cursorIndexOfReportedAt)) {
      _tmp_ReportedAt = null;
    } else {
      _tmp_ReportedAt = _cursor.getLong(_cursorIndexOfReportedAt);
    }
    final Date _tmp_ReportedAt_1 = __converters.fromTimestamp(_tmp_ReportedAt);
    // reported_at is also required; a NULL value throws just as last_active_at does.
    if (_tmp_ReportedAt_1 == null) {
      throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
    } else {
      _tmpReportedAt = _tmp_ReportedAt_1;
    }
    final int _tmpCreatorId;
    _tmpCreatorId = _cursor.getInt(_cursorIndexOfCreatorId);
    final int _tmpUnreadMessageCount;
    _tmpUnreadMessageCount = _cursor.getInt(_cursorIndexOfUnreadMessageCount);
    final String _tmpStatus;
    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
    final Date _tmpClosedAt;
    final Long _tmp_ClosedAt;
    if (_cursor.isNull(_cursorIndexOfClosedAt)) {
      _tmp_ClosedAt = null;
    } else {
      _tmp_ClosedAt = _cursor.getLong(_cursorIndexOfClosedAt);
    }
    // closed_at is optional, so a NULL value stays null with no exception.
    _tmpClosedAt = __converters.fromTimestamp(_tmp_ClosedAt);
    final int _tmpProceduresCount;
    _tmpProceduresCount = _cursor.getInt(_cursorIndexOfProceduresCount);
    final String _tmpTitle;
    if (_cursor.isNull(_cursorIndexOfTitle)) {
      _tmpTitle = null;
    } else {
      _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
    }
    final boolean _tmpSynced;
    final int _tmp_Synced;
    _tmp_Synced = _cursor.getInt(_cursorIndexOfSynced);
    // Any nonzero stored value reads as true.
    _tmpSynced = _tmp_Synced != 0;
    _item = new WorkboxDbEntity(_tmpWorkboxId,_tmpWorkspaceId,_tmpLastActiveAt,_tmpReportedAt,_tmpCreatorId,_tmpUnreadMessageCount,_tmpStatus,_tmpClosedAt,_tmpProceduresCount,_tmpTitle,_tmpSynced);
    return _item;
  }

  // Maps one brief_contact row. name and username are read with no NULL check, unlike avatar_url.
  private BriefContactDbEntity __readBriefContact(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
    final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
    final int _cursorIndexOfAvatarIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_is_default");
    final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
    final int _cursorIndexOfAvatarTime = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_time");
    final BriefContactDbEntity _item;
    final int _tmpContactId;
    _tmpContactId = _cursor.getInt(_cursorIndexOfContactId);
    final String _tmpName;
    _tmpName = _cursor.getString(_cursorIndexOfName);
    final String _tmpUsername;
    _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
    final boolean _tmpFavorite;
    final int _tmp_Favorite;
    _tmp_Favorite = _cursor.getInt(_cursorIndexOfFavorite);
    _tmpFavorite = _tmp_Favorite != 0;
    final Boolean _tmpAvatarIsDefault;
    final Integer _tmp_AvatarIsDefault;
    if (_cursor.isNull(_cursorIndexOfAvatarIsDefault)) {
      _tmp_AvatarIsDefault = null;
    } else {
      _tmp_AvatarIsDefault = _cursor.getInt(_cursorIndexOfAvatarIsDefault);
    }
    // Three states: NULL stays null, 0 is false, and any other value is true.
    _tmpAvatarIsDefault = _tmp_AvatarIsDefault == null ? null : _tmp_AvatarIsDefault != 0;
    final String _tmpAvatarUrl;
    if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
      _tmpAvatarUrl = null;
    } else {
      _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
    }
    final Date _tmpAvatarTime;
    final Long _tmp_AvatarTime;
    if (_cursor.isNull(_cursorIndexOfAvatarTime)) {
      _tmp_AvatarTime = null;
    } else {
      _tmp_AvatarTime = _cursor.getLong(_cursorIndexOfAvatarTime);
    }
    // avatar_time is optional, so NULL becomes a null Date.
    _tmpAvatarTime = __converters.fromTimestamp(_tmp_AvatarTime);
    _item = new BriefContactDbEntity(_tmpContactId,_tmpName,_tmpUsername,_tmpFavorite,_tmpAvatarIsDefault,_tmpAvatarUrl,_tmpAvatarTime);
    return _item;
  }

  // Maps one participants row. Its workbox_id is the key that __fetchParticipants groups rows by.
  private WorkboxParticipantDbEntity __readParticipants(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfWorkboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "workbox_id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfOwner = CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
    final int _cursorIndexOfRemoved = CursorUtil.getColumnIndexOrThrow(_cursor, "removed");
    final int _cursorIndexOfHasParticipated = CursorUtil.getColumnIndexOrThrow(_cursor, "has_participated");
    final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
    final int _cursorIndexOfAvatarTime = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_time");
    final int _cursorIndexOfAvatarIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_is_default");
    final int _cursorIndexOfLastReadMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_message");
    final WorkboxParticipantDbEntity _item;
    final int _tmpId;
    _tmpId = _cursor.getInt(_cursorIndexOfId);
    final int _tmpWorkboxId;
    _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
    final String _tmpName;
    _tmpName = _cursor.getString(_cursorIndexOfName);
    final boolean _tmpOwner;
    final int _tmp_Owner;
    _tmp_Owner = _cursor.getInt(_cursorIndexOfOwner);
    _tmpOwner = _tmp_Owner != 0;
    final boolean _tmpRemoved;
    final int _tmp_Removed;
    _tmp_Removed = _cursor.getInt(_cursorIndexOfRemoved);
    _tmpRemoved = _tmp_Removed != 0;
    final boolean _tmpHasParticipated;
    final int _tmp_HasParticipated;
    _tmp_HasParticipated = _cursor.getInt(_cursorIndexOfHasParticipated);
    _tmpHasParticipated = _tmp_HasParticipated != 0;
    final String _tmpAvatarUrl;
    if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
      _tmpAvatarUrl = null;
    } else {
      _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
    }
    final Date _tmpAvatarTime;
    final Long _tmp_AvatarTime;
    if (_cursor.isNull(_cursorIndexOfAvatarTime)) {
      _tmp_AvatarTime = null;
    } else {
      _tmp_AvatarTime = _cursor.getLong(_cursorIndexOfAvatarTime);
    }
    _tmpAvatarTime = __converters.fromTimestamp(_tmp_AvatarTime);
    final Boolean _tmpAvatarIsDefault;
    final Integer _tmp_AvatarIsDefault;
    if (_cursor.isNull(_cursorIndexOfAvatarIsDefault)) {
      _tmp_AvatarIsDefault = null;
    } else {
      _tmp_AvatarIsDefault = _cursor.getInt(_cursorIndexOfAvatarIsDefault);
    }
    _tmpAvatarIsDefault = _tmp_AvatarIsDefault == null ? null : _tmp_AvatarIsDefault != 0;
    final Integer _tmpLastReadMessage;
    if (_cursor.isNull(_cursorIndexOfLastReadMessage)) {
      _tmpLastReadMessage = null;
    } else {
      // last_read_message stays null when it is NULL, instead of being read as 0.
      _tmpLastReadMessage = _cursor.getInt(_cursorIndexOfLastReadMessage);
    }
    _item = new WorkboxParticipantDbEntity(_tmpId,_tmpWorkboxId,_tmpName,_tmpOwner,_tmpRemoved,_tmpHasParticipated,_tmpAvatarUrl,_tmpAvatarTime,_tmpAvatarIsDefault,_tmpLastReadMessage);
    return _item;
  }

  // Maps one custom_field_values row. Its parent_id is the key that __fetchCustomFieldValues
  // groups rows by.
  private CustomFieldValueDbEntity __readCustomFieldValues(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfParentType = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_type");
    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
    final CustomFieldValueDbEntity _item;
    final int _tmpId;
    _tmpId = _cursor.getInt(_cursorIndexOfId);
    final int _tmpParentId;
    _tmpParentId = _cursor.getInt(_cursorIndexOfParentId);
    final String _tmpType;
    _tmpType = _cursor.getString(_cursorIndexOfType);
    final String _tmpParentType;
    _tmpParentType = _cursor.getString(_cursorIndexOfParentType);
    final String _tmpValue;
    _tmpValue = _cursor.getString(_cursorIndexOfValue);
    _item = new CustomFieldValueDbEntity(_tmpId,_tmpParentId,_tmpType,_tmpParentType,_tmpValue);
    return _item;
  }

  // Maps one guests row. Its workbox_id is the key that __fetchGuests groups rows by.
  private WorkboxGuestDbEntity __readGuests(@NonNull final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
    final int _cursorIndexOfWorkboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "workbox_id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfJoined = CursorUtil.getColumnIndexOrThrow(_cursor, "joined");
    final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unread_count");
    final int _cursorIndexOfAvatarUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
    final int _cursorIndexOfAvatarTime = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_time");
    final int _cursorIndexOfAvatarIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_is_default");
    final int _cursorIndexOfLastReadMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_read_message");
    final WorkboxGuestDbEntity _item;
    final int _tmpId;
    _tmpId = _cursor.getInt(_cursorIndexOfId);
    final String _tmpUuid;
    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
    final int _tmpWorkboxId;
    _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
    final String _tmpName;
    _tmpName = _cursor.getString(_cursorIndexOfName);
    final boolean _tmpJoined;
    final int _tmp_Joined;
    _tmp_Joined = _cursor.getInt(_cursorIndexOfJoined);
    _tmpJoined = _tmp_Joined != 0;
    final int _tmpUnreadCount;
    _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
    final String _tmpAvatarUrl;
    if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
      _tmpAvatarUrl = null;
    } else {
      _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
    }
    final Date _tmpAvatarTime;
    final Long _tmp_AvatarTime;
    if (_cursor.isNull(_cursorIndexOfAvatarTime)) {
      _tmp_AvatarTime = null;
    } else {
      _tmp_AvatarTime = _cursor.getLong(_cursorIndexOfAvatarTime);
    }
    _tmpAvatarTime = __converters.fromTimestamp(_tmp_AvatarTime);
    final Boolean _tmpAvatarIsDefault;
    final Integer _tmp_AvatarIsDefault;
    if (_cursor.isNull(_cursorIndexOfAvatarIsDefault)) {
      _tmp_AvatarIsDefault = null;
    } else {
      _tmp_AvatarIsDefault = _cursor.getInt(_cursorIndexOfAvatarIsDefault);
    }
    // The same three-state mapping as for contacts: NULL, false for 0, and true otherwise.
    _tmpAvatarIsDefault = _tmp_AvatarIsDefault == null ? null : _tmp_AvatarIsDefault != 0;
    final Integer _tmpLastReadMessage;
    if (_cursor.isNull(_cursorIndexOfLastReadMessage)) {
      _tmpLastReadMessage = null;
    } else {
      _tmpLastReadMessage = _cursor.getInt(_cursorIndexOfLastReadMessage);
    }
    _item = new WorkboxGuestDbEntity(_tmpId,_tmpUuid,_tmpWorkboxId,_tmpName,_tmpJoined,_tmpUnreadCount,_tmpAvatarUrl,_tmpAvatarTime,_tmpAvatarIsDefault,_tmpLastReadMessage);
    return _item;
  }

  // Loads the brief_contact rows whose id is one of the keys, with a placeholder per key and
  // at most MAX_BIND_PARAMETER_CNT keys per query, and groups them by id.
  private Map<Integer, BriefContactDbEntity> __fetchBriefContact(@NonNull final Set<Integer> _keys) {
    final Map<Integer, BriefContactDbEntity> _result = new HashMap<Integer, BriefContactDbEntity>();
    // With no keys, no query runs and an empty map is returned, so an empty main result costs no
    // SQL.
    if (_keys.isEmpty()) {
      return _result;
    }
    // Key sets over the limit of 999 are split into chunks, and each chunk takes the base path in
    // a recursive call. For example, 2100 keys run three queries of 999, 999 and 102 keys.
    if (_keys.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      final List<Integer> _all = new ArrayList<Integer>(_keys);
      for (int _from = 0; _from < _all.size(); _from += RoomDatabase.MAX_BIND_PARAMETER_CNT) {
        final int _to = Math.min(_from + RoomDatabase.MAX_BIND_PARAMETER_CNT, _all.size());
        _result.putAll(__fetchBriefContact(new LinkedHashSet<Integer>(_all.subList(_from, _to))));
      }
      return _result;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`name`,`username`,`favorite`,`avatar_is_default`,`avatar_url`,`avatar_time` FROM `brief_contact` WHERE `id` IN (");
    StringUtil.appendPlaceholders(_stringBuilder, _keys.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _keys.size());
    int _argIndex = 1;
    for (Integer _key : _keys) {
      // Keys are bound in the set's iteration order, starting at position 1.
      _stmt.bindLong(_argIndex, _key);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      while (_cursor.moveToNext()) {
        final BriefContactDbEntity _item = __readBriefContact(_cursor);
        // Rows are keyed by contact id, so a missing contact simply leaves its key absent and get
        // returns null.
        _result.put(_item.getContactId(), _item);
      }
    } finally {
      _cursor.close();
      // The statement is released together with the cursor, even when mapping a row throws.
      _stmt.release();
    }
    return _result;
  }

  // Loads the participants rows whose workbox_id is one of the keys, with a placeholder per key and
  // at most MAX_BIND_PARAMETER_CNT keys per query, and groups them by workbox_id.
  private Map<Integer, List<WorkboxParticipantDbEntity>> __fetchParticipants(@NonNull final Set<Integer> _keys) {
    final Map<Integer, List<WorkboxParticipantDbEntity>> _result = new HashMap<Integer, List<WorkboxParticipantDbEntity>>();
    if (_keys.isEmpty()) {
      return _result;
    }
    if (_keys.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      final List<Integer> _all = new ArrayList<Integer>(_keys);
      for (int _from = 0; _from < _all.size(); _from += RoomDatabase.MAX_BIND_PARAMETER_CNT) {
        final int _to = Math.min(_from + RoomDatabase.MAX_BIND_PARAMETER_CNT, _all.size());
        // The chunks hold disjoint keys, so putAll never overwrites a list built by another chunk.
        _result.putAll(__fetchParticipants(new LinkedHashSet<Integer>(_all.subList(_from, _to))));
      }
      return _result;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`workbox_id`,`name`,`owner`,`removed`,`has_participated`,`avatar_url`,`avatar_time`,`avatar_is_default`,`last_read_message` FROM `participants` WHERE `workbox_id` IN (");
    StringUtil.appendPlaceholders(_stringBuilder, _keys.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _keys.size());
    int _argIndex = 1;
    for (Integer _key : _keys) {
      _stmt.bindLong(_argIndex, _key);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      while (_cursor.moveToNext()) {
        final WorkboxParticipantDbEntity _item = __readParticipants(_cursor);
        // Creates the list on the first row for each workbox_id and appends later rows to it. Rows
        // keep their cursor order within each list.
        List<WorkboxParticipantDbEntity> _list = _result.get(_item.getWorkboxId());
        if (_list == null) {
          _list = new ArrayList<WorkboxParticipantDbEntity>();
          _result.put(_item.getWorkboxId(), _list);
        }
        _list.add(_item);
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
    return _result;
  }

  // Loads the custom_field_values rows whose parent_id is one of the keys, with a placeholder per key and
  // at most MAX_BIND_PARAMETER_CNT keys per query, and groups them by parent_id.
  private Map<Integer, List<CustomFieldValueDbEntity>> __fetchCustomFieldValues(@NonNull final Set<Integer> _keys) {
    final Map<Integer, List<CustomFieldValueDbEntity>> _result = new HashMap<Integer, List<CustomFieldValueDbEntity>>();
    if (_keys.isEmpty()) {
      return _result;
    }
    if (_keys.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      final List<Integer> _all = new ArrayList<Integer>(_keys);
      for (int _from = 0; _from < _all.size(); _from += RoomDatabase.MAX_BIND_PARAMETER_CNT) {
        final int _to = Math.min(_from + RoomDatabase.MAX_BIND_PARAMETER_CNT, _all.size());
        // Each chunk's keys are disjoint from the others, so the merged lists stay complete.
        _result.putAll(__fetchCustomFieldValues(new LinkedHashSet<Integer>(_all.subList(_from, _to))));
      }
      return _result;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`parent_id`,`type`,`parent_type`,`value` FROM `custom_field_values` WHERE `parent_id` IN (");
    StringUtil.appendPlaceholders(_stringBuilder, _keys.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _keys.size());
    int _argIndex = 1;
    for (Integer _key : _keys) {
      _stmt.bindLong(_argIndex, _key);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      while (_cursor.moveToNext()) {
        final CustomFieldValueDbEntity _item = __readCustomFieldValues(_cursor);
        // Groups by parent_id. A workbox with no matching rows gets no entry, and __orEmpty later
        // turns that into an empty list.
        List<CustomFieldValueDbEntity> _list = _result.get(_item.getParentId());
        if (_list == null) {
          _list = new ArrayList<CustomFieldValueDbEntity>();
          _result.put(_item.getParentId(), _list);
        }
        _list.add(_item);
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
    return _result;
  }

  // Loads the guests rows whose workbox_id is one of the keys, with a placeholder per key and
  // at most MAX_BIND_PARAMETER_CNT keys per query, and groups them by workbox_id.
  private Map<Integer, List<WorkboxGuestDbEntity>> __fetchGuests(@NonNull final Set<Integer> _keys) {
    final Map<Integer, List<WorkboxGuestDbEntity>> _result = new HashMap<Integer, List<WorkboxGuestDbEntity>>();
    if (_keys.isEmpty()) {
      return _result;
    }
    if (_keys.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      final List<Integer> _all = new ArrayList<Integer>(_keys);
      for (int _from = 0; _from < _all.size(); _from += RoomDatabase.MAX_BIND_PARAMETER_CNT) {
        final int _to = Math.min(_from + RoomDatabase.MAX_BIND_PARAMETER_CNT, _all.size());
        // Same chunking as the other fetches, merged by putAll over disjoint keys.
        _result.putAll(__fetchGuests(new LinkedHashSet<Integer>(_all.subList(_from, _to))));
      }
      return _result;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`uuid`,`workbox_id`,`name`,`joined`,`unread_count`,`avatar_url`,`avatar_time`,`avatar_is_default`,`last_read_message` FROM `guests` WHERE `workbox_id` IN (");
    StringUtil.appendPlaceholders(_stringBuilder, _keys.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _keys.size());
    int _argIndex = 1;
    for (Integer _key : _keys) {
      _stmt.bindLong(_argIndex, _key);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      while (_cursor.moveToNext()) {
        final WorkboxGuestDbEntity _item = __readGuests(_cursor);
        // Groups by workbox_id. Each workbox's list is created on its first guest row and appended
        // to in cursor order.
        List<WorkboxGuestDbEntity> _list = _result.get(_item.getWorkboxId());
        if (_list == null) {
          _list = new ArrayList<WorkboxGuestDbEntity>();
          _result.put(_item.getWorkboxId(), _list);
        }
        _list.add(_item);
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
    return _result;
  }

  // Requests no converter classes from the database; this class creates its own Converters
  // instance in a field initialiser.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
