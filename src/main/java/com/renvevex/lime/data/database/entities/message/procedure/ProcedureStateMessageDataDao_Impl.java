/*
 * Writes ProcedureStateMessageDataDbEntity objects into the procedure_state_message_data table as
 * an insert-or-update. One EntityUpsertionAdapter, built in the constructor, pairs a ten-column
 * INSERT with an UPDATE that finds the row by message_workbox_id and message_uuid. Both public
 * methods send their input through that adapter inside a transaction of their own, so partial
 * writes are rolled back.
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
 * Keeps only the database handle and the upsert adapter, both set once in the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProcedureStateMessageDataDao_Impl implements ProcedureStateMessageDataDao {
  private final RoomDatabase __db;

  // Used by insert and insertAll; each entity is first inserted, and a unique-constraint conflict
  // switches that entity to the UPDATE.
  private final EntityUpsertionAdapter<ProcedureStateMessageDataDbEntity> __upsertionAdapterOfProcedureStateMessageDataDbEntity;

  public ProcedureStateMessageDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfProcedureStateMessageDataDbEntity = new EntityUpsertionAdapter<ProcedureStateMessageDataDbEntity>(new EntityInsertionAdapter<ProcedureStateMessageDataDbEntity>(__db) {
      @Override
      public String createQuery() {
        // Ten placeholders filled by position in bind, so the column list and the bind indices
        // must change together.
        return "INSERT INTO `procedure_state_message_data` (`message_workbox_id`,`message_uuid`,`procedure_name`,`procedure_state`,`comment`,`procedure_id`,`procedure_uuid`,`knowledge_procedure_id`,`assignee_id`,`assignee_name`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ProcedureStateMessageDataDbEntity entity) {
        // Absent strings are bound as NULL; procedure_id, knowledge_procedure_id and assignee_id
        // are bound as plain numbers with no null case.
        statement.bindLong(1, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageUuid());
        }
        if (entity.getProcedureName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getProcedureName());
        }
        if (entity.getProcedureState() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProcedureState());
        }
        if (entity.getComment() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getComment());
        }
        statement.bindLong(6, entity.getProcedureId());
        if (entity.getProcedureUuid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getProcedureUuid());
        }
        statement.bindLong(8, entity.getKnowledgeProcedureId());
        statement.bindLong(9, entity.getAssigneeId());
        if (entity.getAssigneeName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAssigneeName());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<ProcedureStateMessageDataDbEntity>(__db) {
      @Override
      public String createQuery() {
        // A conflicting row is matched on message_workbox_id and message_uuid, and all ten columns
        // are overwritten with the entity's values, so a field left null in the entity clears the
        // stored value.
        return "UPDATE `procedure_state_message_data` SET `message_workbox_id` = ?,`message_uuid` = ?,`procedure_name` = ?,`procedure_state` = ?,`comment` = ?,`procedure_id` = ?,`procedure_uuid` = ?,`knowledge_procedure_id` = ?,`assignee_id` = ?,`assignee_name` = ? WHERE `message_workbox_id` = ? AND `message_uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ProcedureStateMessageDataDbEntity entity) {
        // Indices 1 to 10 mirror the insert binding, and indices 11 and 12 supply the WHERE key.
        statement.bindLong(1, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageUuid());
        }
        if (entity.getProcedureName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getProcedureName());
        }
        if (entity.getProcedureState() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getProcedureState());
        }
        if (entity.getComment() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getComment());
        }
        statement.bindLong(6, entity.getProcedureId());
        if (entity.getProcedureUuid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getProcedureUuid());
        }
        statement.bindLong(8, entity.getKnowledgeProcedureId());
        statement.bindLong(9, entity.getAssigneeId());
        if (entity.getAssigneeName() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAssigneeName());
        }
        // The key is taken from the entity itself, so the row updated is the one sharing its
        // workbox id and uuid; a null uuid binds NULL and matches no row.
        statement.bindLong(11, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getMessageUuid());
        }
      }
    });
  }

  // Empty because each field binds as a string or a number directly, so no type converter is
  // involved.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final ProcedureStateMessageDataDbEntity entity) {
    // Refuses to run inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfProcedureStateMessageDataDbEntity.upsert(entity);
      // Reached only when upsert did not throw; otherwise endTransaction in the finally block
      // rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<ProcedureStateMessageDataDbEntity> entities) {
    // Applies the guard and single transaction of insert to the entire list.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Elements are upserted one by one in list order; if any one fails, the earlier elements'
      // writes are rolled back too, and an empty list commits without writing.
      __upsertionAdapterOfProcedureStateMessageDataDbEntity.upsert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
