/*
 * Implements the settings DAO over a RoomDatabase. Writes use an upsertion adapter that inserts a
 * row and, on a key conflict, updates it by workbox_id inside one transaction. Reads come in two
 * forms sharing the same row mapping: a Flow that re-runs its query whenever the workbox_settings
 * table changes, and a blocking call that queries once and releases its statement right away.
 */
package com.renvevex.lime.data.database.entities.workboxSettings;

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
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkboxSettingsDao_Impl implements WorkboxSettingsDao {
  private final RoomDatabase __db;

  private final EntityUpsertionAdapter<WorkboxSettingsDbEntity> __upsertionAdapterOfWorkboxSettingsDbEntity;

  public WorkboxSettingsDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Same insert-then-update pairing as for drafts: a second save for one workbox_id replaces
    // notification_setting rather than adding a row.
    this.__upsertionAdapterOfWorkboxSettingsDbEntity = new EntityUpsertionAdapter<WorkboxSettingsDbEntity>(new EntityInsertionAdapter<WorkboxSettingsDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT INTO `workbox_settings` (`workbox_id`,`notification_setting`) VALUES (?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WorkboxSettingsDbEntity entity) {
        statement.bindLong(1, entity.getWorkboxId());
        // Null settings are stored as SQL NULL and read back as null.
        if (entity.getNotificationSetting() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getNotificationSetting());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<WorkboxSettingsDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE `workbox_settings` SET `workbox_id` = ?,`notification_setting` = ? WHERE `workbox_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WorkboxSettingsDbEntity entity) {
        statement.bindLong(1, entity.getWorkboxId());
        if (entity.getNotificationSetting() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getNotificationSetting());
        }
        // WHERE key; rebinding the id leaves the key itself unchanged.
        statement.bindLong(3, entity.getWorkboxId());
      }
    });
  }

  // No converters: workbox_id is an int and notification_setting a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Flow<WorkboxSettingsDbEntity> getWorkboxSettings(final int workboxId) {
    final String _sql = "SELECT * FROM workbox_settings WHERE workbox_id = ?";
    // Built and bound once, then reused by every re-run of the Flow below, so it is not released
    // after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workboxId);
    // createFlow calls the Callable on start and again after each invalidation of
    // workbox_settings, emitting the current row or null; false means the query is not wrapped in
    // a transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"workbox_settings"}, new Callable<WorkboxSettingsDbEntity>() {
      @Override
      @Nullable
      public WorkboxSettingsDbEntity call() throws Exception {
        // The cursor is closed after every emission, while the bound statement stays alive for the
        // next.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfWorkboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "workbox_id");
          final int _cursorIndexOfNotificationSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_setting");
          final WorkboxSettingsDbEntity _result;
          // Only the first row counts; when no row exists for the id, the Flow emits null.
          if (_cursor.moveToFirst()) {
            final int _tmpWorkboxId;
            _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
            final String _tmpNotificationSetting;
            if (_cursor.isNull(_cursorIndexOfNotificationSetting)) {
              _tmpNotificationSetting = null;
            } else {
              _tmpNotificationSetting = _cursor.getString(_cursorIndexOfNotificationSetting);
            }
            _result = new WorkboxSettingsDbEntity(_tmpWorkboxId,_tmpNotificationSetting);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The shared query goes back to the pool only when this Callable is finalized, because every
      // emission needs it until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public WorkboxSettingsDbEntity getWorkboxSettingsSync(final int workboxId) {
    final String _sql = "SELECT * FROM workbox_settings WHERE workbox_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workboxId);
    // Throws if called inside a suspending transaction, since this query blocks the calling
    // thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfWorkboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "workbox_id");
      final int _cursorIndexOfNotificationSetting = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_setting");
      final WorkboxSettingsDbEntity _result;
      // Same mapping as the Flow, but run once; a missing row returns null.
      if (_cursor.moveToFirst()) {
        final int _tmpWorkboxId;
        _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
        final String _tmpNotificationSetting;
        if (_cursor.isNull(_cursorIndexOfNotificationSetting)) {
          _tmpNotificationSetting = null;
        } else {
          _tmpNotificationSetting = _cursor.getString(_cursorIndexOfNotificationSetting);
        }
        _result = new WorkboxSettingsDbEntity(_tmpWorkboxId,_tmpNotificationSetting);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the Flow, the statement is released as soon as the single read finishes.
      _statement.release();
    }
  }

  @Override
  public void insert(final WorkboxSettingsDbEntity workboxSettings) {
    // The upsert and any fallback update commit together or not at all.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfWorkboxSettingsDbEntity.upsert(workboxSettings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
