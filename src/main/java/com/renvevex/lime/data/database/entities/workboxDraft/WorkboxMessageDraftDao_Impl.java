/*
 * Implements the draft DAO over a RoomDatabase. Writes go through an upsertion adapter that tries
 * an INSERT and falls back to an UPDATE keyed on workbox_id. Deletes reuse one shared prepared
 * statement, and the lookup maps at most the first matching row into a new entity. Each write runs
 * in its own transaction, and each method first asserts it is not inside a suspending transaction
 * because all three block the calling thread.
 */
package com.renvevex.lime.data.database.entities.workboxDraft;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkboxMessageDraftDao_Impl implements WorkboxMessageDraftDao {
  private final RoomDatabase __db;

  private final EntityUpsertionAdapter<WorkboxMessageDraftDbEntity> __upsertionAdapterOfWorkboxMessageDraftDbEntity;

  // Compiled once and lent out through acquire and release, so each delete must hand it back when
  // done.
  private final SharedSQLiteStatement __preparedStmtOfDeleteWorkboxDraft;

  public WorkboxMessageDraftDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteWorkboxDraft = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM workbox_message_draft WHERE workbox_id  = ?";
        return _query;
      }
    };
    // The update half runs only when the insert hits a key conflict: saving a draft for workbox 5
    // twice leaves one row whose text_draft is the second text.
    this.__upsertionAdapterOfWorkboxMessageDraftDbEntity = new EntityUpsertionAdapter<WorkboxMessageDraftDbEntity>(new EntityInsertionAdapter<WorkboxMessageDraftDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT INTO `workbox_message_draft` (`workbox_id`,`text_draft`) VALUES (?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WorkboxMessageDraftDbEntity entity) {
        statement.bindLong(1, entity.getWorkboxId());
        // A null draft is written as SQL NULL, matching how the lookup reads it back.
        if (entity.getTextDraft() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTextDraft());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<WorkboxMessageDraftDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE `workbox_message_draft` SET `workbox_id` = ?,`text_draft` = ? WHERE `workbox_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WorkboxMessageDraftDbEntity entity) {
        statement.bindLong(1, entity.getWorkboxId());
        if (entity.getTextDraft() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTextDraft());
        }
        // The third placeholder is the WHERE key; binding the same id as the SET value keeps the
        // key unchanged.
        statement.bindLong(3, entity.getWorkboxId());
      }
    });
  }

  // Both columns are a plain int and String, so no type converters are required.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteWorkboxDraft(final int workboxId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWorkboxDraft.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, workboxId);
    try {
      // endTransaction commits only if setTransactionSuccessful was reached; if
      // executeUpdateDelete throws, the delete is rolled back.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in the outer finally so the shared statement returns even when the transaction
      // fails.
      __preparedStmtOfDeleteWorkboxDraft.release(_stmt);
    }
  }

  @Override
  public WorkboxMessageDraftDbEntity getWorkboxDraftSync(final int workboxId) {
    final String _sql = "SELECT * FROM workbox_message_draft WHERE workbox_id = ?";
    // Pooled query with room for one bind argument; it goes back to the pool in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workboxId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if the result lacks the column instead of reading a bad index.
      final int _cursorIndexOfWorkboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "workbox_id");
      final int _cursorIndexOfTextDraft = CursorUtil.getColumnIndexOrThrow(_cursor, "text_draft");
      final WorkboxMessageDraftDbEntity _result;
      // Only the first row is mapped; no match yields null, so callers must handle a missing
      // draft.
      if (_cursor.moveToFirst()) {
        final int _tmpWorkboxId;
        _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
        final String _tmpTextDraft;
        if (_cursor.isNull(_cursorIndexOfTextDraft)) {
          _tmpTextDraft = null;
        } else {
          _tmpTextDraft = _cursor.getString(_cursorIndexOfTextDraft);
        }
        _result = new WorkboxMessageDraftDbEntity(_tmpWorkboxId,_tmpTextDraft);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final WorkboxMessageDraftDbEntity workboxMessageDraft) {
    // The upsert and its possible fallback update commit together; if either throws, nothing is
    // saved.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfWorkboxMessageDraftDbEntity.upsert(workboxMessageDraft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
