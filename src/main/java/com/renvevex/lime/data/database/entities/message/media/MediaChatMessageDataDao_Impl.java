/*
 * Room DAO for the media_chat_message_data table. Whole-entity writes go through an upsertion
 * adapter, which runs the insert and, on a key conflict, runs an update matched on
 * message_workbox_id and message_uuid. The four single-column updates each reuse a cached
 * statement. Each update binds the new value and the UUID, then runs the statement in its own
 * transaction. Every method is blocking and asserts that it is not running inside a suspending
 * transaction.
 */
package com.renvevex.lime.data.database.entities.message.media;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Holds the database, one reusable statement per single-column update and one upsert adapter, all
 * built once in the constructor and shared by every call on this instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MediaChatMessageDataDao_Impl implements MediaChatMessageDataDao {
  // Used for the suspending-transaction guard and to begin, mark successful and end each write
  // transaction.
  private final RoomDatabase __db;

  // A SharedSQLiteStatement hands out a compiled statement on acquire and takes it back on
  // release, so repeated calls skip recompiling the SQL.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMediaMessageUrl;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMediaMessagePlaceholderUrl;

  private final SharedSQLiteStatement __preparedStmtOfUpdatePlaceholderUrlCopied;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUrlCopied;

  // Pairs an insertion adapter with an update adapter; upsert tries the insert first and falls
  // back to the update when the row's key already exists.
  private final EntityUpsertionAdapter<MediaChatMessageDataDbEntity> __upsertionAdapterOfMediaChatMessageDataDbEntity;

  // Only builds the query holders; no SQL runs until a DAO method is called.
  public MediaChatMessageDataDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfUpdateMediaMessageUrl = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The first placeholder takes the new URL and the second the UUID; the update methods bind
        // in that order.
        final String _query = "UPDATE media_chat_message_data SET url=? WHERE message_uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMediaMessagePlaceholderUrl = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE media_chat_message_data SET placeholder_url=? WHERE message_uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdatePlaceholderUrlCopied = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE media_chat_message_data SET is_placeholder_url_copied=? WHERE message_uuid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUrlCopied = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE media_chat_message_data SET is_url_copied=? WHERE message_uuid = ?";
        return _query;
      }
    };
    this.__upsertionAdapterOfMediaChatMessageDataDbEntity = new EntityUpsertionAdapter<MediaChatMessageDataDbEntity>(new EntityInsertionAdapter<MediaChatMessageDataDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The eleven placeholders follow the column list, so bind index N must supply the Nth
        // column.
        return "INSERT INTO `media_chat_message_data` (`message_workbox_id`,`message_uuid`,`url`,`description`,`filename`,`mime_type`,`placeholder_url`,`local_uri`,`local_placeholderuri`,`is_url_copied`,`is_placeholder_url_copied`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaChatMessageDataDbEntity entity) {
        statement.bindLong(1, entity.getMessageWorkboxId());
        // Each nullable string column gets bindNull when its getter returns null, because
        // bindString is not given a null value here.
        if (entity.getMessageUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageUuid());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUrl());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescription());
        }
        if (entity.getFilename() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFilename());
        }
        if (entity.getMimeType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMimeType());
        }
        if (entity.getPlaceholderUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getPlaceholderUrl());
        }
        if (entity.getLocalUri() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLocalUri());
        }
        if (entity.getLocalPlaceholderUri() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getLocalPlaceholderUri());
        }
        // Booleans are stored as integers: true binds 1 and false binds 0.
        final int _tmp = entity.isUrlCopied() ? 1 : 0;
        statement.bindLong(10, _tmp);
        final int _tmp_1 = entity.isPlaceholderUrlCopied() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
      }
    }, new EntityDeletionOrUpdateAdapter<MediaChatMessageDataDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Sets all eleven columns and matches on message_workbox_id and message_uuid, which serve
        // as the key for the conflict fallback.
        return "UPDATE `media_chat_message_data` SET `message_workbox_id` = ?,`message_uuid` = ?,`url` = ?,`description` = ?,`filename` = ?,`mime_type` = ?,`placeholder_url` = ?,`local_uri` = ?,`local_placeholderuri` = ?,`is_url_copied` = ?,`is_placeholder_url_copied` = ? WHERE `message_workbox_id` = ? AND `message_uuid` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final MediaChatMessageDataDbEntity entity) {
        // Indexes 1 to 11 repeat the insert bindings exactly, so a column added to one adapter
        // must be added to the other.
        statement.bindLong(1, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageUuid());
        }
        if (entity.getUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getUrl());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getDescription());
        }
        if (entity.getFilename() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFilename());
        }
        if (entity.getMimeType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMimeType());
        }
        if (entity.getPlaceholderUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getPlaceholderUrl());
        }
        if (entity.getLocalUri() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLocalUri());
        }
        if (entity.getLocalPlaceholderUri() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getLocalPlaceholderUri());
        }
        final int _tmp = entity.isUrlCopied() ? 1 : 0;
        statement.bindLong(10, _tmp);
        final int _tmp_1 = entity.isPlaceholderUrlCopied() ? 1 : 0;
        statement.bindLong(11, _tmp_1);
        // Indexes 12 and 13 bind the key again for the WHERE clause. For example, workbox 7 and
        // UUID "a" update the row where message_workbox_id = 7 AND message_uuid = 'a'. The key
        // columns are set to their own values, so they stay unchanged.
        statement.bindLong(12, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getMessageUuid());
        }
      }
    });
  }

  // Every field binds directly as a long or string, so Room needs no type converters for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final MediaChatMessageDataDbEntity mediaChatMessageDataDbEntity) {
    // Room's check that throws when this blocking call runs inside a coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfMediaChatMessageDataDbEntity.upsert(mediaChatMessageDataDbEntity);
      // Marking success before endTransaction commits the upsert; if the upsert throws, this line
      // is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<MediaChatMessageDataDbEntity> mediaChatMessageDataDbEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list shares one transaction, so a failure on any element rolls back every row
      // written before it; an empty list commits nothing.
      __upsertionAdapterOfMediaChatMessageDataDbEntity.upsert(mediaChatMessageDataDbEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMediaMessagePlaceholderUrl(final String messageUuid,
      final String placeholderUrl) {
    __db.assertNotSuspendingTransaction();
    // The statement must be released afterwards or it stays checked out; the outer finally does
    // that even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMediaMessagePlaceholderUrl.acquire();
    int _argIndex = 1;
    if (placeholderUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, placeholderUrl);
    }
    _argIndex = 2;
    // A null UUID binds NULL, and message_uuid = NULL is never true in SQL, so the update then
    // changes no row.
    if (messageUuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, messageUuid);
    }
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is discarded, so a UUID that matches nothing returns silently.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released only after endTransaction, so the statement is not handed out again while this
      // transaction is still open.
      __preparedStmtOfUpdateMediaMessagePlaceholderUrl.release(_stmt);
    }
  }

  @Override
  public void updateMediaMessageUrl(final String messageUuid, final String url) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMediaMessageUrl.acquire();
    int _argIndex = 1;
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    _argIndex = 2;
    if (messageUuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, messageUuid);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateMediaMessageUrl.release(_stmt);
    }
  }

  @Override
  public void updatePlaceholderUrlCopied(final String messageUuid,
      final boolean isPlaceholderUrlCopied) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePlaceholderUrlCopied.acquire();
    int _argIndex = 1;
    // The flag is bound as 1 or 0, matching how the upsert adapter stores
    // is_placeholder_url_copied.
    final int _tmp = isPlaceholderUrlCopied ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (messageUuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, messageUuid);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdatePlaceholderUrlCopied.release(_stmt);
    }
  }

  @Override
  public void updateUrlCopied(final String messageUuid, final boolean isUrlCopied) {
    // Same bind, execute and release sequence as the other updates, writing is_url_copied as 1 or
    // 0 for every row with the given UUID.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUrlCopied.acquire();
    int _argIndex = 1;
    final int _tmp = isUrlCopied ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (messageUuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, messageUuid);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateUrlCopied.release(_stmt);
    }
  }
}
