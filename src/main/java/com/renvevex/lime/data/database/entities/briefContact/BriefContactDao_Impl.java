/*
 * Writes BriefContactDbEntity rows into brief_contact through Room. insertAll hands the list to
 * one upsertion adapter, which the constructor builds from an INSERT statement and an UPDATE
 * statement. Both statements bind their first seven parameters through the shared bindContact
 * helper, so the column order in the two SQL strings must match that helper. The UPDATE also
 * writes the id column back with the same value it matches on.
 */
package com.renvevex.lime.data.database.entities.briefContact;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvevex.lime.data.database.Converters;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BriefContactDao_Impl implements BriefContactDao {
  private final RoomDatabase __db;

  // Upsert tries the INSERT first and runs the UPDATE only on a conflict on the contact id.
  private final EntityUpsertionAdapter<BriefContactDbEntity> __upsertionAdapterOfBriefContactDbEntity;

  // Turns avatarTime into the Long stored in avatar_time. Whenever that result is null, the column
  // gets SQL NULL.
  private final Converters __converters = new Converters();

  public BriefContactDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__upsertionAdapterOfBriefContactDbEntity = new EntityUpsertionAdapter<BriefContactDbEntity>(new EntityInsertionAdapter<BriefContactDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT INTO `brief_contact` (`id`,`name`,`username`,`favorite`,`avatar_is_default`,`avatar_url`,`avatar_time`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BriefContactDbEntity entity) {
        bindContact(statement, entity);
      }
    }, new EntityDeletionOrUpdateAdapter<BriefContactDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE `brief_contact` SET `id` = ?,`name` = ?,`username` = ?,`favorite` = ?,`avatar_is_default` = ?,`avatar_url` = ?,`avatar_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final BriefContactDbEntity entity) {
        bindContact(statement, entity);
        // Parameter 8 feeds the WHERE clause, so only this contact's row is updated.
        statement.bindLong(8, entity.getContactId());
      }
    });
  }

  /**
   * Binds the seven columns in table order; the three avatar columns store SQL NULL when unset.
   */
  private void bindContact(final SupportSQLiteStatement statement,
      final BriefContactDbEntity entity) {
    statement.bindLong(1, entity.getContactId());
    // name and username are always bound as strings, never as NULL, unlike the avatar columns, so
    // both must be set on every entity.
    statement.bindString(2, entity.getName());
    statement.bindString(3, entity.getUsername());
    // Booleans are stored as integers: favorite true becomes 1, false becomes 0.
    final int _tmp = entity.getFavorite() ? 1 : 0;
    statement.bindLong(4, _tmp);
    // avatarIsDefault is a nullable Boolean, so the column has three states: NULL, 1 for true and
    // 0 for false.
    final Integer _tmp_1 = entity.getAvatarIsDefault() == null ? null : (entity.getAvatarIsDefault() ? 1 : 0);
    if (_tmp_1 == null) {
      statement.bindNull(5);
    } else {
      statement.bindLong(5, _tmp_1);
    }
    if (entity.getAvatarUrl() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getAvatarUrl());
    }
    final Long _tmp_2 = __converters.dateToTimestamp(entity.getAvatarTime());
    if (_tmp_2 == null) {
      statement.bindNull(7);
    } else {
      statement.bindLong(7, _tmp_2);
    }
  }

  // Nothing has to be supplied from outside, because Converters is created right here in the DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<BriefContactDbEntity> contacts) {
    // This is a blocking call. It is refused when the current thread is inside a transaction that
    // a suspending Room call began.
    __db.assertNotSuspendingTransaction();
    // All rows are upserted in one transaction; if any of them fails, none of the batch is kept.
    __db.beginTransaction();
    try {
      __upsertionAdapterOfBriefContactDbEntity.upsert(contacts);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction always runs. If setTransactionSuccessful was not reached, it rolls the
      // whole batch back, and the exception from upsert still reaches the caller.
      __db.endTransaction();
    }
  }
}
