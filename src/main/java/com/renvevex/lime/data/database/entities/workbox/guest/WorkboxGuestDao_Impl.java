/*
 * Implements the guest queries against a RoomDatabase by binding each entity field to SQLite
 * statements by index and reading cursor columns back into new entities. The three writes run on
 * the caller's thread, each in its own transaction, and first assert that no suspending
 * transaction is active. The read returns a Flow that Room re-runs and re-emits whenever the
 * guests table changes. Booleans are stored as 1/0 integers, and avatar_time passes through
 * Converters in both directions, so binding and reading must stay in the same column order.
 */
package com.renvevex.lime.data.database.entities.workbox.guest;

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
public final class WorkboxGuestDao_Impl implements WorkboxGuestDao {
  // Shared by every statement, transaction and Flow in this class.
  private final RoomDatabase __db;

  // Turns avatar_time between a Date and the Long stored in the column. It is used when binding
  // and when reading rows.
  private final Converters __converters = new Converters();

  // Upsert tries the INSERT adapter first. For a row whose insert hits a unique-constraint
  // conflict, Room's upsertion adapter runs the UPDATE adapter instead.
  private final EntityUpsertionAdapter<WorkboxGuestDbEntity> __upsertionAdapterOfWorkboxGuestDbEntity;

  // One compiled UPDATE that is reused across calls through acquire and release, instead of being
  // compiled on every call.
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastReadMessageId;

  public WorkboxGuestDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfWorkboxGuestDbEntity = new EntityUpsertionAdapter<WorkboxGuestDbEntity>(new EntityInsertionAdapter<WorkboxGuestDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The ten columns here fix the bind indices 1 to 10 used below. Adding a column means
        // changing both places.
        return "INSERT INTO `guests` (`id`,`uuid`,`workbox_id`,`name`,`joined`,`unread_count`,`avatar_url`,`avatar_time`,`avatar_is_default`,`last_read_message`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final WorkboxGuestDbEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUuid());
        }
        statement.bindLong(3, entity.getWorkboxId());
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        // joined is a primitive boolean, so it always binds 1 or 0 and never NULL.
        final int _tmp;
        _tmp = entity.getJoined() ? 1 : 0;
        statement.bindLong(5, _tmp);
        statement.bindLong(6, entity.getUnreadCount());
        if (entity.getAvatarUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAvatarUrl());
        }
        // When the converter returns null, the column is set to NULL instead of a number.
        final Long _tmp_1 = __converters.dateToTimestamp(entity.getAvatarTime());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_1);
        }
        // avatar_is_default has three states: null binds NULL, true binds 1 and false binds 0.
        final Integer _tmp_2;
        final Boolean _tmp_3 = entity.getAvatarIsDefault();
        if (_tmp_3 == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _tmp_3 ? 1 : 0;
        }
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_2);
        }
        if (entity.getLastReadMessage() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getLastReadMessage());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<WorkboxGuestDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Rows are matched by uuid and workbox_id, not by id, and the id column is overwritten as
        // well. In SQL, uuid = NULL is never true, so an entity with a null uuid updates no row.
        return "UPDATE `guests` SET `id` = ?,`uuid` = ?,`workbox_id` = ?,`name` = ?,`joined` = ?,`unread_count` = ?,`avatar_url` = ?,`avatar_time` = ?,`avatar_is_default` = ?,`last_read_message` = ? WHERE `uuid` = ? AND `workbox_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final WorkboxGuestDbEntity entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUuid());
        }
        statement.bindLong(3, entity.getWorkboxId());
        if (entity.getName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getName());
        }
        final int _tmp;
        _tmp = entity.getJoined() ? 1 : 0;
        statement.bindLong(5, _tmp);
        statement.bindLong(6, entity.getUnreadCount());
        if (entity.getAvatarUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAvatarUrl());
        }
        final Long _tmp_1 = __converters.dateToTimestamp(entity.getAvatarTime());
        if (_tmp_1 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_1);
        }
        final Integer _tmp_2;
        final Boolean _tmp_3 = entity.getAvatarIsDefault();
        if (_tmp_3 == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _tmp_3 ? 1 : 0;
        }
        if (_tmp_2 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_2);
        }
        if (entity.getLastReadMessage() == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.getLastReadMessage());
        }
        // Indices 11 and 12 bind the WHERE keys, repeating the uuid and workbox_id values already
        // bound at 2 and 3.
        if (entity.getUuid() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getUuid());
        }
        statement.bindLong(12, entity.getWorkboxId());
      }
    });
    this.__preparedStmtOfUpdateLastReadMessageId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Three placeholders, bound in this order: message id, workbox id, guest id.
        final String _query = "\n"
                + "        UPDATE guests SET\n"
                + "            last_read_message = ?\n"
                + "            WHERE workbox_id = ? \n"
                + "                      AND id = ?\n"
                + "    ";
        return _query;
      }
    };
  }

  // Returns an empty list even though Converters is used. The instance comes from the field above
  // rather than being supplied from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<WorkboxGuestDbEntity> guests) {
    __db.assertNotSuspendingTransaction();
    // The batch is all-or-nothing. If any row throws, setTransactionSuccessful is skipped and
    // endTransaction rolls back every earlier row.
    __db.beginTransaction();
    try {
      __upsertionAdapterOfWorkboxGuestDbEntity.upsert(guests);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLastReadMessageId(final int workboxId, final int guestId,
      final int messageId) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement, or a new one if another call is holding it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastReadMessageId.acquire();
    int _argIndex = 1;
    // Values are bound in placeholder order, not parameter order, so messageId goes to index 1
    // even though it is the last parameter.
    _stmt.bindLong(_argIndex, messageId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, workboxId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, guestId);
    try {
      __db.beginTransaction();
      try {
        // When no guest matches both workboxId and guestId, zero rows change and no error is
        // raised.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in finally so the shared statement becomes free again even if the update throws.
      __preparedStmtOfUpdateLastReadMessageId.release(_stmt);
    }
  }

  @Override
  public void deleteWorkboxesGuests(final List<Integer> workboxIds) {
    __db.assertNotSuspendingTransaction();
    // The IN list is built on each call because its length varies. For example, [4, 9] yields
    // "DELETE FROM guests WHERE workbox_id IN (?,?)". An empty list yields "IN ()", which SQLite
    // treats as false, so nothing is deleted.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM guests WHERE workbox_id IN (");
    final int _inputSize = workboxIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : workboxIds) {
      // A null element binds NULL. workbox_id = NULL is never true, so that element matches no
      // row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<List<WorkboxGuestDbEntity>> getWorkboxGuests(final int workboxId) {
    final String _sql = "SELECT * FROM guests WHERE workbox_id = ?";
    // A pooled query with room for one argument. It is bound once here and reused for every re-run
    // of the Flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workboxId);
    // The table array tells Room which invalidations should re-run call() and emit a fresh list.
    // Passing false means the query does not run inside a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"guests"}, new Callable<List<WorkboxGuestDbEntity>>() {
      @Override
      @NonNull
      public List<WorkboxGuestDbEntity> call() throws Exception {
        // A new cursor is opened for each emission and closed in finally, so an exception in the
        // mapping below cannot leak the cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query. A missing column throws instead
          // of reading the wrong field.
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
          // Sized to the row count so the list does not grow while it is filled. No matching rows
          // give an empty list, not null.
          final List<WorkboxGuestDbEntity> _result = new ArrayList<WorkboxGuestDbEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final WorkboxGuestDbEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final int _tmpWorkboxId;
            _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final boolean _tmpJoined;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfJoined);
            // Any non-zero integer reads back as true, not only 1.
            _tmpJoined = _tmp != 0;
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            final String _tmpAvatarUrl;
            if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
              _tmpAvatarUrl = null;
            } else {
              _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
            }
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAvatarTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfAvatarTime);
            }
            final Date _tmpAvatarTime;
            // A NULL column reaches the converter as a null Long.
            _tmpAvatarTime = __converters.fromTimestamp(_tmp_1);
            final Boolean _tmpAvatarIsDefault;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfAvatarIsDefault)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfAvatarIsDefault);
            }
            // Keeps the three states: NULL gives null, 0 gives false and any other value gives
            // true.
            if (_tmp_2 == null) {
              _tmpAvatarIsDefault = null;
            } else {
              _tmpAvatarIsDefault = _tmp_2 != 0;
            }
            final Integer _tmpLastReadMessage;
            if (_cursor.isNull(_cursorIndexOfLastReadMessage)) {
              _tmpLastReadMessage = null;
            } else {
              _tmpLastReadMessage = _cursor.getInt(_cursorIndexOfLastReadMessage);
            }
            // The constructor arguments follow the entity's parameter order, which here matches
            // the column order of the INSERT above.
            _item = new WorkboxGuestDbEntity(_tmpId,_tmpUuid,_tmpWorkboxId,_tmpName,_tmpJoined,_tmpUnreadCount,_tmpAvatarUrl,_tmpAvatarTime,_tmpAvatarIsDefault,_tmpLastReadMessage);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // The pooled query is released only when this Callable is finalized, because the Flow may
        // re-run the same bound query many times before then.
        _statement.release();
      }
    });
  }
}
