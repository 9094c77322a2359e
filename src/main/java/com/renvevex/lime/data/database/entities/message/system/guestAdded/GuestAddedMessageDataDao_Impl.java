/*
 * Writes guest-added message rows into guest_added_message_data, storing an action and an invite
 * type as text alongside the message key. The constructor joins an INSERT adapter and an UPDATE
 * adapter into one upsertion adapter. A new key is inserted, and a key that already exists
 * triggers the UPDATE, which matches on message_workbox_id and message_uuid. Each public method
 * runs the upsert inside its own transaction, so the change commits only when all of it succeeds.
 */
package com.renvevex.lime.data.database.entities.message.system.guestAdded;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GuestAddedMessageDataDao_Impl implements GuestAddedMessageDataDao {
  private final RoomDatabase __db;

  private final EntityUpsertionAdapter<GuestAddedMessageDataDbEntity> __upsertionAdapterOfGuestAddedMessageDataDbEntity;

  public GuestAddedMessageDataDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The INSERT binder and the UPDATE binder must stay in step: Room picks between them at run
    // time, so a mismatch would store different values depending on whether the row already
    // existed.
    this.__upsertionAdapterOfGuestAddedMessageDataDbEntity = new EntityUpsertionAdapter<GuestAddedMessageDataDbEntity>(new EntityInsertionAdapter<GuestAddedMessageDataDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT INTO `guest_added_message_data` (`message_workbox_id`,`message_uuid`,`action`,`invite_type`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GuestAddedMessageDataDbEntity entity) {
        statement.bindLong(1, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageUuid());
        }
        // Action and invite type are nullable strings; each null becomes SQL NULL, and an update
        // carrying null clears a previously stored value rather than keeping it.
        if (entity.getAction() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAction());
        }
        if (entity.getInviteType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getInviteType());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<GuestAddedMessageDataDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE `guest_added_message_data` SET `message_workbox_id` = ?,`message_uuid` = ?,`action` = ?,`invite_type` = ? WHERE `message_workbox_id` = ? AND `message_uuid` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final GuestAddedMessageDataDbEntity entity) {
        statement.bindLong(1, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getMessageUuid());
        }
        if (entity.getAction() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getAction());
        }
        if (entity.getInviteType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getInviteType());
        }
        // Parameters 5 and 6 feed the WHERE key; with workbox id 3 and uuid "m1", only the row
        // holding exactly that pair is updated.
        statement.bindLong(5, entity.getMessageWorkboxId());
        if (entity.getMessageUuid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getMessageUuid());
        }
      }
    });
  }

  @Override
  public void insert(final GuestAddedMessageDataDbEntity messageDataDbEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfGuestAddedMessageDataDbEntity.upsert(messageDataDbEntity);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even on an exception; if setTransactionSuccessful was not reached, it rolls the
      // upsert back.
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(
      final List<GuestAddedMessageDataDbEntity> textMessageDataDbEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list shares one transaction, so one failing entity undoes all earlier ones from the
      // same call.
      __upsertionAdapterOfGuestAddedMessageDataDbEntity.upsert(textMessageDataDbEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because all four columns bind as a long or a string.
    return Collections.emptyList();
  }
}
