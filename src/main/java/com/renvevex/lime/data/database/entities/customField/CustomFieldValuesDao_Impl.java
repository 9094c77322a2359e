/*
 * Stores custom field values through Room. insertAll upserts a batch keyed by the pair (id,
 * parent_id). deleteParentsCustomFieldValues builds a DELETE whose IN list has exactly as many
 * placeholders as ids given. Both methods block and run their statement in a transaction of its
 * own, so a failure leaves no partial write behind.
 */
package com.renvevex.lime.data.database.entities.customField;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomFieldValuesDao_Impl implements CustomFieldValuesDao {
  private final RoomDatabase __db;

  // Upsert tries the INSERT first and runs the UPDATE only on a conflict on (id, parent_id).
  private final EntityUpsertionAdapter<CustomFieldValueDbEntity> __upsertionAdapterOfCustomFieldValueDbEntity;

  public CustomFieldValuesDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfCustomFieldValueDbEntity = new EntityUpsertionAdapter<CustomFieldValueDbEntity>(new EntityInsertionAdapter<CustomFieldValueDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT INTO `custom_field_values` (`id`,`parent_id`,`type`,`parent_type`,`value`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CustomFieldValueDbEntity entity) {
        // Every column is bound with bindLong or bindString, so no field of the entity is written
        // as NULL. The five bindings must follow the order of the column list in the INSERT.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getParentId());
        statement.bindString(3, entity.getType());
        statement.bindString(4, entity.getParentType());
        statement.bindString(5, entity.getValue());
      }
    }, new EntityDeletionOrUpdateAdapter<CustomFieldValueDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE `custom_field_values` SET `id` = ?,`parent_id` = ?,`type` = ?,`parent_type` = ?,`value` = ? WHERE `id` = ? AND `parent_id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CustomFieldValueDbEntity entity) {
        // The SET part repeats the INSERT bindings. An update therefore writes back the same key
        // it matched and replaces only type, parent_type and value.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getParentId());
        statement.bindString(3, entity.getType());
        statement.bindString(4, entity.getParentType());
        statement.bindString(5, entity.getValue());
        // Parameters 6 and 7 feed the WHERE clause: the row's primary key.
        statement.bindLong(6, entity.getId());
        statement.bindLong(7, entity.getParentId());
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<CustomFieldValueDbEntity> values) {
    __db.assertNotSuspendingTransaction();
    // All rows are upserted in one transaction; if any of them fails, none of the batch is kept.
    __db.beginTransaction();
    try {
      __upsertionAdapterOfCustomFieldValueDbEntity.upsert(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteParentsCustomFieldValues(final List<Integer> parentIds) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built on each call because the number of placeholders depends on the list: three
    // ids give IN (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM custom_field_values WHERE parent_id IN (");
    // One placeholder per list element; an empty list gives IN (), which matches no rows.
    StringUtil.appendPlaceholders(_stringBuilder, parentIds.size());
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Placeholders are numbered from 1 in list order, and duplicate ids just repeat a placeholder.
    // A null id is bound as NULL; since parent_id IN (NULL) is never true in SQL, that entry
    // deletes nothing.
    for (Integer _item : parentIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The statement is compiled before the transaction begins and is executed only inside it. If
    // execution throws, endTransaction rolls back and the exception reaches the caller.
    __db.beginTransaction();
    try {
      // The number of deleted rows returned here is discarded, so callers cannot tell whether any
      // parent had values.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
