/*
 * Writes QR message data rows into the qr_message_data table. Each entity is inserted, or updated
 * in place when its key already exists. The constructor builds one upsertion adapter from an
 * INSERT half and an UPDATE half that bind the same columns in the same order. The UPDATE finds
 * the existing row by message_workbox_id plus message_uuid. insert and insertAll each wrap the
 * adapter call in their own database transaction, so a failure leaves the table as it was.
 */
package com.renvevex.lime.data.database.entities.message.qr;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QRMessageDataDao_Impl implements QRMessageDataDao {
  private final RoomDatabase __db;

  private final EntityUpsertionAdapter<QRMessageDataDbEntity> __upsertionAdapterOfQRMessageDataDbEntity;

  public QRMessageDataDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Room's upsertion adapter runs the INSERT first and falls back to the UPDATE only when the
    // insert fails on a unique-key conflict, so both halves must bind identical values for the
    // row.
    this.__upsertionAdapterOfQRMessageDataDbEntity = new EntityUpsertionAdapter<QRMessageDataDbEntity>(new EntityInsertionAdapter<QRMessageDataDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT INTO `qr_message_data` (`message_workbox_id`,`message_uuid`,`title`) VALUES (?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final QRMessageDataDbEntity entity) {
        statement.bindLong(1, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageUuid());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<QRMessageDataDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE `qr_message_data` SET `message_workbox_id` = ?,`message_uuid` = ?,`title` = ? WHERE `message_workbox_id` = ? AND `message_uuid` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final QRMessageDataDbEntity entity) {
        statement.bindLong(1, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageUuid());
        }
        if (entity.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTitle());
        }
        // Parameters 4 and 5 repeat the key so the WHERE clause picks the row being replaced; a
        // null uuid binds NULL, which never equals anything in SQL, so then no row matches.
        statement.bindLong(4, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getMessageUuid());
        }
      }
    });
  }

  @Override
  public void insert(final QRMessageDataDbEntity messageDataDbEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfQRMessageDataDbEntity.upsert(messageDataDbEntity);
      // Reached only when the upsert did not throw; without it, endTransaction rolls the write
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<QRMessageDataDbEntity> qrMessageDataDbEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list runs in one transaction in list order; if two entities share workbox id 7
      // and uuid "a" with titles X then Y, the second updates the first and the row ends as Y.
      __upsertionAdapterOfQRMessageDataDbEntity.upsert(qrMessageDataDbEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every column binds as a long or a string.
    return Collections.emptyList();
  }
}
