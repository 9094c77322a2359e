/*
 * Writes system chat message rows into system_chat_message_data, keyed by message_workbox_id and
 * message_uuid. An insert falls back to an update when that key already exists. The constructor
 * pairs an eight-column INSERT with an UPDATE that sets the same eight columns and then matches
 * the existing row on the key. Both binders map entity fields to columns by position, so changing
 * a column list means changing the matching bind order. insert and insertAll each run inside their
 * own transaction and commit only when the upsert completes.
 */
package com.renvevex.lime.data.database.entities.message.system;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SystemChatMessageDataDao_Impl implements SystemChatMessageDataDao {
  private final RoomDatabase __db;

  private final EntityUpsertionAdapter<SystemChatMessageDataDbEntity> __upsertionAdapterOfSystemChatMessageDataDbEntity;

  public SystemChatMessageDataDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfSystemChatMessageDataDbEntity = new EntityUpsertionAdapter<SystemChatMessageDataDbEntity>(new EntityInsertionAdapter<SystemChatMessageDataDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT INTO `system_chat_message_data` (`message_workbox_id`,`message_uuid`,`subject_participant_id`,`subject_participant_name`,`action_time`,`duration`,`by_participant_id`,`by_participant_name`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SystemChatMessageDataDbEntity entity) {
        statement.bindLong(1, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageUuid());
        }
        // The entity's participant fields feed the subject_participant_* columns, while the by*
        // fields feed by_participant_*; this id is bound directly with no null branch.
        statement.bindLong(3, entity.getParticipantId());
        if (entity.getParticipantName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getParticipantName());
        }
        // Action time and duration are stored as plain integers with no conversion, so whatever
        // units the entity holds reach the table unchanged.
        statement.bindLong(5, entity.getActionTime());
        statement.bindLong(6, entity.getDuration());
        // The acting participant's id is optional: a null becomes SQL NULL rather than zero.
        if (entity.getByParticipantId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getByParticipantId());
        }
        if (entity.getByParticipantName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getByParticipantName());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<SystemChatMessageDataDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE `system_chat_message_data` SET `message_workbox_id` = ?,`message_uuid` = ?,`subject_participant_id` = ?,`subject_participant_name` = ?,`action_time` = ?,`duration` = ?,`by_participant_id` = ?,`by_participant_name` = ? WHERE `message_workbox_id` = ? AND `message_uuid` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SystemChatMessageDataDbEntity entity) {
        statement.bindLong(1, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageUuid());
        }
        statement.bindLong(3, entity.getParticipantId());
        if (entity.getParticipantName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getParticipantName());
        }
        statement.bindLong(5, entity.getActionTime());
        statement.bindLong(6, entity.getDuration());
        if (entity.getByParticipantId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getByParticipantId());
        }
        if (entity.getByParticipantName() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getByParticipantName());
        }
        // Parameters 9 and 10 repeat the key for the WHERE clause; because SET writes the same key
        // values, an update never moves the row to a different key.
        statement.bindLong(9, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getMessageUuid());
        }
      }
    });
  }

  @Override
  public void insert(final SystemChatMessageDataDbEntity messageDataDbEntity) {
    // Room checks that no suspending transaction is active on this path before it opens a blocking
    // one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfSystemChatMessageDataDbEntity.upsert(messageDataDbEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<SystemChatMessageDataDbEntity> systemChatMessageDataDbEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every entity is upserted in list order within a single transaction, so one failing row
      // rolls back those already written in this call; an empty list commits with no change.
      __upsertionAdapterOfSystemChatMessageDataDbEntity.upsert(systemChatMessageDataDbEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Empty because every bound column is a long or a string.
    return Collections.emptyList();
  }
}
