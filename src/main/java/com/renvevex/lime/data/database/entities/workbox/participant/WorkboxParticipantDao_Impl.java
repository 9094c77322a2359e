/*
 * Implements the participant DAO on a RoomDatabase: the constructor builds one shared UPDATE
 * statement and an upsertion adapter whose insert and update halves bind every entity field to the
 * ten participant columns. Each write runs inside a database transaction that is marked successful
 * only after its statement or adapter finishes, so a thrown error rolls the write back. The read
 * side turns each cursor row back into an entity and wraps the query in a Flow tied to the
 * participants table, so later writes to that table re-run it. One Converters instance maps avatar
 * dates to and from stored longs in both directions.
 */
package com.renvevex.lime.data.database.entities.workbox.participant;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvevex.lime.data.database.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkboxParticipantDao_Impl implements WorkboxParticipantDao {
  private final RoomDatabase __db;

  // Reused across calls, so updateLastReadMessageId must acquire it before binding and release it
  // afterwards; its SQL text comes from createQuery below.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastReadMessageId;

  // An upsert tries the INSERT half first and falls back to the UPDATE half when the insert hits
  // an existing key; both halves bind the same ten values in the same column order.
  private final EntityUpsertionAdapter<WorkboxParticipantDbEntity> __upsertionAdapterOfWorkboxParticipantDbEntity;

  // Shared by both bind methods and the cursor mapping, so a stored avatar time reads back through
  // the same conversion it was written with.
  private final Converters __converters = new Converters();

  public WorkboxParticipantDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfUpdateLastReadMessageId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The placeholders run messageId, workboxId, userId in that order, and the binding in
        // updateLastReadMessageId follows this order rather than the method's parameter order.
        final String _query = "\n"
                + "        UPDATE participants SET\n"
                + "            last_read_message = ?\n"
                + "            WHERE workbox_id = ? \n"
                + "                      AND id = ?\n"
                + "    ";
        return _query;
      }
    };
    this.__upsertionAdapterOfWorkboxParticipantDbEntity = new EntityUpsertionAdapter<WorkboxParticipantDbEntity>(new EntityInsertionAdapter<WorkboxParticipantDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // This column order fixes bind indexes 1 to 10 below; adding or moving a column means
        // renumbering every bind call in both halves.
        return "INSERT INTO `participants` (`id`,`workbox_id`,`name`,`owner`,`removed`,`has_participated`,`avatar_url`,`avatar_time`,`avatar_is_default`,`last_read_message`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final WorkboxParticipantDbEntity entity) {
        // id and workbox_id are primitives and always bound; the nullable text and number fields
        // fall back to bindNull.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getWorkboxId());
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        // Booleans are stored as 1 or 0, so owner true binds 1; the reader treats any non-zero
        // value as true.
        final int _tmp = entity.getOwner() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.getRemoved() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = entity.getHasParticipated() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        if (entity.getAvatarUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAvatarUrl());
        }
        // A null result from the converter leaves avatar_time NULL rather than storing a number.
        final Long _tmp_3 = __converters.dateToTimestamp(entity.getAvatarTime());
        if (_tmp_3 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_3);
        }
        final Integer _tmp_4;
        // avatarIsDefault is a nullable Boolean, so three states survive the round trip: NULL, 0
        // and 1.
        final Boolean _tmp_5 = entity.getAvatarIsDefault();
        if (_tmp_5 == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _tmp_5 ? 1 : 0;
        }
        if (_tmp_4 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_4);
        }
        if (entity.getLastReadMessage() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getLastReadMessage());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<WorkboxParticipantDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The SET list repeats the insert column order, and the last two placeholders select the
        // row by its id and workbox_id pair, so a row with the same id in another workbox is left
        // unchanged.
        return "UPDATE `participants` SET `id` = ?,`workbox_id` = ?,`name` = ?,`owner` = ?,`removed` = ?,`has_participated` = ?,`avatar_url` = ?,`avatar_time` = ?,`avatar_is_default` = ?,`last_read_message` = ? WHERE `id` = ? AND `workbox_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final WorkboxParticipantDbEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getWorkboxId());
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        final int _tmp = entity.getOwner() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.getRemoved() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = entity.getHasParticipated() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        if (entity.getAvatarUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAvatarUrl());
        }
        final Long _tmp_3 = __converters.dateToTimestamp(entity.getAvatarTime());
        if (_tmp_3 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_3);
        }
        final Integer _tmp_4;
        final Boolean _tmp_5 = entity.getAvatarIsDefault();
        if (_tmp_5 == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _tmp_5 ? 1 : 0;
        }
        if (_tmp_4 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_4);
        }
        if (entity.getLastReadMessage() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getLastReadMessage());
        }
        // Indexes 11 and 12 feed the WHERE clause, so the update targets the row with this
        // entity's own id and workbox_id.
        statement.bindLong(11, entity.getId());
        statement.bindLong(12, entity.getWorkboxId());
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list, so no converter instance has to be supplied from outside for this
    // DAO.
    return Collections.emptyList();
  }

  @Override
  public void deleteWorkboxesParticipants(final List<Integer> workboxIds) {
    // Throws if called from inside a suspending transaction, because this method blocks the
    // calling thread.
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM participants WHERE workbox_id IN (");
    // One placeholder per list element: for ids [3, 7] the SQL becomes IN (?,?), and 3 and 7 are
    // bound at indexes 1 and 2.
    StringUtil.appendPlaceholders(_stringBuilder, workboxIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : workboxIds) {
      // A null element binds NULL, which never equals any workbox_id under SQL comparison, so it
      // deletes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The statement is compiled before the transaction but executed inside it, so the delete
    // commits only once setTransactionSuccessful is reached.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  @NonNull
  public Flow<List<WorkboxParticipantDbEntity>> getWorkboxParticipants(final int workboxId) {
    final String _sql = "SELECT * FROM participants WHERE workbox_id = ?";
    // Taken from the shared query pool with one argument slot; it is held for as long as the Flow
    // lives and is released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workboxId);
    // inTransaction is false and participants is the only watched table, so each write that
    // invalidates that table re-runs call() and emits a fresh list for this workboxId.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"participants"}, new Callable<List<WorkboxParticipantDbEntity>>() {
      @Override
      @NonNull
      public List<WorkboxParticipantDbEntity> call() {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the SELECT * column order does not matter; a missing
          // column throws instead of being read from the wrong index.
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
          // Sized from the row count; when no participant matches, the Flow emits an empty list,
          // not null.
          final List<WorkboxParticipantDbEntity> _result = new ArrayList<WorkboxParticipantDbEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpWorkboxId;
            _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final boolean _tmpOwner;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfOwner);
            _tmpOwner = _tmp != 0;
            final boolean _tmpRemoved;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfRemoved);
            _tmpRemoved = _tmp_1 != 0;
            final boolean _tmpHasParticipated;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfHasParticipated);
            _tmpHasParticipated = _tmp_2 != 0;
            final String _tmpAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
              _tmpAvatarUrl = null;
            } else {
              _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            }
            final Long _tmp_3;
            if (_cursor.isNull(_cursorIndexOfAvatarTime)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getLong(_cursorIndexOfAvatarTime);
            }
            final Date _tmpAvatarTime;
            // A NULL column reaches the converter as null, which mirrors how the bind side writes
            // a null timestamp.
            _tmpAvatarTime = __converters.fromTimestamp(_tmp_3);
            final Boolean _tmpAvatarIsDefault;
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfAvatarIsDefault)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfAvatarIsDefault);
            }
            // NULL stays null instead of becoming false, so the three-state Boolean is kept.
            if (_tmp_4 == null) {
              _tmpAvatarIsDefault = null;
            } else {
              _tmpAvatarIsDefault = _tmp_4 != 0;
            }
            final Integer _tmpLastReadMessage;
            if (_cursor.isNull(_cursorIndexOfLastReadMessage)) {
              _tmpLastReadMessage = null;
            } else {
              _tmpLastReadMessage = _cursor.getInt(_cursorIndexOfLastReadMessage);
            }
            _result.add(new WorkboxParticipantDbEntity(_tmpId,_tmpWorkboxId,_tmpName,_tmpOwner,_tmpRemoved,_tmpHasParticipated,_tmpAvatarUrl,_tmpAvatarTime,_tmpAvatarIsDefault,_tmpLastReadMessage));
          }
          return _result;
        } finally {
          // Closed in finally so an exception during mapping does not leak the cursor.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The pooled query is released only when this Callable is finalized, because every re-run
        // of call() reuses the same bound statement.
        _statement.release();
      }
    });
  }

  @Override
  public void insert(final WorkboxParticipantDbEntity workboxParticipantDbEntity) {
    // The single upsert runs in its own transaction; if the adapter throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfWorkboxParticipantDbEntity.upsert(workboxParticipantDbEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<WorkboxParticipantDbEntity> workboxParticipantDbEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is upserted in one transaction, so if any element fails, none of the list's
      // rows are kept.
      __upsertionAdapterOfWorkboxParticipantDbEntity.upsert(workboxParticipantDbEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLastReadMessageId(final int workboxId, final int userId, final int messageId) {
    __db.assertNotSuspendingTransaction();
    // Acquired from the shared statement; the outer finally returns it even when execution throws,
    // so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastReadMessageId.acquire();
    int _argIndex = 1;
    // messageId binds first because it fills the SET placeholder; workboxId and userId follow for
    // the WHERE clause.
    _stmt.bindLong(_argIndex, messageId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, workboxId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // Zero matching rows is not an error: the update simply changes nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateLastReadMessageId.release(_stmt);
    }
  }
}
