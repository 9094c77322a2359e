/*
 * Writes MessageProcedureInfoDbEntity objects into the message_procedure_info table through Room
 * as an insert-or-update. The constructor puts an INSERT statement and an UPDATE keyed on
 * message_workbox_id and message_uuid into one EntityUpsertionAdapter, and both public methods go
 * through that shared adapter. Each call opens its own transaction, so a single entity or a whole
 * list is committed or rolled back as a unit. The column order in each SQL string must match the
 * bind indices used for it.
 */
package com.renvevex.lime.data.database.entities.message.procedure;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * Holds no per-call state: the database handle and the adapter are both fixed at construction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageProcedureInfoDao_Impl implements MessageProcedureInfoDao {
  // Database used by the adapter's statements and by the transaction calls in insert and
  // insertAll.
  private final RoomDatabase __db;

  // Shared by insert and insertAll; upsert tries the INSERT first and, if it fails on a
  // unique-constraint conflict, runs the UPDATE for the same entity instead.
  private final EntityUpsertionAdapter<MessageProcedureInfoDbEntity> __upsertionAdapterOfMessageProcedureInfoDbEntity;

  // Each adapter takes its SQL text from createQuery and its values from bind, so every query
  // string and its bind method must stay in step.
  public MessageProcedureInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfMessageProcedureInfoDbEntity = new EntityUpsertionAdapter<MessageProcedureInfoDbEntity>(new EntityInsertionAdapter<MessageProcedureInfoDbEntity>(__db) {
      @Override
      public String createQuery() {
        // Eighteen placeholders, one per listed column, filled by position in bind; adding or
        // reordering a column needs the same change in both bind methods.
        return "INSERT INTO `message_procedure_info` (`message_workbox_id`,`message_uuid`,`type`,`subtype`,`comment`,`name`,`step_caption`,`step_number`,`action_number`,`task_uuid`,`task_id`,`procedure_name`,`id`,`action_time`,`value_info`,`step_mandatory`,`knowledge_procedure_id`,`is_forwarded`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MessageProcedureInfoDbEntity entity) {
        // Nullable text fields are bound with bindNull when absent so the column stores NULL;
        // numeric fields are bound directly.
        statement.bindLong(1, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageUuid());
        }
        if (entity.getType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getType());
        }
        if (entity.getSubtype() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSubtype());
        }
        if (entity.getComment() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getComment());
        }
        if (entity.getName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getName());
        }
        if (entity.getStepCaption() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getStepCaption());
        }
        statement.bindLong(8, entity.getStepNumber());
        statement.bindLong(9, entity.getActionNumber());
        if (entity.getTaskUuid() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTaskUuid());
        }
        statement.bindLong(11, entity.getTaskId());
        if (entity.getProcedureName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getProcedureName());
        }
        statement.bindLong(13, entity.getId());
        statement.bindLong(14, entity.getActionTime());
        if (entity.getValueInfo() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getValueInfo());
        }
        // Booleans are stored as integers, true as 1 and false as 0; is_forwarded below uses the
        // same mapping.
        final int _tmp = entity.getStepMandatory() ? 1 : 0;
        statement.bindLong(16, _tmp);
        statement.bindLong(17, entity.getKnowledgeProcedureId());
        final int _tmp_1 = entity.getForwarded() ? 1 : 0;
        statement.bindLong(18, _tmp_1);
      }
    }, new EntityDeletionOrUpdateAdapter<MessageProcedureInfoDbEntity>(__db) {
      @Override
      public String createQuery() {
        // On conflict the row is found by message_workbox_id and message_uuid, and every column,
        // those two included, is rewritten from the entity; for example, an entity with workbox id
        // 5 and uuid u replaces all values of the existing row where both match.
        return "UPDATE `message_procedure_info` SET `message_workbox_id` = ?,`message_uuid` = ?,`type` = ?,`subtype` = ?,`comment` = ?,`name` = ?,`step_caption` = ?,`step_number` = ?,`action_number` = ?,`task_uuid` = ?,`task_id` = ?,`procedure_name` = ?,`id` = ?,`action_time` = ?,`value_info` = ?,`step_mandatory` = ?,`knowledge_procedure_id` = ?,`is_forwarded` = ? WHERE `message_workbox_id` = ? AND `message_uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MessageProcedureInfoDbEntity entity) {
        // Indices 1 to 18 repeat the insert binding exactly, and indices 19 and 20 feed the WHERE
        // clause.
        statement.bindLong(1, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageUuid());
        }
        if (entity.getType() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getType());
        }
        if (entity.getSubtype() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getSubtype());
        }
        if (entity.getComment() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getComment());
        }
        if (entity.getName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getName());
        }
        if (entity.getStepCaption() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getStepCaption());
        }
        statement.bindLong(8, entity.getStepNumber());
        statement.bindLong(9, entity.getActionNumber());
        if (entity.getTaskUuid() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTaskUuid());
        }
        statement.bindLong(11, entity.getTaskId());
        if (entity.getProcedureName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getProcedureName());
        }
        statement.bindLong(13, entity.getId());
        statement.bindLong(14, entity.getActionTime());
        if (entity.getValueInfo() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getValueInfo());
        }
        final int _tmp = entity.getStepMandatory() ? 1 : 0;
        statement.bindLong(16, _tmp);
        statement.bindLong(17, entity.getKnowledgeProcedureId());
        final int _tmp_1 = entity.getForwarded() ? 1 : 0;
        statement.bindLong(18, _tmp_1);
        // The WHERE key comes from the same entity values as the SET part, so the match uses the
        // incoming workbox id and uuid; a null uuid binds NULL, and an SQL equality test against
        // NULL matches no row.
        statement.bindLong(19, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getMessageUuid());
        }
      }
    });
  }

  // Returns an empty list because every bound value is a string, a number or a boolean converted
  // inline, so no type converter class is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final MessageProcedureInfoDbEntity info) {
    // Rejects a call made from inside a suspending transaction before any work starts.
    __db.assertNotSuspendingTransaction();
    // The transaction covers both the insert attempt and any fallback update, so they take effect
    // together.
    __db.beginTransaction();
    try {
      __upsertionAdapterOfMessageProcedureInfoDbEntity.upsert(info);
      // Marked successful only after upsert returns; if upsert throws, this line is skipped and
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path, committing when the transaction was marked successful and rolling back
      // otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<MessageProcedureInfoDbEntity> infos) {
    // Same guard and transaction pattern as insert, applied once around the whole list.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Upserts each element in list order inside one transaction, so a failure on any element
      // also discards the rows written for earlier elements; an empty list writes nothing and
      // commits.
      __upsertionAdapterOfMessageProcedureInfoDbEntity.upsert(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
