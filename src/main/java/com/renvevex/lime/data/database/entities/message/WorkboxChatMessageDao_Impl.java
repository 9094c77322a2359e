/*
 * Implements the workbox chat message data-access interface on top of a Room database.
 * Single-purpose updates and soft deletes go through reusable prepared statements, and batch
 * upserts and full-row updates write whole message entities. Reads return each message together
 * with its sender contact and six kinds of per-message detail rows. Each read runs its main SELECT
 * on workbox_messages, collects sender ids and message uuids from the cursor, and loads every
 * related table with one IN query per table through the private fetch helpers. It then walks the
 * cursor a second time to assemble WorkboxChatMessageQueryEntity objects. Every write and every
 * multi-query read runs inside a database transaction, and two reads return Kotlin Flows that
 * rerun their query whenever an observed table changes.
 */
package com.renvevex.lime.data.database.entities.message;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvevex.lime.data.database.Converters;
import com.renvevex.lime.data.database.entities.briefContact.BriefContactDbEntity;
import com.renvevex.lime.data.database.entities.message.media.MediaChatMessageDataDbEntity;
import com.renvevex.lime.data.database.entities.message.procedure.MessageProcedureInfoDbEntity;
import com.renvevex.lime.data.database.entities.message.procedure.ProcedureStateMessageDataDbEntity;
import com.renvevex.lime.data.database.entities.message.qr.QRMessageDataDbEntity;
import com.renvevex.lime.data.database.entities.message.system.SystemChatMessageDataDbEntity;
import com.renvevex.lime.data.database.entities.message.system.guestAdded.GuestAddedMessageDataDbEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;

import kotlinx.coroutines.flow.Flow;

/**
 * Holds one instance of each prepared statement and adapter, all bound to the single database
 * passed to the constructor, so every DAO object carries its own set and reuses it on each call.
 * The annotation only silences unchecked and deprecation warnings raised by the Room helper calls
 * below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WorkboxChatMessageDao_Impl implements WorkboxChatMessageDao {
  // Database that every statement, query and transaction here runs against; it is assigned once in
  // the constructor and never replaced, so all adapters and statements share its connection pool
  // and transaction state.
  private final RoomDatabase __db;

  // Full-row UPDATE used only by updateAll; it rewrites all sixteen columns and locates the row by
  // the workbox_id and uuid pair, not by the numeric id.
  private final EntityDeletionOrUpdateAdapter<WorkboxChatMessageDbEntity> __updateAdapterOfWorkboxChatMessageDbEntity;

  // Reusable prepared statement for updateMessageId. Each shared statement below is acquired,
  // bound, executed and released by exactly one method, and the release sits in a finally block so
  // that a failed update still frees the compiled statement for the next caller.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageId;

  // Shared statement used only by updateMessageStatus to change the status column of one message
  // by id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageStatus;

  // Shared statement used only by updateMessageSentTime; it takes the converter's Long form of a
  // Date, or NULL.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageSentTime;

  // Shared statement used only by markMessageDeleted to set or clear the soft-delete flag.
  private final SharedSQLiteStatement __preparedStmtOfMarkMessageDeleted;

  // Shared statement used only by editMessage; besides the new content and status it also sets the
  // edited flag and clears the synced flag.
  private final SharedSQLiteStatement __preparedStmtOfEditMessage;

  // Shared statement used only by updateMessageDeliveryStatus, which writes both delivery columns
  // of one message together.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessageDeliveryStatus;

  // Shared statement for the ranged bulk update of received_status, driven by
  // updateMessagesReceivedStatus.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessagesReceivedStatus;

  // Shared statement for the ranged bulk update of read_status, driven by
  // updateMessagesReadStatus.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMessagesReadStatus;

  // Insert-or-update pair used by insertAll: Room's upsertion adapter runs the INSERT first and,
  // when it fails on a uniqueness conflict, runs the paired UPDATE matched by workbox_id and uuid.
  private final EntityUpsertionAdapter<WorkboxChatMessageDbEntity> __upsertionAdapterOfWorkboxChatMessageDbEntity;

  // Date converter shared by all binds and reads. Whenever dateToTimestamp yields null the column
  // is bound as SQL NULL, and on read a NULL column is passed to fromTimestamp as a null Long. It
  // is created here directly, which is why getRequiredConverters can report an empty list.
  private final Converters __converters = new Converters();

  // Builds every adapter and shared statement up front. Each anonymous subclass only supplies SQL
  // text through createQuery and, for the entity adapters, a bind routine. The Room base classes
  // compile and cache the statements, so nothing here touches the database yet.
  public WorkboxChatMessageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__updateAdapterOfWorkboxChatMessageDbEntity = new EntityDeletionOrUpdateAdapter<WorkboxChatMessageDbEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // UPDATE OR ABORT makes a constraint violation fail the statement with an exception. In
        // updateAll that exception skips setTransactionSuccessful, so the whole batch rolls back.
        // Placeholders 1 to 16 carry the new column values and 17 and 18 the row key. The key
        // values come from the same entity as the SET values, so this path can never move a
        // message to another workbox or change its uuid.
        return "UPDATE OR ABORT `workbox_messages` SET `id` = ?,`content` = ?,`workbox_id` = ?,`sender_id` = ?,`sender_name` = ?,`type` = ?,`status` = ?,`sent_time` = ?,`edited_time` = ?,`is_deleted` = ?,`is_edited` = ?,`version` = ?,`uuid` = ?,`is_synced` = ?,`received_status` = ?,`read_status` = ? WHERE `workbox_id` = ? AND `uuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WorkboxChatMessageDbEntity entity) {
        // The binding order must follow the column order in the SQL exactly. The int id is bound
        // as a long and is written like any other column, so this update can renumber a message
        // whose workbox_id and uuid stay the same.
        statement.bindLong(1, entity.getMessageId());
        // Nullable text columns bind SQL NULL instead of a string; the same null check guards
        // every String field below, including sender_name, type, status, uuid and the two delivery
        // statuses.
        if (entity.getContent() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getContent());
        }
        // workbox_id and sender_id are primitive ints on the entity, so they are bound without a
        // null check.
        statement.bindLong(3, entity.getWorkboxId());
        statement.bindLong(4, entity.getSenderId());
        if (entity.getSenderName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSenderName());
        }
        if (entity.getType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getType());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getStatus());
        }
        // Dates go through the converter before binding. If the converter gives 1700000000000 for
        // the sent time, placeholder 8 receives that long; if it gives null, the column is stored
        // as NULL.
        final Long _tmp = __converters.dateToTimestamp(entity.getSentTime());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        final Long _tmp_1 = __converters.dateToTimestamp(entity.getEditedTime());
        if (_tmp_1 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_1);
        }
        // Booleans are stored as integers, true as 1 and false as 0; the readers later treat any
        // non-zero value as true, so other writers only need to keep 0 meaning false.
        final int _tmp_2 = entity.getDeleted() ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        final int _tmp_3 = entity.getEdited() ? 1 : 0;
        statement.bindLong(11, _tmp_3);
        // version is copied as given; nothing in this DAO increments or compares it.
        statement.bindLong(12, entity.getVersion());
        if (entity.getUuid() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getUuid());
        }
        // is_synced is written from the entity, so a full update can mark a message synced or
        // unsynced in the same statement that changes its content.
        final int _tmp_4 = entity.getSynced() ? 1 : 0;
        statement.bindLong(14, _tmp_4);
        if (entity.getReceivedStatus() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getReceivedStatus());
        }
        if (entity.getReadStatus() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getReadStatus());
        }
        // Placeholder 17 repeats the entity's workbox_id that was also bound at position 3, and 18
        // repeats the uuid from position 13, forming the WHERE key.
        statement.bindLong(17, entity.getWorkboxId());
        // A null uuid binds NULL, and uuid = NULL is never true in SQL, so an entity without a
        // uuid matches no row and its update silently changes nothing.
        if (entity.getUuid() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getUuid());
        }
      }
    };
    // Statement text for updateMessageId; the first placeholder is the new id and the second the
    // old one.
    this.__preparedStmtOfUpdateMessageId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on id alone with no workbox filter, so every row holding the old id is
        // renumbered.
        final String _query = "UPDATE workbox_messages SET id=? WHERE id = ?";
        return _query;
      }
    };
    // Statement text for updateMessageStatus.
    this.__preparedStmtOfUpdateMessageStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes only the status column; other columns, including is_synced, keep their values.
        final String _query = "UPDATE workbox_messages SET status=? WHERE id = ?";
        return _query;
      }
    };
    // Statement text for updateMessageSentTime.
    this.__preparedStmtOfUpdateMessageSentTime = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Replaces sent_time, which is the sort key of getWorkboxMessages and of both sent-time
        // lookups, so calling this can reorder a workbox's message list.
        final String _query = "UPDATE workbox_messages SET sent_time=? WHERE id = ?";
        return _query;
      }
    };
    // Statement text for markMessageDeleted.
    this.__preparedStmtOfMarkMessageDeleted = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Soft delete: the row stays in the table and is_deleted becomes 1, or returns to 0.
        // getWorkboxMessages hides rows with is_deleted = 1, while getLastSentSyncedMessage and
        // getOldestSentSyncedMessage still consider them.
        final String _query = "UPDATE workbox_messages SET is_deleted=? WHERE id = ?";
        return _query;
      }
    };
    // Statement text for editMessage.
    this.__preparedStmtOfEditMessage = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Marks the row edited and unsynced in one statement while replacing content and status.
        // Setting is_synced to 0 takes the row out of every is_synced = 1 lookup until a later
        // write sets it back. edited_time is left as it was.
        final String _query = "\n"
                + "        UPDATE workbox_messages SET \n"
                + "         is_edited = 1,\n"
                + "         content = ?, \n"
                + "         status = ?,\n"
                + "         is_synced = 0\n"
                + "        WHERE id = ?\n"
                + "    ";
        return _query;
      }
    };
    // Statement text for updateMessageDeliveryStatus.
    this.__preparedStmtOfUpdateMessageDeliveryStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Writes both delivery columns at once, so passing null for either stores NULL rather than
        // keeping the previous value.
        final String _query = "\n"
                + "        UPDATE workbox_messages SET \n"
                + "         received_status = ?, \n"
                + "         read_status = ?\n"
                + "        WHERE id = ?\n"
                + "    ";
        return _query;
      }
    };
    // Statement text for the ranged received-status update.
    this.__preparedStmtOfUpdateMessagesReceivedStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Bulk update over a half-open id range: rows in the given workbox from the given sender
        // whose id is greater than the third parameter and at most the fourth. For example, bounds
        // 10 and 15 touch ids 11 through 15. A lower bound equal to or above the upper bound
        // touches nothing.
        final String _query = "\n"
                + "        UPDATE workbox_messages SET\n"
                + "         received_status = ?\n"
                + "        WHERE workbox_id = ?\n"
                + "            AND id > ?\n"
                + "            AND id <= ?\n"
                + "            AND sender_id = ?\n"
                + "    ";
        return _query;
      }
    };
    // Statement text for the ranged read-status update.
    this.__preparedStmtOfUpdateMessagesReadStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Uses the same id-range and sender rule as the received-status statement but writes only
        // read_status, so the two bulk updates never overwrite each other's column.
        final String _query = "\n"
                + "        UPDATE workbox_messages SET\n"
                + "         read_status = ?\n"
                + "        WHERE workbox_id = ?\n"
                + "            AND id > ?\n"
                + "            AND id <= ?\n"
                + "            AND sender_id = ?\n"
                + "    ";
        return _query;
      }
    };
    // The insertion half lists all sixteen columns including id, so the entity's id value is
    // always supplied explicitly rather than left out of the INSERT.
    this.__upsertionAdapterOfWorkboxChatMessageDbEntity = new EntityUpsertionAdapter<WorkboxChatMessageDbEntity>(new EntityInsertionAdapter<WorkboxChatMessageDbEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Plain INSERT with no conflict clause, so a row that clashes with a unique key raises an
        // exception; the upsertion adapter catches that case and runs the paired UPDATE instead.
        return "INSERT INTO `workbox_messages` (`id`,`content`,`workbox_id`,`sender_id`,`sender_name`,`type`,`status`,`sent_time`,`edited_time`,`is_deleted`,`is_edited`,`version`,`uuid`,`is_synced`,`received_status`,`read_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WorkboxChatMessageDbEntity entity) {
        // These are the same sixteen bindings in the same order as the update adapter, without the
        // two WHERE keys. Adding or renaming a column means changing all three bind routines and
        // both SQL strings together.
        statement.bindLong(1, entity.getMessageId());
        if (entity.getContent() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getContent());
        }
        statement.bindLong(3, entity.getWorkboxId());
        statement.bindLong(4, entity.getSenderId());
        if (entity.getSenderName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSenderName());
        }
        if (entity.getType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getType());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getStatus());
        }
        final Long _tmp = __converters.dateToTimestamp(entity.getSentTime());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        final Long _tmp_1 = __converters.dateToTimestamp(entity.getEditedTime());
        if (_tmp_1 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_1);
        }
        final int _tmp_2 = entity.getDeleted() ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        final int _tmp_3 = entity.getEdited() ? 1 : 0;
        statement.bindLong(11, _tmp_3);
        statement.bindLong(12, entity.getVersion());
        if (entity.getUuid() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getUuid());
        }
        final int _tmp_4 = entity.getSynced() ? 1 : 0;
        statement.bindLong(14, _tmp_4);
        if (entity.getReceivedStatus() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getReceivedStatus());
        }
        if (entity.getReadStatus() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getReadStatus());
        }
      }
    }, new EntityDeletionOrUpdateAdapter<WorkboxChatMessageDbEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Plain UPDATE uses SQLite's default conflict action, which is ABORT, so a constraint
        // failure here propagates the same way as in the updateAll statement.
        return "UPDATE `workbox_messages` SET `id` = ?,`content` = ?,`workbox_id` = ?,`sender_id` = ?,`sender_name` = ?,`type` = ?,`status` = ?,`sent_time` = ?,`edited_time` = ?,`is_deleted` = ?,`is_edited` = ?,`version` = ?,`uuid` = ?,`is_synced` = ?,`received_status` = ?,`read_status` = ? WHERE `workbox_id` = ? AND `uuid` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final WorkboxChatMessageDbEntity entity) {
        // The bindings mirror the update adapter built first in this constructor, position for
        // position.
        statement.bindLong(1, entity.getMessageId());
        if (entity.getContent() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getContent());
        }
        statement.bindLong(3, entity.getWorkboxId());
        statement.bindLong(4, entity.getSenderId());
        if (entity.getSenderName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getSenderName());
        }
        if (entity.getType() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getType());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getStatus());
        }
        final Long _tmp = __converters.dateToTimestamp(entity.getSentTime());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        final Long _tmp_1 = __converters.dateToTimestamp(entity.getEditedTime());
        if (_tmp_1 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_1);
        }
        final int _tmp_2 = entity.getDeleted() ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        final int _tmp_3 = entity.getEdited() ? 1 : 0;
        statement.bindLong(11, _tmp_3);
        statement.bindLong(12, entity.getVersion());
        if (entity.getUuid() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getUuid());
        }
        final int _tmp_4 = entity.getSynced() ? 1 : 0;
        statement.bindLong(14, _tmp_4);
        if (entity.getReceivedStatus() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getReceivedStatus());
        }
        if (entity.getReadStatus() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getReadStatus());
        }
        // Here too the key values are the incoming entity's own workbox_id and uuid, so the
        // fallback update refreshes the conflicting row in place; id and every other column are
        // overwritten from the entity.
        statement.bindLong(17, entity.getWorkboxId());
        if (entity.getUuid() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getUuid());
        }
      }
    });
  }

  // Replaces content and status of one message by id and marks it edited and unsynced, in its own
  // transaction. The assert makes Room throw if this blocking call is made from within a
  // suspending transaction context.
  @Override
  public void editMessage(final int messageId, final String content, final String newStatus) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. It must be paired with the release in the
    // outer finally, otherwise later calls cannot reuse the statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfEditMessage.acquire();
    // Parameters bind in SQL order, not argument order: content is 1, the new status 2 and
    // messageId 3.
    int _argIndex = 1;
    if (content == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, content);
    }
    _argIndex = 2;
    if (newStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newStatus);
    }
    _argIndex = 3;
    _stmt.bindLong(_argIndex, messageId);
    // The nested finally blocks guarantee both cleanups. endTransaction commits only if
    // setTransactionSuccessful was reached, so an exception from the update rolls back, and the
    // outer block frees the shared statement however the inner block ended.
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is discarded, so editing an id that does not exist changes
        // nothing and reports nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfEditMessage.release(_stmt);
    }
  }

  // Returns the synced message in the workbox that is flagged edited or deleted and has the
  // greatest edited_time, together with its contact and detail rows; it returns null when no row
  // qualifies.
  @Override
  public WorkboxChatMessageQueryEntity getLastEditedOrDeletedSyncedMessage(final int workboxId) {
    // SQLite sorts NULL below every value, so under DESC a qualifying row with NULL edited_time is
    // chosen only when no qualifying row has an edit time.
    final String _sql = "\n"
            + "        SELECT * FROM workbox_messages \n"
            + "        WHERE workbox_id = ?\n"
            + "            AND is_synced = 1\n"
            + "            AND (is_edited = 1 OR is_deleted = 1)\n"
            + "        ORDER BY edited_time DESC\n"
            + "        LIMIT 1\n"
            + "    ";
    // Takes a pooled query object sized for one argument. The pool expects it back, which the
    // inner finally does after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workboxId);
    // The read runs in a transaction because it issues the main SELECT plus up to seven relation
    // queries, and the transaction keeps them on one connection and one view of the data.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Passing true lets DBUtil copy the cursor into memory when needed, since it is walked
      // twice; the null cancellation signal means the query cannot be cancelled.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // Column positions are resolved by name once. getColumnIndexOrThrow fails loudly if SELECT
        // * stops returning one of the entity's sixteen columns, instead of reading the wrong
        // position.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
        final int _cursorIndexOfWorkboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "workbox_id");
        final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
        final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_time");
        final int _cursorIndexOfEditedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "edited_time");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
        final int _cursorIndexOfEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "is_edited");
        final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
        final int _cursorIndexOfReceivedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "received_status");
        final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "read_status");
        // There is one placeholder map per relation: the sender contact is keyed by sender_id as a
        // long, and the six detail tables are all keyed by the message uuid. Every value starts as
        // null and is filled by the matching fetch helper.
        final LongSparseArray<BriefContactDbEntity> _collectionBriefContact = new LongSparseArray<BriefContactDbEntity>();
        final ArrayMap<String, MediaChatMessageDataDbEntity> _collectionMedia = new ArrayMap<String, MediaChatMessageDataDbEntity>();
        final ArrayMap<String, SystemChatMessageDataDbEntity> _collectionSystem = new ArrayMap<String, SystemChatMessageDataDbEntity>();
        final ArrayMap<String, ProcedureStateMessageDataDbEntity> _collectionProcedureState = new ArrayMap<String, ProcedureStateMessageDataDbEntity>();
        final ArrayMap<String, MessageProcedureInfoDbEntity> _collectionProcedureInfo = new ArrayMap<String, MessageProcedureInfoDbEntity>();
        final ArrayMap<String, QRMessageDataDbEntity> _collectionQr = new ArrayMap<String, QRMessageDataDbEntity>();
        final ArrayMap<String, GuestAddedMessageDataDbEntity> _collectionGuestAdded = new ArrayMap<String, GuestAddedMessageDataDbEntity>();
        // The first pass only collects keys. Putting a key that is already present keeps a single
        // entry, so a sender shared by many messages is looked up once.
        while (_cursor.moveToNext()) {
          // sender_id is read as a long for the key here but as an int when the entity is built,
          // and the contact lookup below uses the long form again, so both passes agree on the
          // key.
          final long _tmpKey = _cursor.getLong(_cursorIndexOfSenderId);
          _collectionBriefContact.put(_tmpKey, null);
          // A NULL uuid adds no key to any detail map, so none of the six detail relations can be
          // found for that message and each stays null on its result.
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_1 != null) {
              _collectionMedia.put(_tmpKey_1, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_2 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_2 != null) {
              _collectionSystem.put(_tmpKey_2, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_3 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_3 != null) {
              _collectionProcedureState.put(_tmpKey_3, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_4 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_4 != null) {
              _collectionProcedureInfo.put(_tmpKey_4, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_5 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_5 != null) {
              _collectionQr.put(_tmpKey_5, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_6 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_6 != null) {
              _collectionGuestAdded.put(_tmpKey_6, null);
            }
          }
        }
        // Rewinds to before the first row so that the second pass, which begins with moveToFirst,
        // can read the rows again after the relation queries have run on their own cursors.
        _cursor.moveToPosition(-1);
        // Each helper replaces null placeholders in its map with loaded rows, and keys with no
        // matching row keep null. The seven calls can run in any order because each writes only
        // its own map.
        __fetchRelationshipbriefContactAscomRenvevexLimeDataDatabaseEntitiesBriefContactBriefContactDbEntity(_collectionBriefContact);
        __fetchRelationshipmediaChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageMediaMediaChatMessageDataDbEntity(_collectionMedia);
        __fetchRelationshipsystemChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemSystemChatMessageDataDbEntity(_collectionSystem);
        __fetchRelationshipprocedureStateMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureProcedureStateMessageDataDbEntity(_collectionProcedureState);
        __fetchRelationshipmessageProcedureInfoAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureMessageProcedureInfoDbEntity(_collectionProcedureInfo);
        __fetchRelationshipqrMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageQrQRMessageDataDbEntity(_collectionQr);
        __fetchRelationshipguestAddedMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemGuestAddedGuestAddedMessageDataDbEntity(_collectionGuestAdded);
        final WorkboxChatMessageQueryEntity _result;
        // Only the first row becomes the result; with LIMIT 1 there is at most one. An empty
        // cursor returns null, and the contact and detail maps are then empty as well.
        if (_cursor.moveToFirst()) {
          final WorkboxChatMessageDbEntity _tmpMessage;
          final int _tmpMessageId;
          // Integer and boolean columns are read directly, while text and time columns go through
          // isNull first so that NULL becomes a Java null instead of a string or a number.
          _tmpMessageId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpContent;
          if (_cursor.isNull(_cursorIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
          }
          final int _tmpWorkboxId;
          _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
          final int _tmpSenderId;
          _tmpSenderId = _cursor.getInt(_cursorIndexOfSenderId);
          final String _tmpSenderName;
          if (_cursor.isNull(_cursorIndexOfSenderName)) {
            _tmpSenderName = null;
          } else {
            _tmpSenderName = _cursor.getString(_cursorIndexOfSenderName);
          }
          final String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final String _tmpStatus;
          if (_cursor.isNull(_cursorIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          }
          final Long _tmpSentTime;
          if (_cursor.isNull(_cursorIndexOfSentTime)) {
            _tmpSentTime = null;
          } else {
            _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
          }
          // The converter turns the stored Long, or null for a NULL column, back into the Date
          // stored on the entity; the edited time below takes the same path.
          final Date _tmpSentTime_1 = __converters.fromTimestamp(_tmpSentTime);
          final Long _tmpEditedTime;
          if (_cursor.isNull(_cursorIndexOfEditedTime)) {
            _tmpEditedTime = null;
          } else {
            _tmpEditedTime = _cursor.getLong(_cursorIndexOfEditedTime);
          }
          final Date _tmpEditedTime_1 = __converters.fromTimestamp(_tmpEditedTime);
          final boolean _tmpIsDeleted;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfDeleted);
          // Any non-zero stored value reads as true, matching the 1 and 0 written by the bind
          // routines.
          _tmpIsDeleted = _tmp != 0;
          final boolean _tmpIsEdited;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfEdited);
          _tmpIsEdited = _tmp_1 != 0;
          final int _tmpVersion;
          _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
          final String _tmpUuid;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          }
          final boolean _tmpIsSynced;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
          _tmpIsSynced = _tmp_2 != 0;
          final String _tmpReceivedStatus;
          if (_cursor.isNull(_cursorIndexOfReceivedStatus)) {
            _tmpReceivedStatus = null;
          } else {
            _tmpReceivedStatus = _cursor.getString(_cursorIndexOfReceivedStatus);
          }
          final String _tmpReadStatus;
          if (_cursor.isNull(_cursorIndexOfReadStatus)) {
            _tmpReadStatus = null;
          } else {
            _tmpReadStatus = _cursor.getString(_cursorIndexOfReadStatus);
          }
          // The argument order must match the entity constructor; it follows the same sixteen
          // columns, in the same order as the SQL and the bind routines.
          _tmpMessage = new WorkboxChatMessageDbEntity(_tmpMessageId,_tmpContent,_tmpWorkboxId,_tmpSenderId,_tmpSenderName,_tmpType,_tmpStatus,_tmpSentTime_1,_tmpEditedTime_1,_tmpIsDeleted,_tmpIsEdited,_tmpVersion,_tmpUuid,_tmpIsSynced,_tmpReceivedStatus,_tmpReadStatus);
          final BriefContactDbEntity _tmpBriefContact;
          // The contact is looked up by this row's sender_id; if brief_contact had no row with
          // that id, the map still holds null and the result carries a null contact.
          _tmpBriefContact = _collectionBriefContact.get(_cursor.getLong(_cursorIndexOfSenderId));
          final MediaChatMessageDataDbEntity _tmpMediaData;
          final String _tmpKey_1;
          // Each detail lookup rereads uuid and only consults its map when the uuid is non-null,
          // giving null for that detail otherwise.
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_1 != null) {
            _tmpMediaData = _collectionMedia.get(_tmpKey_1);
          } else {
            _tmpMediaData = null;
          }
          final SystemChatMessageDataDbEntity _tmpSystemData;
          final String _tmpKey_2;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_2 != null) {
            _tmpSystemData = _collectionSystem.get(_tmpKey_2);
          } else {
            _tmpSystemData = null;
          }
          final ProcedureStateMessageDataDbEntity _tmpProcedureStateData;
          final String _tmpKey_3;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_3 != null) {
            _tmpProcedureStateData = _collectionProcedureState.get(_tmpKey_3);
          } else {
            _tmpProcedureStateData = null;
          }
          final MessageProcedureInfoDbEntity _tmpProcedureInfo;
          final String _tmpKey_4;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_4 = null;
          } else {
            _tmpKey_4 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_4 != null) {
            _tmpProcedureInfo = _collectionProcedureInfo.get(_tmpKey_4);
          } else {
            _tmpProcedureInfo = null;
          }
          final QRMessageDataDbEntity _tmpQrData;
          final String _tmpKey_5;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_5 = null;
          } else {
            _tmpKey_5 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_5 != null) {
            _tmpQrData = _collectionQr.get(_tmpKey_5);
          } else {
            _tmpQrData = null;
          }
          final GuestAddedMessageDataDbEntity _tmpGuestAddedData;
          final String _tmpKey_6;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_6 = null;
          } else {
            _tmpKey_6 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_6 != null) {
            _tmpGuestAddedData = _collectionGuestAdded.get(_tmpKey_6);
          } else {
            _tmpGuestAddedData = null;
          }
          // Wraps the message with its contact and the six detail objects, any of which may be
          // null; nothing here checks that the detail kinds present agree with the message's type
          // column.
          _result = new WorkboxChatMessageQueryEntity(_tmpMessage,_tmpBriefContact,_tmpMediaData,_tmpSystemData,_tmpProcedureStateData,_tmpProcedureInfo,_tmpQrData,_tmpGuestAddedData);
        } else {
          _result = null;
        }
        // Marking success before returning commits the read transaction. The finally blocks then
        // close the cursor, release the pooled query and end the transaction, in that order, on
        // both the normal and the exceptional path.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Uses the same two-pass loading as getLastEditedOrDeletedSyncedMessage but picks the synced
  // message with the latest sent_time in the workbox, whether or not it is deleted or edited; it
  // returns null when the workbox has no synced message.
  @Override
  public WorkboxChatMessageQueryEntity getLastSentSyncedMessage(final int workboxId) {
    // A NULL sent_time sorts last under DESC, and when several rows share the top sent_time,
    // SQLite's row order decides which one is returned.
    final String _sql = "\n"
            + "        SELECT * FROM workbox_messages \n"
            + "        WHERE workbox_id = ? \n"
            + "            AND is_synced = 1\n"
            + "        ORDER BY sent_time DESC\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workboxId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The relation loading below needs the cursor twice, so the copy flag matters as much here
      // as in the other single-message reads.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
        final int _cursorIndexOfWorkboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "workbox_id");
        final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
        final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_time");
        final int _cursorIndexOfEditedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "edited_time");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
        final int _cursorIndexOfEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "is_edited");
        final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
        final int _cursorIndexOfReceivedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "received_status");
        final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "read_status");
        final LongSparseArray<BriefContactDbEntity> _collectionBriefContact = new LongSparseArray<BriefContactDbEntity>();
        final ArrayMap<String, MediaChatMessageDataDbEntity> _collectionMedia = new ArrayMap<String, MediaChatMessageDataDbEntity>();
        final ArrayMap<String, SystemChatMessageDataDbEntity> _collectionSystem = new ArrayMap<String, SystemChatMessageDataDbEntity>();
        final ArrayMap<String, ProcedureStateMessageDataDbEntity> _collectionProcedureState = new ArrayMap<String, ProcedureStateMessageDataDbEntity>();
        final ArrayMap<String, MessageProcedureInfoDbEntity> _collectionProcedureInfo = new ArrayMap<String, MessageProcedureInfoDbEntity>();
        final ArrayMap<String, QRMessageDataDbEntity> _collectionQr = new ArrayMap<String, QRMessageDataDbEntity>();
        final ArrayMap<String, GuestAddedMessageDataDbEntity> _collectionGuestAdded = new ArrayMap<String, GuestAddedMessageDataDbEntity>();
        // Because of LIMIT 1, each key map in this method ends up with zero or one entry, so every
        // relation helper sends at most one bound parameter.
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfSenderId);
          _collectionBriefContact.put(_tmpKey, null);
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_1 != null) {
              _collectionMedia.put(_tmpKey_1, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_2 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_2 != null) {
              _collectionSystem.put(_tmpKey_2, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_3 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_3 != null) {
              _collectionProcedureState.put(_tmpKey_3, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_4 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_4 != null) {
              _collectionProcedureInfo.put(_tmpKey_4, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_5 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_5 != null) {
              _collectionQr.put(_tmpKey_5, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_6 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_6 != null) {
              _collectionGuestAdded.put(_tmpKey_6, null);
            }
          }
        }
        // After this rewind, moveToFirst below lands on the same single row whose keys were just
        // collected.
        _cursor.moveToPosition(-1);
        __fetchRelationshipbriefContactAscomRenvevexLimeDataDatabaseEntitiesBriefContactBriefContactDbEntity(_collectionBriefContact);
        __fetchRelationshipmediaChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageMediaMediaChatMessageDataDbEntity(_collectionMedia);
        __fetchRelationshipsystemChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemSystemChatMessageDataDbEntity(_collectionSystem);
        __fetchRelationshipprocedureStateMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureProcedureStateMessageDataDbEntity(_collectionProcedureState);
        __fetchRelationshipmessageProcedureInfoAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureMessageProcedureInfoDbEntity(_collectionProcedureInfo);
        __fetchRelationshipqrMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageQrQRMessageDataDbEntity(_collectionQr);
        __fetchRelationshipguestAddedMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemGuestAddedGuestAddedMessageDataDbEntity(_collectionGuestAdded);
        final WorkboxChatMessageQueryEntity _result;
        // An empty workbox, or one with no synced messages, skips straight to the null result
        // while the transaction is still committed.
        if (_cursor.moveToFirst()) {
          final WorkboxChatMessageDbEntity _tmpMessage;
          final int _tmpMessageId;
          _tmpMessageId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpContent;
          if (_cursor.isNull(_cursorIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
          }
          final int _tmpWorkboxId;
          _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
          final int _tmpSenderId;
          _tmpSenderId = _cursor.getInt(_cursorIndexOfSenderId);
          final String _tmpSenderName;
          if (_cursor.isNull(_cursorIndexOfSenderName)) {
            _tmpSenderName = null;
          } else {
            _tmpSenderName = _cursor.getString(_cursorIndexOfSenderName);
          }
          final String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final String _tmpStatus;
          if (_cursor.isNull(_cursorIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          }
          final Long _tmpSentTime;
          if (_cursor.isNull(_cursorIndexOfSentTime)) {
            _tmpSentTime = null;
          } else {
            _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
          }
          final Date _tmpSentTime_1 = __converters.fromTimestamp(_tmpSentTime);
          final Long _tmpEditedTime;
          if (_cursor.isNull(_cursorIndexOfEditedTime)) {
            _tmpEditedTime = null;
          } else {
            _tmpEditedTime = _cursor.getLong(_cursorIndexOfEditedTime);
          }
          final Date _tmpEditedTime_1 = __converters.fromTimestamp(_tmpEditedTime);
          final boolean _tmpIsDeleted;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfDeleted);
          _tmpIsDeleted = _tmp != 0;
          final boolean _tmpIsEdited;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfEdited);
          _tmpIsEdited = _tmp_1 != 0;
          final int _tmpVersion;
          _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
          final String _tmpUuid;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          }
          final boolean _tmpIsSynced;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
          _tmpIsSynced = _tmp_2 != 0;
          final String _tmpReceivedStatus;
          if (_cursor.isNull(_cursorIndexOfReceivedStatus)) {
            _tmpReceivedStatus = null;
          } else {
            _tmpReceivedStatus = _cursor.getString(_cursorIndexOfReceivedStatus);
          }
          final String _tmpReadStatus;
          if (_cursor.isNull(_cursorIndexOfReadStatus)) {
            _tmpReadStatus = null;
          } else {
            _tmpReadStatus = _cursor.getString(_cursorIndexOfReadStatus);
          }
          _tmpMessage = new WorkboxChatMessageDbEntity(_tmpMessageId,_tmpContent,_tmpWorkboxId,_tmpSenderId,_tmpSenderName,_tmpType,_tmpStatus,_tmpSentTime_1,_tmpEditedTime_1,_tmpIsDeleted,_tmpIsEdited,_tmpVersion,_tmpUuid,_tmpIsSynced,_tmpReceivedStatus,_tmpReadStatus);
          final BriefContactDbEntity _tmpBriefContact;
          // The contact key is read again from the cursor rather than taken from the entity, so
          // both lookups use the long value the map was filled with.
          _tmpBriefContact = _collectionBriefContact.get(_cursor.getLong(_cursorIndexOfSenderId));
          final MediaChatMessageDataDbEntity _tmpMediaData;
          final String _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_1 != null) {
            _tmpMediaData = _collectionMedia.get(_tmpKey_1);
          } else {
            _tmpMediaData = null;
          }
          final SystemChatMessageDataDbEntity _tmpSystemData;
          final String _tmpKey_2;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_2 != null) {
            _tmpSystemData = _collectionSystem.get(_tmpKey_2);
          } else {
            _tmpSystemData = null;
          }
          final ProcedureStateMessageDataDbEntity _tmpProcedureStateData;
          final String _tmpKey_3;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_3 != null) {
            _tmpProcedureStateData = _collectionProcedureState.get(_tmpKey_3);
          } else {
            _tmpProcedureStateData = null;
          }
          final MessageProcedureInfoDbEntity _tmpProcedureInfo;
          final String _tmpKey_4;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_4 = null;
          } else {
            _tmpKey_4 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_4 != null) {
            _tmpProcedureInfo = _collectionProcedureInfo.get(_tmpKey_4);
          } else {
            _tmpProcedureInfo = null;
          }
          final QRMessageDataDbEntity _tmpQrData;
          final String _tmpKey_5;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_5 = null;
          } else {
            _tmpKey_5 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_5 != null) {
            _tmpQrData = _collectionQr.get(_tmpKey_5);
          } else {
            _tmpQrData = null;
          }
          final GuestAddedMessageDataDbEntity _tmpGuestAddedData;
          final String _tmpKey_6;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_6 = null;
          } else {
            _tmpKey_6 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_6 != null) {
            _tmpGuestAddedData = _collectionGuestAdded.get(_tmpKey_6);
          } else {
            _tmpGuestAddedData = null;
          }
          // The six detail lookups above repeat the uuid null check once per relation, so a
          // message with a uuid but no detail rows gets six nulls rather than an exception.
          _result = new WorkboxChatMessageQueryEntity(_tmpMessage,_tmpBriefContact,_tmpMediaData,_tmpSystemData,_tmpProcedureStateData,_tmpProcedureInfo,_tmpQrData,_tmpGuestAddedData);
        } else {
          _result = null;
        }
        // The read transaction is committed even when the result is null, because no data was
        // changed either way.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Looks a message up by its numeric id alone, with no workbox filter, and returns it with its
  // contact and detail rows, or null if no row has that id.
  @Override
  public WorkboxChatMessageQueryEntity getMessageById(final int messageId) {
    // There is no LIMIT, so if several rows share an id, every row's keys are gathered and loaded,
    // but only the first row SQLite returns becomes the result.
    final String _sql = "SELECT * FROM workbox_messages WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
        final int _cursorIndexOfWorkboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "workbox_id");
        final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
        final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_time");
        final int _cursorIndexOfEditedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "edited_time");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
        final int _cursorIndexOfEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "is_edited");
        final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
        final int _cursorIndexOfReceivedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "received_status");
        final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "read_status");
        final LongSparseArray<BriefContactDbEntity> _collectionBriefContact = new LongSparseArray<BriefContactDbEntity>();
        final ArrayMap<String, MediaChatMessageDataDbEntity> _collectionMedia = new ArrayMap<String, MediaChatMessageDataDbEntity>();
        final ArrayMap<String, SystemChatMessageDataDbEntity> _collectionSystem = new ArrayMap<String, SystemChatMessageDataDbEntity>();
        final ArrayMap<String, ProcedureStateMessageDataDbEntity> _collectionProcedureState = new ArrayMap<String, ProcedureStateMessageDataDbEntity>();
        final ArrayMap<String, MessageProcedureInfoDbEntity> _collectionProcedureInfo = new ArrayMap<String, MessageProcedureInfoDbEntity>();
        final ArrayMap<String, QRMessageDataDbEntity> _collectionQr = new ArrayMap<String, QRMessageDataDbEntity>();
        final ArrayMap<String, GuestAddedMessageDataDbEntity> _collectionGuestAdded = new ArrayMap<String, GuestAddedMessageDataDbEntity>();
        // Unlike the LIMIT 1 reads, this loop can visit several rows, so the relation maps may
        // hold more keys than the one message that is finally returned.
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfSenderId);
          _collectionBriefContact.put(_tmpKey, null);
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_1 != null) {
              _collectionMedia.put(_tmpKey_1, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_2 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_2 != null) {
              _collectionSystem.put(_tmpKey_2, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_3 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_3 != null) {
              _collectionProcedureState.put(_tmpKey_3, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_4 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_4 != null) {
              _collectionProcedureInfo.put(_tmpKey_4, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_5 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_5 != null) {
              _collectionQr.put(_tmpKey_5, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_6 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_6 != null) {
              _collectionGuestAdded.put(_tmpKey_6, null);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipbriefContactAscomRenvevexLimeDataDatabaseEntitiesBriefContactBriefContactDbEntity(_collectionBriefContact);
        __fetchRelationshipmediaChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageMediaMediaChatMessageDataDbEntity(_collectionMedia);
        __fetchRelationshipsystemChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemSystemChatMessageDataDbEntity(_collectionSystem);
        __fetchRelationshipprocedureStateMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureProcedureStateMessageDataDbEntity(_collectionProcedureState);
        __fetchRelationshipmessageProcedureInfoAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureMessageProcedureInfoDbEntity(_collectionProcedureInfo);
        __fetchRelationshipqrMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageQrQRMessageDataDbEntity(_collectionQr);
        __fetchRelationshipguestAddedMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemGuestAddedGuestAddedMessageDataDbEntity(_collectionGuestAdded);
        final WorkboxChatMessageQueryEntity _result;
        // moveToFirst picks the first of possibly several matching rows; the rest of the cursor is
        // ignored.
        if (_cursor.moveToFirst()) {
          final WorkboxChatMessageDbEntity _tmpMessage;
          final int _tmpMessageId;
          _tmpMessageId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpContent;
          if (_cursor.isNull(_cursorIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
          }
          final int _tmpWorkboxId;
          _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
          final int _tmpSenderId;
          _tmpSenderId = _cursor.getInt(_cursorIndexOfSenderId);
          final String _tmpSenderName;
          if (_cursor.isNull(_cursorIndexOfSenderName)) {
            _tmpSenderName = null;
          } else {
            _tmpSenderName = _cursor.getString(_cursorIndexOfSenderName);
          }
          final String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final String _tmpStatus;
          if (_cursor.isNull(_cursorIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          }
          final Long _tmpSentTime;
          if (_cursor.isNull(_cursorIndexOfSentTime)) {
            _tmpSentTime = null;
          } else {
            _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
          }
          final Date _tmpSentTime_1 = __converters.fromTimestamp(_tmpSentTime);
          final Long _tmpEditedTime;
          if (_cursor.isNull(_cursorIndexOfEditedTime)) {
            _tmpEditedTime = null;
          } else {
            _tmpEditedTime = _cursor.getLong(_cursorIndexOfEditedTime);
          }
          final Date _tmpEditedTime_1 = __converters.fromTimestamp(_tmpEditedTime);
          final boolean _tmpIsDeleted;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfDeleted);
          _tmpIsDeleted = _tmp != 0;
          final boolean _tmpIsEdited;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfEdited);
          _tmpIsEdited = _tmp_1 != 0;
          final int _tmpVersion;
          _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
          final String _tmpUuid;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          }
          final boolean _tmpIsSynced;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
          _tmpIsSynced = _tmp_2 != 0;
          final String _tmpReceivedStatus;
          if (_cursor.isNull(_cursorIndexOfReceivedStatus)) {
            _tmpReceivedStatus = null;
          } else {
            _tmpReceivedStatus = _cursor.getString(_cursorIndexOfReceivedStatus);
          }
          final String _tmpReadStatus;
          if (_cursor.isNull(_cursorIndexOfReadStatus)) {
            _tmpReadStatus = null;
          } else {
            _tmpReadStatus = _cursor.getString(_cursorIndexOfReadStatus);
          }
          _tmpMessage = new WorkboxChatMessageDbEntity(_tmpMessageId,_tmpContent,_tmpWorkboxId,_tmpSenderId,_tmpSenderName,_tmpType,_tmpStatus,_tmpSentTime_1,_tmpEditedTime_1,_tmpIsDeleted,_tmpIsEdited,_tmpVersion,_tmpUuid,_tmpIsSynced,_tmpReceivedStatus,_tmpReadStatus);
          final BriefContactDbEntity _tmpBriefContact;
          // The contact of the returned row was loaded in the batch above together with those of
          // any other matching rows.
          _tmpBriefContact = _collectionBriefContact.get(_cursor.getLong(_cursorIndexOfSenderId));
          final MediaChatMessageDataDbEntity _tmpMediaData;
          final String _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_1 != null) {
            _tmpMediaData = _collectionMedia.get(_tmpKey_1);
          } else {
            _tmpMediaData = null;
          }
          final SystemChatMessageDataDbEntity _tmpSystemData;
          final String _tmpKey_2;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_2 != null) {
            _tmpSystemData = _collectionSystem.get(_tmpKey_2);
          } else {
            _tmpSystemData = null;
          }
          final ProcedureStateMessageDataDbEntity _tmpProcedureStateData;
          final String _tmpKey_3;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_3 != null) {
            _tmpProcedureStateData = _collectionProcedureState.get(_tmpKey_3);
          } else {
            _tmpProcedureStateData = null;
          }
          final MessageProcedureInfoDbEntity _tmpProcedureInfo;
          final String _tmpKey_4;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_4 = null;
          } else {
            _tmpKey_4 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_4 != null) {
            _tmpProcedureInfo = _collectionProcedureInfo.get(_tmpKey_4);
          } else {
            _tmpProcedureInfo = null;
          }
          final QRMessageDataDbEntity _tmpQrData;
          final String _tmpKey_5;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_5 = null;
          } else {
            _tmpKey_5 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_5 != null) {
            _tmpQrData = _collectionQr.get(_tmpKey_5);
          } else {
            _tmpQrData = null;
          }
          final GuestAddedMessageDataDbEntity _tmpGuestAddedData;
          final String _tmpKey_6;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_6 = null;
          } else {
            _tmpKey_6 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_6 != null) {
            _tmpGuestAddedData = _collectionGuestAdded.get(_tmpKey_6);
          } else {
            _tmpGuestAddedData = null;
          }
          // Only this single assembled entity is returned; relation objects loaded for other rows
          // with the same id are dropped with their maps.
          _result = new WorkboxChatMessageQueryEntity(_tmpMessage,_tmpBriefContact,_tmpMediaData,_tmpSystemData,_tmpProcedureStateData,_tmpProcedureInfo,_tmpQrData,_tmpGuestAddedData);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Finds a message by uuid across all workboxes. A null argument binds NULL, and uuid = NULL
  // matches nothing, so a null uuid always returns null.
  @Override
  public WorkboxChatMessageQueryEntity getMessageByUuid(final String messageUuid) {
    // LIMIT 1 means a uuid stored in two workboxes yields whichever row SQLite returns first, and
    // only that row's keys reach the relation maps.
    final String _sql = "SELECT * FROM workbox_messages WHERE uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (messageUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, messageUuid);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
        final int _cursorIndexOfWorkboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "workbox_id");
        final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
        final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_time");
        final int _cursorIndexOfEditedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "edited_time");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
        final int _cursorIndexOfEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "is_edited");
        final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
        final int _cursorIndexOfReceivedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "received_status");
        final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "read_status");
        final LongSparseArray<BriefContactDbEntity> _collectionBriefContact = new LongSparseArray<BriefContactDbEntity>();
        final ArrayMap<String, MediaChatMessageDataDbEntity> _collectionMedia = new ArrayMap<String, MediaChatMessageDataDbEntity>();
        final ArrayMap<String, SystemChatMessageDataDbEntity> _collectionSystem = new ArrayMap<String, SystemChatMessageDataDbEntity>();
        final ArrayMap<String, ProcedureStateMessageDataDbEntity> _collectionProcedureState = new ArrayMap<String, ProcedureStateMessageDataDbEntity>();
        final ArrayMap<String, MessageProcedureInfoDbEntity> _collectionProcedureInfo = new ArrayMap<String, MessageProcedureInfoDbEntity>();
        final ArrayMap<String, QRMessageDataDbEntity> _collectionQr = new ArrayMap<String, QRMessageDataDbEntity>();
        final ArrayMap<String, GuestAddedMessageDataDbEntity> _collectionGuestAdded = new ArrayMap<String, GuestAddedMessageDataDbEntity>();
        // Since the WHERE clause already fixes the uuid, every detail map here can only ever hold
        // the argument itself as its key.
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfSenderId);
          _collectionBriefContact.put(_tmpKey, null);
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_1 != null) {
              _collectionMedia.put(_tmpKey_1, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_2 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_2 != null) {
              _collectionSystem.put(_tmpKey_2, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_3 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_3 != null) {
              _collectionProcedureState.put(_tmpKey_3, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_4 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_4 != null) {
              _collectionProcedureInfo.put(_tmpKey_4, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_5 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_5 != null) {
              _collectionQr.put(_tmpKey_5, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_6 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_6 != null) {
              _collectionGuestAdded.put(_tmpKey_6, null);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipbriefContactAscomRenvevexLimeDataDatabaseEntitiesBriefContactBriefContactDbEntity(_collectionBriefContact);
        __fetchRelationshipmediaChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageMediaMediaChatMessageDataDbEntity(_collectionMedia);
        __fetchRelationshipsystemChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemSystemChatMessageDataDbEntity(_collectionSystem);
        __fetchRelationshipprocedureStateMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureProcedureStateMessageDataDbEntity(_collectionProcedureState);
        __fetchRelationshipmessageProcedureInfoAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureMessageProcedureInfoDbEntity(_collectionProcedureInfo);
        __fetchRelationshipqrMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageQrQRMessageDataDbEntity(_collectionQr);
        __fetchRelationshipguestAddedMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemGuestAddedGuestAddedMessageDataDbEntity(_collectionGuestAdded);
        final WorkboxChatMessageQueryEntity _result;
        // An unknown uuid gives an empty cursor; the relation helpers then return at once on their
        // empty maps, and the method returns null.
        if (_cursor.moveToFirst()) {
          final WorkboxChatMessageDbEntity _tmpMessage;
          final int _tmpMessageId;
          _tmpMessageId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpContent;
          if (_cursor.isNull(_cursorIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
          }
          final int _tmpWorkboxId;
          _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
          final int _tmpSenderId;
          _tmpSenderId = _cursor.getInt(_cursorIndexOfSenderId);
          final String _tmpSenderName;
          if (_cursor.isNull(_cursorIndexOfSenderName)) {
            _tmpSenderName = null;
          } else {
            _tmpSenderName = _cursor.getString(_cursorIndexOfSenderName);
          }
          final String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final String _tmpStatus;
          if (_cursor.isNull(_cursorIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          }
          final Long _tmpSentTime;
          if (_cursor.isNull(_cursorIndexOfSentTime)) {
            _tmpSentTime = null;
          } else {
            _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
          }
          final Date _tmpSentTime_1 = __converters.fromTimestamp(_tmpSentTime);
          final Long _tmpEditedTime;
          if (_cursor.isNull(_cursorIndexOfEditedTime)) {
            _tmpEditedTime = null;
          } else {
            _tmpEditedTime = _cursor.getLong(_cursorIndexOfEditedTime);
          }
          final Date _tmpEditedTime_1 = __converters.fromTimestamp(_tmpEditedTime);
          final boolean _tmpIsDeleted;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfDeleted);
          _tmpIsDeleted = _tmp != 0;
          final boolean _tmpIsEdited;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfEdited);
          _tmpIsEdited = _tmp_1 != 0;
          final int _tmpVersion;
          _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
          final String _tmpUuid;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          }
          final boolean _tmpIsSynced;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
          _tmpIsSynced = _tmp_2 != 0;
          final String _tmpReceivedStatus;
          if (_cursor.isNull(_cursorIndexOfReceivedStatus)) {
            _tmpReceivedStatus = null;
          } else {
            _tmpReceivedStatus = _cursor.getString(_cursorIndexOfReceivedStatus);
          }
          final String _tmpReadStatus;
          if (_cursor.isNull(_cursorIndexOfReadStatus)) {
            _tmpReadStatus = null;
          } else {
            _tmpReadStatus = _cursor.getString(_cursorIndexOfReadStatus);
          }
          _tmpMessage = new WorkboxChatMessageDbEntity(_tmpMessageId,_tmpContent,_tmpWorkboxId,_tmpSenderId,_tmpSenderName,_tmpType,_tmpStatus,_tmpSentTime_1,_tmpEditedTime_1,_tmpIsDeleted,_tmpIsEdited,_tmpVersion,_tmpUuid,_tmpIsSynced,_tmpReceivedStatus,_tmpReadStatus);
          final BriefContactDbEntity _tmpBriefContact;
          // The contact of a uuid match is loaded the same way as in the id-based read, through
          // the sender_id of that row.
          _tmpBriefContact = _collectionBriefContact.get(_cursor.getLong(_cursorIndexOfSenderId));
          final MediaChatMessageDataDbEntity _tmpMediaData;
          final String _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_1 != null) {
            _tmpMediaData = _collectionMedia.get(_tmpKey_1);
          } else {
            _tmpMediaData = null;
          }
          final SystemChatMessageDataDbEntity _tmpSystemData;
          final String _tmpKey_2;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_2 != null) {
            _tmpSystemData = _collectionSystem.get(_tmpKey_2);
          } else {
            _tmpSystemData = null;
          }
          final ProcedureStateMessageDataDbEntity _tmpProcedureStateData;
          final String _tmpKey_3;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_3 != null) {
            _tmpProcedureStateData = _collectionProcedureState.get(_tmpKey_3);
          } else {
            _tmpProcedureStateData = null;
          }
          final MessageProcedureInfoDbEntity _tmpProcedureInfo;
          final String _tmpKey_4;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_4 = null;
          } else {
            _tmpKey_4 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_4 != null) {
            _tmpProcedureInfo = _collectionProcedureInfo.get(_tmpKey_4);
          } else {
            _tmpProcedureInfo = null;
          }
          final QRMessageDataDbEntity _tmpQrData;
          final String _tmpKey_5;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_5 = null;
          } else {
            _tmpKey_5 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_5 != null) {
            _tmpQrData = _collectionQr.get(_tmpKey_5);
          } else {
            _tmpQrData = null;
          }
          final GuestAddedMessageDataDbEntity _tmpGuestAddedData;
          final String _tmpKey_6;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_6 = null;
          } else {
            _tmpKey_6 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_6 != null) {
            _tmpGuestAddedData = _collectionGuestAdded.get(_tmpKey_6);
          } else {
            _tmpGuestAddedData = null;
          }
          // The returned entity's detail objects all share the argument uuid as their
          // message_uuid, since that was the only key fetched.
          _result = new WorkboxChatMessageQueryEntity(_tmpMessage,_tmpBriefContact,_tmpMediaData,_tmpSystemData,_tmpProcedureStateData,_tmpProcedureInfo,_tmpQrData,_tmpGuestAddedData);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Emits the smallest id in the whole table, across every workbox, and emits again whenever Room
  // sees workbox_messages change.
  @Override
  public Flow<Integer> getMinMessageId() {
    // An aggregate without GROUP BY always yields one row, so on an empty table the cursor has a
    // single NULL value and the Flow emits null; the branch for a cursor with no rows falls back
    // to null too.
    final String _sql = "SELECT min(id) FROM workbox_messages";
    // The pooled query takes no arguments and is bound once, so every emission of the Flow runs
    // the same statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the callable runs outside a transaction, which suffices for one single-table
    // query; the table array tells Room's invalidation tracker which changes trigger a rerun.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"workbox_messages"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // No cursor copy is requested, because the result is read once, and no cancellation signal
        // is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query is released only when the callable object is garbage-collected, because
      // the Flow may call call() again on every table change and needs the statement until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Mirrors getLastSentSyncedMessage with ascending order, returning the synced message with the
  // earliest sent_time in the workbox, with its relations, or null if there is none.
  @Override
  public WorkboxChatMessageQueryEntity getOldestSentSyncedMessage(final int workboxId) {
    // Under ASC, SQLite places NULL first, so a synced row with no sent_time is returned ahead of
    // any dated one.
    final String _sql = "\n"
            + "        SELECT * FROM workbox_messages \n"
            + "        WHERE workbox_id = ? \n"
            + "            AND is_synced = 1\n"
            + "        ORDER BY sent_time ASC\n"
            + "        LIMIT 1\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, workboxId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
        final int _cursorIndexOfWorkboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "workbox_id");
        final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
        final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_time");
        final int _cursorIndexOfEditedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "edited_time");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
        final int _cursorIndexOfEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "is_edited");
        final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
        final int _cursorIndexOfReceivedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "received_status");
        final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "read_status");
        final LongSparseArray<BriefContactDbEntity> _collectionBriefContact = new LongSparseArray<BriefContactDbEntity>();
        final ArrayMap<String, MediaChatMessageDataDbEntity> _collectionMedia = new ArrayMap<String, MediaChatMessageDataDbEntity>();
        final ArrayMap<String, SystemChatMessageDataDbEntity> _collectionSystem = new ArrayMap<String, SystemChatMessageDataDbEntity>();
        final ArrayMap<String, ProcedureStateMessageDataDbEntity> _collectionProcedureState = new ArrayMap<String, ProcedureStateMessageDataDbEntity>();
        final ArrayMap<String, MessageProcedureInfoDbEntity> _collectionProcedureInfo = new ArrayMap<String, MessageProcedureInfoDbEntity>();
        final ArrayMap<String, QRMessageDataDbEntity> _collectionQr = new ArrayMap<String, QRMessageDataDbEntity>();
        final ArrayMap<String, GuestAddedMessageDataDbEntity> _collectionGuestAdded = new ArrayMap<String, GuestAddedMessageDataDbEntity>();
        // As in the other LIMIT 1 reads, at most one sender id and one uuid are collected, keeping
        // each relation query to a single parameter.
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfSenderId);
          _collectionBriefContact.put(_tmpKey, null);
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_1 != null) {
              _collectionMedia.put(_tmpKey_1, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_2 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_2 != null) {
              _collectionSystem.put(_tmpKey_2, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_3 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_3 != null) {
              _collectionProcedureState.put(_tmpKey_3, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_4 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_4 != null) {
              _collectionProcedureInfo.put(_tmpKey_4, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_5 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_5 != null) {
              _collectionQr.put(_tmpKey_5, null);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfUuid)) {
            final String _tmpKey_6 = _cursor.getString(_cursorIndexOfUuid);
            if (_tmpKey_6 != null) {
              _collectionGuestAdded.put(_tmpKey_6, null);
            }
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipbriefContactAscomRenvevexLimeDataDatabaseEntitiesBriefContactBriefContactDbEntity(_collectionBriefContact);
        __fetchRelationshipmediaChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageMediaMediaChatMessageDataDbEntity(_collectionMedia);
        __fetchRelationshipsystemChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemSystemChatMessageDataDbEntity(_collectionSystem);
        __fetchRelationshipprocedureStateMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureProcedureStateMessageDataDbEntity(_collectionProcedureState);
        __fetchRelationshipmessageProcedureInfoAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureMessageProcedureInfoDbEntity(_collectionProcedureInfo);
        __fetchRelationshipqrMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageQrQRMessageDataDbEntity(_collectionQr);
        __fetchRelationshipguestAddedMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemGuestAddedGuestAddedMessageDataDbEntity(_collectionGuestAdded);
        final WorkboxChatMessageQueryEntity _result;
        // The same single row is read again after the rewind; if the workbox has no synced
        // message, null is returned.
        if (_cursor.moveToFirst()) {
          final WorkboxChatMessageDbEntity _tmpMessage;
          final int _tmpMessageId;
          _tmpMessageId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpContent;
          if (_cursor.isNull(_cursorIndexOfContent)) {
            _tmpContent = null;
          } else {
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
          }
          final int _tmpWorkboxId;
          _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
          final int _tmpSenderId;
          _tmpSenderId = _cursor.getInt(_cursorIndexOfSenderId);
          final String _tmpSenderName;
          if (_cursor.isNull(_cursorIndexOfSenderName)) {
            _tmpSenderName = null;
          } else {
            _tmpSenderName = _cursor.getString(_cursorIndexOfSenderName);
          }
          final String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final String _tmpStatus;
          if (_cursor.isNull(_cursorIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
          }
          final Long _tmpSentTime;
          if (_cursor.isNull(_cursorIndexOfSentTime)) {
            _tmpSentTime = null;
          } else {
            _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
          }
          final Date _tmpSentTime_1 = __converters.fromTimestamp(_tmpSentTime);
          final Long _tmpEditedTime;
          if (_cursor.isNull(_cursorIndexOfEditedTime)) {
            _tmpEditedTime = null;
          } else {
            _tmpEditedTime = _cursor.getLong(_cursorIndexOfEditedTime);
          }
          final Date _tmpEditedTime_1 = __converters.fromTimestamp(_tmpEditedTime);
          final boolean _tmpIsDeleted;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfDeleted);
          _tmpIsDeleted = _tmp != 0;
          final boolean _tmpIsEdited;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfEdited);
          _tmpIsEdited = _tmp_1 != 0;
          final int _tmpVersion;
          _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
          final String _tmpUuid;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpUuid = null;
          } else {
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          }
          final boolean _tmpIsSynced;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
          _tmpIsSynced = _tmp_2 != 0;
          final String _tmpReceivedStatus;
          if (_cursor.isNull(_cursorIndexOfReceivedStatus)) {
            _tmpReceivedStatus = null;
          } else {
            _tmpReceivedStatus = _cursor.getString(_cursorIndexOfReceivedStatus);
          }
          final String _tmpReadStatus;
          if (_cursor.isNull(_cursorIndexOfReadStatus)) {
            _tmpReadStatus = null;
          } else {
            _tmpReadStatus = _cursor.getString(_cursorIndexOfReadStatus);
          }
          _tmpMessage = new WorkboxChatMessageDbEntity(_tmpMessageId,_tmpContent,_tmpWorkboxId,_tmpSenderId,_tmpSenderName,_tmpType,_tmpStatus,_tmpSentTime_1,_tmpEditedTime_1,_tmpIsDeleted,_tmpIsEdited,_tmpVersion,_tmpUuid,_tmpIsSynced,_tmpReceivedStatus,_tmpReadStatus);
          final BriefContactDbEntity _tmpBriefContact;
          // The contact for the oldest message is fetched through its sender_id just like the
          // newest message's.
          _tmpBriefContact = _collectionBriefContact.get(_cursor.getLong(_cursorIndexOfSenderId));
          final MediaChatMessageDataDbEntity _tmpMediaData;
          final String _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_1 != null) {
            _tmpMediaData = _collectionMedia.get(_tmpKey_1);
          } else {
            _tmpMediaData = null;
          }
          final SystemChatMessageDataDbEntity _tmpSystemData;
          final String _tmpKey_2;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_2 = null;
          } else {
            _tmpKey_2 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_2 != null) {
            _tmpSystemData = _collectionSystem.get(_tmpKey_2);
          } else {
            _tmpSystemData = null;
          }
          final ProcedureStateMessageDataDbEntity _tmpProcedureStateData;
          final String _tmpKey_3;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_3 = null;
          } else {
            _tmpKey_3 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_3 != null) {
            _tmpProcedureStateData = _collectionProcedureState.get(_tmpKey_3);
          } else {
            _tmpProcedureStateData = null;
          }
          final MessageProcedureInfoDbEntity _tmpProcedureInfo;
          final String _tmpKey_4;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_4 = null;
          } else {
            _tmpKey_4 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_4 != null) {
            _tmpProcedureInfo = _collectionProcedureInfo.get(_tmpKey_4);
          } else {
            _tmpProcedureInfo = null;
          }
          final QRMessageDataDbEntity _tmpQrData;
          final String _tmpKey_5;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_5 = null;
          } else {
            _tmpKey_5 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_5 != null) {
            _tmpQrData = _collectionQr.get(_tmpKey_5);
          } else {
            _tmpQrData = null;
          }
          final GuestAddedMessageDataDbEntity _tmpGuestAddedData;
          final String _tmpKey_6;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmpKey_6 = null;
          } else {
            _tmpKey_6 = _cursor.getString(_cursorIndexOfUuid);
          }
          if (_tmpKey_6 != null) {
            _tmpGuestAddedData = _collectionGuestAdded.get(_tmpKey_6);
          } else {
            _tmpGuestAddedData = null;
          }
          // The assembled entity has the same shape as those from the other single-message reads,
          // so callers can treat oldest and newest results alike.
          _result = new WorkboxChatMessageQueryEntity(_tmpMessage,_tmpBriefContact,_tmpMediaData,_tmpSystemData,_tmpProcedureStateData,_tmpProcedureInfo,_tmpQrData,_tmpGuestAddedData);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the uuid of a message that has a procedure-state detail row with the given procedure
  // uuid and state, or null when none matches.
  @Override
  public String getProcedureStateMessageUuid(final String procedureUuid, final String state) {
    // The column names are unqualified, so uuid must resolve to workbox_messages and message_uuid,
    // procedure_state and procedure_uuid to procedure_state_message_data. Adding a same-named
    // column to the other table would make the query ambiguous.
    final String _sql = "\n"
            + "        SELECT uuid FROM workbox_messages\n"
            + "            INNER JOIN procedure_state_message_data\n"
            + "                ON uuid = message_uuid\n"
            + "        WHERE procedure_state = ? \n"
            + "            AND procedure_uuid = ?\n"
            + "    ";
    // Placeholders bind in SQL order, so state is argument 1 and procedureUuid argument 2, the
    // reverse of the method's parameter order; passing null for either matches no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (state == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, state);
    }
    _argIndex = 2;
    if (procedureUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, procedureUuid);
    }
    // This read is a single query, yet it is still wrapped in a transaction like the multi-query
    // reads.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final String _result;
      // Only column 0 of the first row is read. With no ORDER BY, when several messages match,
      // which uuid comes back depends on SQLite's row order.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        if (_cursor.moveToFirst()) {
          if (_cursor.isNull(0)) {
            _result = null;
          } else {
            _result = _cursor.getString(0);
          }
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Streams the workbox's non-deleted messages in sent_time order, each with its contact and
  // detail rows, and requeries whenever any of the eight listed tables changes.
  @Override
  public Flow<List<WorkboxChatMessageQueryEntity>> getWorkboxMessages(final int workboxId) {
    // Deleted messages are filtered here by is_deleted = 0, while edited and unsynced messages are
    // still included.
    final String _sql = "\n"
            + "        SELECT * FROM workbox_messages\n"
            + "        WHERE workbox_id = ?\n"
            + "        AND is_deleted = 0\n"
            + "        ORDER BY sent_time ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // workboxId is bound once, when the Flow is created; every later emission reuses this binding.
    _statement.bindLong(_argIndex, workboxId);
    // true makes Room run the callable on its transaction executor. The table list includes the
    // seven relation tables so that, for example, a new media row for an existing message also
    // produces a fresh list.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"brief_contact",
        "media_chat_message_data",
        "system_chat_message_data",
        "procedure_state_message_data",
        "message_procedure_info",
        "qr_message_data",
        "guest_added_message_data",
        "workbox_messages"}, new Callable<List<WorkboxChatMessageQueryEntity>>() {
      @Override
      public List<WorkboxChatMessageQueryEntity> call() throws Exception {
        // The callable also opens its own transaction so that the main query and all relation
        // queries of one emission see the same state.
        __db.beginTransaction();
        try {
          // The cursor is walked twice within one emission, and the copy flag lets DBUtil hold it
          // in memory for that.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfWorkboxId = CursorUtil.getColumnIndexOrThrow(_cursor, "workbox_id");
            final int _cursorIndexOfSenderId = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_id");
            final int _cursorIndexOfSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "sender_name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfSentTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sent_time");
            final int _cursorIndexOfEditedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "edited_time");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_deleted");
            final int _cursorIndexOfEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "is_edited");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
            final int _cursorIndexOfReceivedStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "received_status");
            final int _cursorIndexOfReadStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "read_status");
            // The maps are recreated on every emission, so no relation data carries over from a
            // previous run of the Flow.
            final LongSparseArray<BriefContactDbEntity> _collectionBriefContact = new LongSparseArray<BriefContactDbEntity>();
            final ArrayMap<String, MediaChatMessageDataDbEntity> _collectionMedia = new ArrayMap<String, MediaChatMessageDataDbEntity>();
            final ArrayMap<String, SystemChatMessageDataDbEntity> _collectionSystem = new ArrayMap<String, SystemChatMessageDataDbEntity>();
            final ArrayMap<String, ProcedureStateMessageDataDbEntity> _collectionProcedureState = new ArrayMap<String, ProcedureStateMessageDataDbEntity>();
            final ArrayMap<String, MessageProcedureInfoDbEntity> _collectionProcedureInfo = new ArrayMap<String, MessageProcedureInfoDbEntity>();
            final ArrayMap<String, QRMessageDataDbEntity> _collectionQr = new ArrayMap<String, QRMessageDataDbEntity>();
            final ArrayMap<String, GuestAddedMessageDataDbEntity> _collectionGuestAdded = new ArrayMap<String, GuestAddedMessageDataDbEntity>();
            // The first pass gathers keys from every message in the workbox. With many messages,
            // the fetch helpers split large key sets into batches themselves.
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfSenderId);
              _collectionBriefContact.put(_tmpKey, null);
              if (!_cursor.isNull(_cursorIndexOfUuid)) {
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
                if (_tmpKey_1 != null) {
                  _collectionMedia.put(_tmpKey_1, null);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfUuid)) {
                final String _tmpKey_2 = _cursor.getString(_cursorIndexOfUuid);
                if (_tmpKey_2 != null) {
                  _collectionSystem.put(_tmpKey_2, null);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfUuid)) {
                final String _tmpKey_3 = _cursor.getString(_cursorIndexOfUuid);
                if (_tmpKey_3 != null) {
                  _collectionProcedureState.put(_tmpKey_3, null);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfUuid)) {
                final String _tmpKey_4 = _cursor.getString(_cursorIndexOfUuid);
                if (_tmpKey_4 != null) {
                  _collectionProcedureInfo.put(_tmpKey_4, null);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfUuid)) {
                final String _tmpKey_5 = _cursor.getString(_cursorIndexOfUuid);
                if (_tmpKey_5 != null) {
                  _collectionQr.put(_tmpKey_5, null);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfUuid)) {
                final String _tmpKey_6 = _cursor.getString(_cursorIndexOfUuid);
                if (_tmpKey_6 != null) {
                  _collectionGuestAdded.put(_tmpKey_6, null);
                }
              }
            }
            // The rewind lets the second loop, which uses moveToNext, start again from the first
            // row.
            _cursor.moveToPosition(-1);
            __fetchRelationshipbriefContactAscomRenvevexLimeDataDatabaseEntitiesBriefContactBriefContactDbEntity(_collectionBriefContact);
            __fetchRelationshipmediaChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageMediaMediaChatMessageDataDbEntity(_collectionMedia);
            __fetchRelationshipsystemChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemSystemChatMessageDataDbEntity(_collectionSystem);
            __fetchRelationshipprocedureStateMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureProcedureStateMessageDataDbEntity(_collectionProcedureState);
            __fetchRelationshipmessageProcedureInfoAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureMessageProcedureInfoDbEntity(_collectionProcedureInfo);
            __fetchRelationshipqrMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageQrQRMessageDataDbEntity(_collectionQr);
            __fetchRelationshipguestAddedMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemGuestAddedGuestAddedMessageDataDbEntity(_collectionGuestAdded);
            // The list is presized from the row count. Because the cursor was rewound to before
            // the first row, this loop visits each row once, in sent_time order.
            final List<WorkboxChatMessageQueryEntity> _result = new ArrayList<WorkboxChatMessageQueryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final WorkboxChatMessageQueryEntity _item;
              final WorkboxChatMessageDbEntity _tmpMessage;
              final int _tmpMessageId;
              _tmpMessageId = _cursor.getInt(_cursorIndexOfId);
              final String _tmpContent;
              if (_cursor.isNull(_cursorIndexOfContent)) {
                _tmpContent = null;
              } else {
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
              }
              final int _tmpWorkboxId;
              _tmpWorkboxId = _cursor.getInt(_cursorIndexOfWorkboxId);
              final int _tmpSenderId;
              _tmpSenderId = _cursor.getInt(_cursorIndexOfSenderId);
              final String _tmpSenderName;
              if (_cursor.isNull(_cursorIndexOfSenderName)) {
                _tmpSenderName = null;
              } else {
                _tmpSenderName = _cursor.getString(_cursorIndexOfSenderName);
              }
              final String _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
              }
              final String _tmpStatus;
              if (_cursor.isNull(_cursorIndexOfStatus)) {
                _tmpStatus = null;
              } else {
                _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
              }
              final Long _tmpSentTime;
              if (_cursor.isNull(_cursorIndexOfSentTime)) {
                _tmpSentTime = null;
              } else {
                _tmpSentTime = _cursor.getLong(_cursorIndexOfSentTime);
              }
              final Date _tmpSentTime_1 = __converters.fromTimestamp(_tmpSentTime);
              final Long _tmpEditedTime;
              if (_cursor.isNull(_cursorIndexOfEditedTime)) {
                _tmpEditedTime = null;
              } else {
                _tmpEditedTime = _cursor.getLong(_cursorIndexOfEditedTime);
              }
              final Date _tmpEditedTime_1 = __converters.fromTimestamp(_tmpEditedTime);
              final boolean _tmpIsDeleted;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfDeleted);
              _tmpIsDeleted = _tmp != 0;
              final boolean _tmpIsEdited;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfEdited);
              _tmpIsEdited = _tmp_1 != 0;
              final int _tmpVersion;
              _tmpVersion = _cursor.getInt(_cursorIndexOfVersion);
              final String _tmpUuid;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpUuid = null;
              } else {
                _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              }
              final boolean _tmpIsSynced;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfSynced);
              _tmpIsSynced = _tmp_2 != 0;
              final String _tmpReceivedStatus;
              if (_cursor.isNull(_cursorIndexOfReceivedStatus)) {
                _tmpReceivedStatus = null;
              } else {
                _tmpReceivedStatus = _cursor.getString(_cursorIndexOfReceivedStatus);
              }
              final String _tmpReadStatus;
              if (_cursor.isNull(_cursorIndexOfReadStatus)) {
                _tmpReadStatus = null;
              } else {
                _tmpReadStatus = _cursor.getString(_cursorIndexOfReadStatus);
              }
              _tmpMessage = new WorkboxChatMessageDbEntity(_tmpMessageId,_tmpContent,_tmpWorkboxId,_tmpSenderId,_tmpSenderName,_tmpType,_tmpStatus,_tmpSentTime_1,_tmpEditedTime_1,_tmpIsDeleted,_tmpIsEdited,_tmpVersion,_tmpUuid,_tmpIsSynced,_tmpReceivedStatus,_tmpReadStatus);
              final BriefContactDbEntity _tmpBriefContact;
              // A contact shared by several messages is the same loaded object for each of them,
              // since the map holds one value per sender id.
              _tmpBriefContact = _collectionBriefContact.get(_cursor.getLong(_cursorIndexOfSenderId));
              final MediaChatMessageDataDbEntity _tmpMediaData;
              final String _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getString(_cursorIndexOfUuid);
              }
              if (_tmpKey_1 != null) {
                _tmpMediaData = _collectionMedia.get(_tmpKey_1);
              } else {
                _tmpMediaData = null;
              }
              final SystemChatMessageDataDbEntity _tmpSystemData;
              final String _tmpKey_2;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpKey_2 = null;
              } else {
                _tmpKey_2 = _cursor.getString(_cursorIndexOfUuid);
              }
              if (_tmpKey_2 != null) {
                _tmpSystemData = _collectionSystem.get(_tmpKey_2);
              } else {
                _tmpSystemData = null;
              }
              final ProcedureStateMessageDataDbEntity _tmpProcedureStateData;
              final String _tmpKey_3;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpKey_3 = null;
              } else {
                _tmpKey_3 = _cursor.getString(_cursorIndexOfUuid);
              }
              if (_tmpKey_3 != null) {
                _tmpProcedureStateData = _collectionProcedureState.get(_tmpKey_3);
              } else {
                _tmpProcedureStateData = null;
              }
              final MessageProcedureInfoDbEntity _tmpProcedureInfo;
              final String _tmpKey_4;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpKey_4 = null;
              } else {
                _tmpKey_4 = _cursor.getString(_cursorIndexOfUuid);
              }
              if (_tmpKey_4 != null) {
                _tmpProcedureInfo = _collectionProcedureInfo.get(_tmpKey_4);
              } else {
                _tmpProcedureInfo = null;
              }
              final QRMessageDataDbEntity _tmpQrData;
              final String _tmpKey_5;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpKey_5 = null;
              } else {
                _tmpKey_5 = _cursor.getString(_cursorIndexOfUuid);
              }
              if (_tmpKey_5 != null) {
                _tmpQrData = _collectionQr.get(_tmpKey_5);
              } else {
                _tmpQrData = null;
              }
              final GuestAddedMessageDataDbEntity _tmpGuestAddedData;
              final String _tmpKey_6;
              if (_cursor.isNull(_cursorIndexOfUuid)) {
                _tmpKey_6 = null;
              } else {
                _tmpKey_6 = _cursor.getString(_cursorIndexOfUuid);
              }
              if (_tmpKey_6 != null) {
                _tmpGuestAddedData = _collectionGuestAdded.get(_tmpKey_6);
              } else {
                _tmpGuestAddedData = null;
              }
              // Each row yields one entity; the detail objects are looked up per uuid, so two rows
              // with the same uuid in this workbox would share the same detail objects.
              _item = new WorkboxChatMessageQueryEntity(_tmpMessage,_tmpBriefContact,_tmpMediaData,_tmpSystemData,_tmpProcedureStateData,_tmpProcedureInfo,_tmpQrData,_tmpGuestAddedData);
              // Rows keep the query order, so the list is oldest first, with NULL sent_time rows
              // at the front.
              _result.add(_item);
            }
            // An empty workbox commits and emits an empty list, not null.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed on every emission, but the pooled query stays bound until the
            // callable is finalized.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The bound workboxId stays in the pooled query for every emission until this release frees
      // it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Upserts the whole list in one transaction. Each entity is inserted, or updated in place by
  // workbox_id and uuid when the insert conflicts. An exception on any entity rolls back all of
  // them, and an empty list commits without changes.
  @Override
  public void insertAll(final List<WorkboxChatMessageDbEntity> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter works through the list in order, so if the list holds two entities for the
      // same workbox and uuid, the later one overwrites the earlier.
      __upsertionAdapterOfWorkboxChatMessageDbEntity.upsert(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Sets or clears the soft-delete flag of one message by id in its own transaction; the boolean
  // is stored as 1 or 0, and a missing id changes nothing.
  @Override
  public void markMessageDeleted(final int messageId, final boolean deleted) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkMessageDeleted.acquire();
    int _argIndex = 1;
    // The flag is converted to 1 or 0 before binding, the same encoding the entity adapters use
    // for is_deleted.
    final int _tmp = deleted ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, messageId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfMarkMessageDeleted.release(_stmt);
    }
  }

  // Runs the full-row UPDATE once per entity inside one transaction. Entities with no row matching
  // their workbox_id and uuid are skipped silently, and a constraint failure on any of them rolls
  // back the whole list.
  @Override
  public void updateAll(final List<WorkboxChatMessageDbEntity> messages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple returns the total of changed rows, which is discarded here, so callers
      // cannot tell how many entities matched.
      __updateAdapterOfWorkboxChatMessageDbEntity.handleMultiple(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes received and read status for one message id in its own transaction; the bind order is
  // received status 1, read status 2 and id 3.
  @Override
  public void updateMessageDeliveryStatus(final int messageId, final String receivedStatus,
      final String readStatus) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageDeliveryStatus.acquire();
    int _argIndex = 1;
    if (receivedStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, receivedStatus);
    }
    _argIndex = 2;
    if (readStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, readStatus);
    }
    _argIndex = 3;
    // The id is matched in every workbox, since the statement has no workbox filter.
    _stmt.bindLong(_argIndex, messageId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateMessageDeliveryStatus.release(_stmt);
    }
  }

  // Renames a message from oldId to newId in its own transaction.
  @Override
  public void updateMessageId(final int oldId, final int newId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageId.acquire();
    int _argIndex = 1;
    // newId binds first because it appears in the SET clause, which comes before the WHERE clause
    // that takes oldId.
    _stmt.bindLong(_argIndex, newId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, oldId);
    try {
      __db.beginTransaction();
      try {
        // If no row holds oldId, nothing changes and no error is raised; the affected-row count is
        // not checked.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateMessageId.release(_stmt);
    }
  }

  // Replaces the sent_time of one message, passing the Date through the same converter as the
  // entity binds so the stored form matches.
  @Override
  public void updateMessageSentTime(final int messageId, final Date timestamp) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageSentTime.acquire();
    int _argIndex = 1;
    // When the converter returns null, for example for a null Date argument, the column is cleared
    // to NULL.
    final Long _tmp = __converters.dateToTimestamp(timestamp);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, messageId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateMessageSentTime.release(_stmt);
    }
  }

  // Replaces only the status text of one message by id in its own transaction; a null status
  // stores NULL.
  @Override
  public void updateMessageStatus(final int messageId, final String status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessageStatus.acquire();
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, messageId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateMessageStatus.release(_stmt);
    }
  }

  // Applies one read status to a sender's messages within an id range of one workbox. Parameters
  // bind in SQL order: status, workbox, exclusive lower bound, inclusive upper bound and sender.
  @Override
  public void updateMessagesReadStatus(final int workboxId, final String readStatus,
      final int messageIdIsGreaterThan, final int messageIdIsLessOrEqual,
      final int senderIdIsEqual) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessagesReadStatus.acquire();
    int _argIndex = 1;
    if (readStatus == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, readStatus);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, workboxId);
    _argIndex = 3;
    // The lower bound is exclusive: passing the id of the last message already marked starts the
    // update just after it.
    _stmt.bindLong(_argIndex, messageIdIsGreaterThan);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, messageIdIsLessOrEqual);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, senderIdIsEqual);
    try {
      __db.beginTransaction();
      try {
        // One statement updates the whole range, so all matching rows change together inside this
        // transaction.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateMessagesReadStatus.release(_stmt);
    }
  }

  // Applies one received status to a sender's messages within the same half-open id range as the
  // read-status update, binding its arguments in the same order.
  @Override
  public void updateMessagesReceivedStatus(final int workboxId, final String status,
      final int messageIdIsGreaterThan, final int messageIdIsLessOrEqual,
      final int senderIdIsEqual) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMessagesReceivedStatus.acquire();
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, workboxId);
    _argIndex = 3;
    // The lower bound is exclusive and the upper bound inclusive, so bounds 0 and 5 cover ids 1 to
    // 5 of that sender in that workbox.
    _stmt.bindLong(_argIndex, messageIdIsGreaterThan);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, messageIdIsLessOrEqual);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, senderIdIsEqual);
    try {
      __db.beginTransaction();
      try {
        // Rows outside the range, from other senders or in other workboxes, keep their
        // received_status.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateMessagesReceivedStatus.release(_stmt);
    }
  }

  // Fills the sender-id map with brief_contact rows whose id is one of its keys; keys without a
  // contact keep their null value.
  private void __fetchRelationshipbriefContactAscomRenvevexLimeDataDatabaseEntitiesBriefContactBriefContactDbEntity(
      @NonNull final LongSparseArray<BriefContactDbEntity> _map) {
    // An empty map means the calling read found no rows, so no query is sent.
    if (_map.isEmpty()) {
      return;
    }
    // SQLite limits bound parameters, and Room's MAX_BIND_PARAMETER_CNT is 999. A larger map goes
    // to RelationUtil, which calls this method again on slices of at most 999 keys and copies
    // their results back; for example, 2500 senders become queries of 999, 999 and 502 keys.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, false, (map) -> {
        __fetchRelationshipbriefContactAscomRenvevexLimeDataDatabaseEntitiesBriefContactBriefContactDbEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    // Builds SELECT ... WHERE id IN (?,?,...) with one placeholder per key, so three keys produce
    // IN (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`name`,`username`,`favorite`,`avatar_is_default`,`avatar_url`,`avatar_time` FROM `brief_contact` WHERE `id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of keys; the 0 stands for the query's fixed parameters,
    // of which there are none.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order; IN does not care about order, but the number of
    // bound keys must equal the placeholder count.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // The relation query runs on the caller's transaction and connection, without copying the
    // cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing when the column is absent, and the helper
      // then returns with every value still null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions are valid because the SELECT lists its seven columns in exactly this
      // order.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfName = 1;
      final int _cursorIndexOfUsername = 2;
      final int _cursorIndexOfFavorite = 3;
      final int _cursorIndexOfAvatarIsDefault = 4;
      final int _cursorIndexOfAvatarUrl = 5;
      final int _cursorIndexOfAvatarTime = 6;
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // The containsKey check skips any row that was not requested. put then replaces the null
        // placeholder, and a later row with the same id would overwrite an earlier one.
        if (_map.containsKey(_tmpKey)) {
          final BriefContactDbEntity _item_1;
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpUsername;
          if (_cursor.isNull(_cursorIndexOfUsername)) {
            _tmpUsername = null;
          } else {
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
          }
          final boolean _tmpFavorite;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfFavorite);
          _tmpFavorite = _tmp != 0;
          final Boolean _tmpAvatarIsDefault;
          final Integer _tmp_1;
          if (_cursor.isNull(_cursorIndexOfAvatarIsDefault)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getInt(_cursorIndexOfAvatarIsDefault);
          }
          // avatar_is_default is a nullable Boolean: NULL stays null, 0 becomes false and any
          // other value true.
          _tmpAvatarIsDefault = _tmp_1 == null ? null : _tmp_1 != 0;
          final String _tmpAvatarUrl;
          if (_cursor.isNull(_cursorIndexOfAvatarUrl)) {
            _tmpAvatarUrl = null;
          } else {
            _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
          }
          final Date _tmpAvatarTime;
          final Long _tmp_2;
          if (_cursor.isNull(_cursorIndexOfAvatarTime)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getLong(_cursorIndexOfAvatarTime);
          }
          // avatar_time uses the same Date converter as the message's sent and edited times.
          _tmpAvatarTime = __converters.fromTimestamp(_tmp_2);
          _item_1 = new BriefContactDbEntity(_tmpId,_tmpName,_tmpUsername,_tmpFavorite,_tmpAvatarIsDefault,_tmpAvatarUrl,_tmpAvatarTime);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      // Only the cursor is closed here; the pooled query is not explicitly released by this
      // helper.
      _cursor.close();
    }
  }

  // Loads guest_added_message_data rows for the collected message uuids into the uuid-keyed map,
  // using the same empty check, batching and IN query as the contact helper.
  private void __fetchRelationshipguestAddedMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemGuestAddedGuestAddedMessageDataDbEntity(
      @NonNull final ArrayMap<String, GuestAddedMessageDataDbEntity> _map) {
    // The key set is a live view of the ArrayMap, so binding walks the same keys that the result
    // loop later checks with containsKey.
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // The size check uses the map itself, which has as many entries as the key set.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipguestAddedMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemGuestAddedGuestAddedMessageDataDbEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `message_workbox_id`,`message_uuid`,`action`,`invite_type` FROM `guest_added_message_data` WHERE `message_uuid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      // Callers never put a null key, but a null would bind as NULL and match nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // This query uses the same connection and transaction as the main read that called it.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "message_uuid");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfMessageWorkboxId = 0;
      final int _cursorIndexOfMessageUuid = 1;
      final int _cursorIndexOfAction = 2;
      final int _cursorIndexOfInviteType = 3;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_itemKeyIndex);
        }
        // Rows whose message_uuid is NULL or not among the requested keys are ignored.
        if (_tmpKey != null && _map.containsKey(_tmpKey)) {
          final GuestAddedMessageDataDbEntity _item_1;
          final int _tmpMessageWorkboxId;
          _tmpMessageWorkboxId = _cursor.getInt(_cursorIndexOfMessageWorkboxId);
          final String _tmpMessageUuid;
          if (_cursor.isNull(_cursorIndexOfMessageUuid)) {
            _tmpMessageUuid = null;
          } else {
            _tmpMessageUuid = _cursor.getString(_cursorIndexOfMessageUuid);
          }
          final String _tmpAction;
          if (_cursor.isNull(_cursorIndexOfAction)) {
            _tmpAction = null;
          } else {
            _tmpAction = _cursor.getString(_cursorIndexOfAction);
          }
          final String _tmpInviteType;
          if (_cursor.isNull(_cursorIndexOfInviteType)) {
            _tmpInviteType = null;
          } else {
            _tmpInviteType = _cursor.getString(_cursorIndexOfInviteType);
          }
          // The entity keeps message_uuid as read from the row, which equals the map key it is
          // stored under.
          _item_1 = new GuestAddedMessageDataDbEntity(_tmpMessageWorkboxId,_tmpMessageUuid,_tmpAction,_tmpInviteType);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads media_chat_message_data rows for the requested message uuids into the map, batching and
  // filtering exactly like the other uuid-keyed helpers.
  private void __fetchRelationshipmediaChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageMediaMediaChatMessageDataDbEntity(
      @NonNull final ArrayMap<String, MediaChatMessageDataDbEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipmediaChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageMediaMediaChatMessageDataDbEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects eleven columns in a fixed order; the positions declared below must change together
    // with this list.
    _stringBuilder.append("SELECT `message_workbox_id`,`message_uuid`,`url`,`description`,`filename`,`mime_type`,`placeholder_url`,`local_uri`,`local_placeholderuri`,`is_url_copied`,`is_placeholder_url_copied` FROM `media_chat_message_data` WHERE `message_uuid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The media rows are read on the caller's connection, so they come from the same transaction
    // snapshot as the messages.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "message_uuid");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfMessageWorkboxId = 0;
      final int _cursorIndexOfMessageUuid = 1;
      final int _cursorIndexOfUrl = 2;
      final int _cursorIndexOfDescription = 3;
      final int _cursorIndexOfFilename = 4;
      final int _cursorIndexOfMimeType = 5;
      final int _cursorIndexOfPlaceholderUrl = 6;
      final int _cursorIndexOfLocalUri = 7;
      final int _cursorIndexOfLocalPlaceholderUri = 8;
      final int _cursorIndexOfIsUrlCopied = 9;
      final int _cursorIndexOfIsPlaceholderUrlCopied = 10;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_itemKeyIndex);
        }
        // Only requested uuids are mapped. If two media rows shared a message_uuid, the one read
        // last would win.
        if (_tmpKey != null && _map.containsKey(_tmpKey)) {
          final MediaChatMessageDataDbEntity _item_1;
          final int _tmpMessageWorkboxId;
          _tmpMessageWorkboxId = _cursor.getInt(_cursorIndexOfMessageWorkboxId);
          final String _tmpMessageUuid;
          if (_cursor.isNull(_cursorIndexOfMessageUuid)) {
            _tmpMessageUuid = null;
          } else {
            _tmpMessageUuid = _cursor.getString(_cursorIndexOfMessageUuid);
          }
          final String _tmpUrl;
          if (_cursor.isNull(_cursorIndexOfUrl)) {
            _tmpUrl = null;
          } else {
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          }
          final String _tmpDescription;
          if (_cursor.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          }
          final String _tmpFilename;
          if (_cursor.isNull(_cursorIndexOfFilename)) {
            _tmpFilename = null;
          } else {
            _tmpFilename = _cursor.getString(_cursorIndexOfFilename);
          }
          final String _tmpMimeType;
          if (_cursor.isNull(_cursorIndexOfMimeType)) {
            _tmpMimeType = null;
          } else {
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
          }
          final String _tmpPlaceholderUrl;
          if (_cursor.isNull(_cursorIndexOfPlaceholderUrl)) {
            _tmpPlaceholderUrl = null;
          } else {
            _tmpPlaceholderUrl = _cursor.getString(_cursorIndexOfPlaceholderUrl);
          }
          final String _tmpLocalUri;
          if (_cursor.isNull(_cursorIndexOfLocalUri)) {
            _tmpLocalUri = null;
          } else {
            _tmpLocalUri = _cursor.getString(_cursorIndexOfLocalUri);
          }
          final String _tmpLocalPlaceholderUri;
          if (_cursor.isNull(_cursorIndexOfLocalPlaceholderUri)) {
            _tmpLocalPlaceholderUri = null;
          } else {
            _tmpLocalPlaceholderUri = _cursor.getString(_cursorIndexOfLocalPlaceholderUri);
          }
          final boolean _tmpIsUrlCopied;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsUrlCopied);
          // is_url_copied and the placeholder flag are non-null booleans: 0 reads false and any
          // other value true.
          _tmpIsUrlCopied = _tmp != 0;
          final boolean _tmpIsPlaceholderUrlCopied;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsPlaceholderUrlCopied);
          _tmpIsPlaceholderUrlCopied = _tmp_1 != 0;
          // The eleven constructor arguments follow the SELECT order from workbox id through the
          // two copy flags.
          _item_1 = new MediaChatMessageDataDbEntity(_tmpMessageWorkboxId,_tmpMessageUuid,_tmpUrl,_tmpDescription,_tmpFilename,_tmpMimeType,_tmpPlaceholderUrl,_tmpLocalUri,_tmpLocalPlaceholderUri,_tmpIsUrlCopied,_tmpIsPlaceholderUrlCopied);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads message_procedure_info rows for the requested uuids into the map, with the same batching
  // and filtering as the other detail helpers.
  private void __fetchRelationshipmessageProcedureInfoAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureMessageProcedureInfoDbEntity(
      @NonNull final ArrayMap<String, MessageProcedureInfoDbEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipmessageProcedureInfoAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureMessageProcedureInfoDbEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects eighteen columns; the index constants below depend on this exact order.
    _stringBuilder.append("SELECT `message_workbox_id`,`message_uuid`,`type`,`subtype`,`comment`,`name`,`step_caption`,`step_number`,`action_number`,`task_uuid`,`task_id`,`procedure_name`,`id`,`action_time`,`value_info`,`step_mandatory`,`knowledge_procedure_id`,`is_forwarded` FROM `message_procedure_info` WHERE `message_uuid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "message_uuid");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfMessageWorkboxId = 0;
      final int _cursorIndexOfMessageUuid = 1;
      final int _cursorIndexOfType = 2;
      final int _cursorIndexOfSubtype = 3;
      final int _cursorIndexOfComment = 4;
      final int _cursorIndexOfName = 5;
      final int _cursorIndexOfStepCaption = 6;
      final int _cursorIndexOfStepNumber = 7;
      final int _cursorIndexOfActionNumber = 8;
      final int _cursorIndexOfTaskUuid = 9;
      final int _cursorIndexOfTaskId = 10;
      final int _cursorIndexOfProcedureName = 11;
      // The id column of message_procedure_info sits at position 12 and is read into the execution
      // id argument.
      final int _cursorIndexOfExecutionId = 12;
      final int _cursorIndexOfActionTime = 13;
      final int _cursorIndexOfValueInfo = 14;
      final int _cursorIndexOfStepMandatory = 15;
      final int _cursorIndexOfKnowledgeProcedureId = 16;
      final int _cursorIndexOfIsForwarded = 17;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_itemKeyIndex);
        }
        if (_tmpKey != null && _map.containsKey(_tmpKey)) {
          final MessageProcedureInfoDbEntity _item_1;
          final int _tmpMessageWorkboxId;
          _tmpMessageWorkboxId = _cursor.getInt(_cursorIndexOfMessageWorkboxId);
          final String _tmpMessageUuid;
          if (_cursor.isNull(_cursorIndexOfMessageUuid)) {
            _tmpMessageUuid = null;
          } else {
            _tmpMessageUuid = _cursor.getString(_cursorIndexOfMessageUuid);
          }
          final String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final String _tmpSubtype;
          if (_cursor.isNull(_cursorIndexOfSubtype)) {
            _tmpSubtype = null;
          } else {
            _tmpSubtype = _cursor.getString(_cursorIndexOfSubtype);
          }
          final String _tmpComment;
          if (_cursor.isNull(_cursorIndexOfComment)) {
            _tmpComment = null;
          } else {
            _tmpComment = _cursor.getString(_cursorIndexOfComment);
          }
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpStepCaption;
          if (_cursor.isNull(_cursorIndexOfStepCaption)) {
            _tmpStepCaption = null;
          } else {
            _tmpStepCaption = _cursor.getString(_cursorIndexOfStepCaption);
          }
          final int _tmpStepNumberId;
          // step_number and action_number are read as plain ints with no null check, like task_id
          // and knowledge_procedure_id.
          _tmpStepNumberId = _cursor.getInt(_cursorIndexOfStepNumber);
          final int _tmpActionId;
          _tmpActionId = _cursor.getInt(_cursorIndexOfActionNumber);
          final String _tmpTaskUuid;
          if (_cursor.isNull(_cursorIndexOfTaskUuid)) {
            _tmpTaskUuid = null;
          } else {
            _tmpTaskUuid = _cursor.getString(_cursorIndexOfTaskUuid);
          }
          final int _tmpTaskId;
          _tmpTaskId = _cursor.getInt(_cursorIndexOfTaskId);
          final String _tmpProcedureName;
          if (_cursor.isNull(_cursorIndexOfProcedureName)) {
            _tmpProcedureName = null;
          } else {
            _tmpProcedureName = _cursor.getString(_cursorIndexOfProcedureName);
          }
          final int _tmpExecutionId;
          _tmpExecutionId = _cursor.getInt(_cursorIndexOfExecutionId);
          final long _tmpActionTime;
          // action_time is read as a long here, whereas system_chat_message_data's action_time is
          // read as an int.
          _tmpActionTime = _cursor.getLong(_cursorIndexOfActionTime);
          final String _tmpValueInfo;
          if (_cursor.isNull(_cursorIndexOfValueInfo)) {
            _tmpValueInfo = null;
          } else {
            _tmpValueInfo = _cursor.getString(_cursorIndexOfValueInfo);
          }
          final boolean _tmpStepMandatory;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfStepMandatory);
          // step_mandatory and is_forwarded use the same rule as the other flags, where a non-zero
          // value means true.
          _tmpStepMandatory = _tmp != 0;
          final int _tmpKnowledgeProcedureId;
          _tmpKnowledgeProcedureId = _cursor.getInt(_cursorIndexOfKnowledgeProcedureId);
          final boolean _tmpIsForwarded;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsForwarded);
          _tmpIsForwarded = _tmp_1 != 0;
          // The eighteen constructor arguments follow the SELECT order, with the id column passed
          // in the thirteenth position as the execution id.
          _item_1 = new MessageProcedureInfoDbEntity(_tmpMessageWorkboxId,_tmpMessageUuid,_tmpType,_tmpSubtype,_tmpComment,_tmpName,_tmpStepCaption,_tmpStepNumberId,_tmpActionId,_tmpTaskUuid,_tmpTaskId,_tmpProcedureName,_tmpExecutionId,_tmpActionTime,_tmpValueInfo,_tmpStepMandatory,_tmpKnowledgeProcedureId,_tmpIsForwarded);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads procedure_state_message_data rows for the requested uuids into the map, using the same
  // batching and filtering as the other detail helpers.
  private void __fetchRelationshipprocedureStateMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureProcedureStateMessageDataDbEntity(
      @NonNull final ArrayMap<String, ProcedureStateMessageDataDbEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipprocedureStateMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageProcedureProcedureStateMessageDataDbEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects ten columns; procedure_state and procedure_uuid here are the same columns
    // getProcedureStateMessageUuid filters on.
    _stringBuilder.append("SELECT `message_workbox_id`,`message_uuid`,`procedure_name`,`procedure_state`,`comment`,`procedure_id`,`procedure_uuid`,`knowledge_procedure_id`,`assignee_id`,`assignee_name` FROM `procedure_state_message_data` WHERE `message_uuid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "message_uuid");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfMessageWorkboxId = 0;
      final int _cursorIndexOfMessageUuid = 1;
      final int _cursorIndexOfProcedureName = 2;
      final int _cursorIndexOfProcedureState = 3;
      final int _cursorIndexOfComment = 4;
      final int _cursorIndexOfProcedureId = 5;
      final int _cursorIndexOfProcedureUuid = 6;
      final int _cursorIndexOfKnowledgeProcedureId = 7;
      final int _cursorIndexOfAssigneeId = 8;
      final int _cursorIndexOfAssigneeName = 9;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_itemKeyIndex);
        }
        // Only requested uuids are mapped; rows for other messages returned by the IN query are
        // skipped.
        if (_tmpKey != null && _map.containsKey(_tmpKey)) {
          final ProcedureStateMessageDataDbEntity _item_1;
          final int _tmpMessageWorkboxId;
          _tmpMessageWorkboxId = _cursor.getInt(_cursorIndexOfMessageWorkboxId);
          final String _tmpMessageUuid;
          if (_cursor.isNull(_cursorIndexOfMessageUuid)) {
            _tmpMessageUuid = null;
          } else {
            _tmpMessageUuid = _cursor.getString(_cursorIndexOfMessageUuid);
          }
          final String _tmpProcedureName;
          if (_cursor.isNull(_cursorIndexOfProcedureName)) {
            _tmpProcedureName = null;
          } else {
            _tmpProcedureName = _cursor.getString(_cursorIndexOfProcedureName);
          }
          final String _tmpProcedureState;
          if (_cursor.isNull(_cursorIndexOfProcedureState)) {
            _tmpProcedureState = null;
          } else {
            _tmpProcedureState = _cursor.getString(_cursorIndexOfProcedureState);
          }
          final String _tmpComment;
          if (_cursor.isNull(_cursorIndexOfComment)) {
            _tmpComment = null;
          } else {
            _tmpComment = _cursor.getString(_cursorIndexOfComment);
          }
          final int _tmpProcedureId;
          // procedure_id, knowledge_procedure_id and assignee_id are read as ints without a null
          // check, while the name and uuid columns may be null.
          _tmpProcedureId = _cursor.getInt(_cursorIndexOfProcedureId);
          final String _tmpProcedureUuid;
          if (_cursor.isNull(_cursorIndexOfProcedureUuid)) {
            _tmpProcedureUuid = null;
          } else {
            _tmpProcedureUuid = _cursor.getString(_cursorIndexOfProcedureUuid);
          }
          final int _tmpKnowledgeProcedureId;
          _tmpKnowledgeProcedureId = _cursor.getInt(_cursorIndexOfKnowledgeProcedureId);
          final int _tmpAssigneeId;
          _tmpAssigneeId = _cursor.getInt(_cursorIndexOfAssigneeId);
          final String _tmpAssigneeName;
          if (_cursor.isNull(_cursorIndexOfAssigneeName)) {
            _tmpAssigneeName = null;
          } else {
            _tmpAssigneeName = _cursor.getString(_cursorIndexOfAssigneeName);
          }
          // The ten constructor arguments follow the SELECT order.
          _item_1 = new ProcedureStateMessageDataDbEntity(_tmpMessageWorkboxId,_tmpMessageUuid,_tmpProcedureName,_tmpProcedureState,_tmpComment,_tmpProcedureId,_tmpProcedureUuid,_tmpKnowledgeProcedureId,_tmpAssigneeId,_tmpAssigneeName);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads qr_message_data rows for the requested uuids into the map; it has the smallest column
  // set of the detail helpers, at three columns.
  private void __fetchRelationshipqrMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageQrQRMessageDataDbEntity(
      @NonNull final ArrayMap<String, QRMessageDataDbEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipqrMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageQrQRMessageDataDbEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects workbox id, message uuid and title, at positions 0 to 2.
    _stringBuilder.append("SELECT `message_workbox_id`,`message_uuid`,`title` FROM `qr_message_data` WHERE `message_uuid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "message_uuid");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfMessageWorkboxId = 0;
      final int _cursorIndexOfMessageUuid = 1;
      final int _cursorIndexOfTitle = 2;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_itemKeyIndex);
        }
        // A row is kept only when its uuid was requested; otherwise the map keeps its null value.
        if (_tmpKey != null && _map.containsKey(_tmpKey)) {
          final QRMessageDataDbEntity _item_1;
          final int _tmpMessageWorkboxId;
          _tmpMessageWorkboxId = _cursor.getInt(_cursorIndexOfMessageWorkboxId);
          final String _tmpMessageUuid;
          if (_cursor.isNull(_cursorIndexOfMessageUuid)) {
            _tmpMessageUuid = null;
          } else {
            _tmpMessageUuid = _cursor.getString(_cursorIndexOfMessageUuid);
          }
          final String _tmpTitle;
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          // The title may be null, as may the message uuid read back from the row.
          _item_1 = new QRMessageDataDbEntity(_tmpMessageWorkboxId,_tmpMessageUuid,_tmpTitle);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads system_chat_message_data rows for the requested uuids into the map, using the same
  // batching and filtering as the other detail helpers.
  private void __fetchRelationshipsystemChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemSystemChatMessageDataDbEntity(
      @NonNull final ArrayMap<String, SystemChatMessageDataDbEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsystemChatMessageDataAscomRenvevexLimeDataDatabaseEntitiesMessageSystemSystemChatMessageDataDbEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects eight columns in the order the position constants below expect.
    _stringBuilder.append("SELECT `message_workbox_id`,`message_uuid`,`subject_participant_id`,`subject_participant_name`,`action_time`,`duration`,`by_participant_id`,`by_participant_name` FROM `system_chat_message_data` WHERE `message_uuid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "message_uuid");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfMessageWorkboxId = 0;
      final int _cursorIndexOfMessageUuid = 1;
      final int _cursorIndexOfSubjectParticipantId = 2;
      final int _cursorIndexOfSubjectParticipantName = 3;
      final int _cursorIndexOfActionTime = 4;
      final int _cursorIndexOfDuration = 5;
      final int _cursorIndexOfByParticipantId = 6;
      final int _cursorIndexOfByParticipantName = 7;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_itemKeyIndex);
        }
        if (_tmpKey != null && _map.containsKey(_tmpKey)) {
          final SystemChatMessageDataDbEntity _item_1;
          final int _tmpMessageWorkboxId;
          _tmpMessageWorkboxId = _cursor.getInt(_cursorIndexOfMessageWorkboxId);
          final String _tmpMessageUuid;
          if (_cursor.isNull(_cursorIndexOfMessageUuid)) {
            _tmpMessageUuid = null;
          } else {
            _tmpMessageUuid = _cursor.getString(_cursorIndexOfMessageUuid);
          }
          final int _tmpSubjectParticipantId;
          _tmpSubjectParticipantId = _cursor.getInt(_cursorIndexOfSubjectParticipantId);
          final String _tmpSubjectParticipantName;
          if (_cursor.isNull(_cursorIndexOfSubjectParticipantName)) {
            _tmpSubjectParticipantName = null;
          } else {
            _tmpSubjectParticipantName = _cursor.getString(_cursorIndexOfSubjectParticipantName);
          }
          final int _tmpActionTime;
          // action_time and duration are plain ints with no null check, while by_participant_id is
          // a nullable Integer and NULL stays null.
          _tmpActionTime = _cursor.getInt(_cursorIndexOfActionTime);
          final int _tmpDuration;
          _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
          final Integer _tmpByParticipantId;
          if (_cursor.isNull(_cursorIndexOfByParticipantId)) {
            _tmpByParticipantId = null;
          } else {
            _tmpByParticipantId = _cursor.getInt(_cursorIndexOfByParticipantId);
          }
          final String _tmpByParticipantName;
          if (_cursor.isNull(_cursorIndexOfByParticipantName)) {
            _tmpByParticipantName = null;
          } else {
            _tmpByParticipantName = _cursor.getString(_cursorIndexOfByParticipantName);
          }
          // The eight constructor arguments follow the SELECT order, subject participant before by
          // participant.
          _item_1 = new SystemChatMessageDataDbEntity(_tmpMessageWorkboxId,_tmpMessageUuid,_tmpSubjectParticipantId,_tmpSubjectParticipantName,_tmpActionTime,_tmpDuration,_tmpByParticipantId,_tmpByParticipantName);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Reports an empty list of converters that must be supplied from outside, because Converters is
  // created directly in the field above.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
