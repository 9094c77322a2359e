/*
 * Stores and reads area rows in the SQLite table smart_pins_area through Room, converting each row
 * to and from AreaDbEntity. insertAll upserts a list of areas and deleteAreasByUuids removes rows
 * by uuid. Reads are either blocking lookups that return one entity, null or a list, or Flow
 * streams that run again whenever the table changes. All methods share one database handle and one
 * Converters instance, and every entity read maps the twelve columns by name, turning integers
 * into booleans and stored numbers into Date. A row whose inserted_at or updated_at converts to
 * null makes any entity read throw IllegalStateException.
 */
package com.renvevex.lime.data.database.entities.smartPins.area;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvevex.lime.data.database.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room implementation of AreaDao over the smart_pins_area table. Each write runs in its own transaction;
 * the Flow queries re-run whenever smart_pins_area changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AreaDao_Impl implements AreaDao {
  // Database handle passed in by the owner. Every transaction, compiled statement, cursor query
  // and Flow observer in this class goes through it, so all methods act on the same database.
  private final RoomDatabase __db;

  // Upsert tries the INSERT first and runs the UPDATE only on a conflict on the primary key.
  private final EntityUpsertionAdapter<AreaDbEntity> __upsertionAdapterOfAreaDbEntity;

  // Dates are stored as epoch milliseconds.
  private final Converters __converters = new Converters();

  // Creates the upsert adapter once per DAO instance rather than once per call. Both of its halves
  // bind through __converters, which the field initializer has already set before this body runs.
  public AreaDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The first adapter supplies the INSERT and the second supplies the UPDATE that the upsert
    // falls back to. Both bind the same entity fields in the same order.
    this.__upsertionAdapterOfAreaDbEntity = new EntityUpsertionAdapter<AreaDbEntity>(new EntityInsertionAdapter<AreaDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The column order here fixes the bind indexes below: uuid is parameter 1 and
        // pending_server_upload is parameter 12. Adding or reordering a column means changing both
        // this list and bind().
        return "INSERT INTO `smart_pins_area` (`uuid`,`id`,`name`,`enterprise_id`,`position_latitude`,`position_longitude`,`deleted`,`inserted_at`,`updated_at`,`deleted_at`,`is_synced`,`pending_server_upload`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AreaDbEntity entity) {
        // Indexes are 1-based, matching SQLite's numbering of the ? placeholders in the INSERT
        // text.
        statement.bindString(1, entity.getUuid());
        statement.bindLong(2, entity.getId());
        statement.bindString(3, entity.getName());
        statement.bindLong(4, entity.getEnterpriseId());
        // Latitude and longitude are bound with bindDouble, so they are stored as floating-point
        // numbers and not as text.
        statement.bindDouble(5, entity.getPositionLatitude());
        statement.bindDouble(6, entity.getPositionLongitude());
        // Booleans are written as 1 or 0. The readers turn any non-zero integer back into true,
        // and getAreasPendingServerUploadFromList selects rows by the exact value 1 written here.
        final int _tmp_7 = entity.getDeleted() ? 1 : 0;
        statement.bindLong(7, _tmp_7);
        // When the converter returns null for a date, the column gets SQL NULL instead of a
        // number. The readers later reject NULL in inserted_at and updated_at but accept it in
        // deleted_at.
        final Long _tmp_8 = __converters.dateToTimestamp(entity.getInsertedAt());
        if (_tmp_8 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_8);
        }
        final Long _tmp_9 = __converters.dateToTimestamp(entity.getUpdatedAt());
        if (_tmp_9 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_9);
        }
        final Long _tmp_10 = __converters.dateToTimestamp(entity.getDeletedAt());
        if (_tmp_10 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_10);
        }
        final int _tmp_11 = entity.getSynced() ? 1 : 0;
        statement.bindLong(11, _tmp_11);
        final int _tmp_12 = entity.getPendingServerUpload() ? 1 : 0;
        statement.bindLong(12, _tmp_12);
      }
    }, new EntityDeletionOrUpdateAdapter<AreaDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Thirteen parameters: the first twelve overwrite every column and the thirteenth selects
        // the row by uuid, so the UPDATE changes only the row whose uuid matches the entity.
        return "UPDATE `smart_pins_area` SET `uuid` = ?,`id` = ?,`name` = ?,`enterprise_id` = ?,`position_latitude` = ?,`position_longitude` = ?,`deleted` = ?,`inserted_at` = ?,`updated_at` = ?,`deleted_at` = ?,`is_synced` = ?,`pending_server_upload` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AreaDbEntity entity) {
        // Same index-to-column mapping as the INSERT binding above. A change to one binding must
        // be made in the other too, or the fallback UPDATE would write values into the wrong
        // columns.
        statement.bindString(1, entity.getUuid());
        statement.bindLong(2, entity.getId());
        statement.bindString(3, entity.getName());
        statement.bindLong(4, entity.getEnterpriseId());
        statement.bindDouble(5, entity.getPositionLatitude());
        statement.bindDouble(6, entity.getPositionLongitude());
        final int _tmp_7 = entity.getDeleted() ? 1 : 0;
        statement.bindLong(7, _tmp_7);
        final Long _tmp_8 = __converters.dateToTimestamp(entity.getInsertedAt());
        if (_tmp_8 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_8);
        }
        final Long _tmp_9 = __converters.dateToTimestamp(entity.getUpdatedAt());
        if (_tmp_9 == null) {
          statement.bindNull(9);
        } else {
          statement.bindLong(9, _tmp_9);
        }
        final Long _tmp_10 = __converters.dateToTimestamp(entity.getDeletedAt());
        if (_tmp_10 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_10);
        }
        final int _tmp_11 = entity.getSynced() ? 1 : 0;
        statement.bindLong(11, _tmp_11);
        final int _tmp_12 = entity.getPendingServerUpload() ? 1 : 0;
        statement.bindLong(12, _tmp_12);
        // The entity's uuid is bound again for the WHERE clause. Parameter 1 sets uuid to that
        // same value, so an update never changes a row's uuid.
        statement.bindString(13, entity.getUuid());
      }
    });
  }

  // Upserts each entity in list order inside one transaction. Example: with two entities, one
  // whose uuid is new and one whose uuid is already in the table, the first is inserted. The
  // second one's INSERT conflicts, so the adapter runs the UPDATE for it. An empty list commits an
  // empty transaction and changes nothing.
  @Override
  public void insertAll(final List<AreaDbEntity> areaEntity) {
    // Rejects a call made from a suspending transaction's coroutine context before any work is
    // done, because this method uses blocking begin and end transaction calls.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list. setTransactionSuccessful is reached only if every
    // upsert returns, so an exception from any entity leaves the transaction unmarked, and
    // endTransaction then rolls back the rows already written.
    __db.beginTransaction();
    try {
      // Entities are processed one at a time in list order. If two entities in the list share a
      // uuid, the later one's values end up in the row.
      __upsertionAdapterOfAreaDbEntity.upsert(areaEntity);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally so the transaction opened above is closed even when the
      // upsert throws.
      __db.endTransaction();
    }
  }

  // Deletes every row whose uuid equals one of the given strings, using a single statement run
  // inside its own transaction.
  @Override
  public void deleteAreasByUuids(final List<String> areaUuids) {
    __db.assertNotSuspendingTransaction();
    // The SQL is built on each call because the number of placeholders depends on the list size.
    // Example: for three uuids the text becomes DELETE FROM `smart_pins_area` WHERE uuid IN
    // (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM `smart_pins_area` WHERE uuid IN (");
    final int _inputSize_areaUuids = areaUuids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_areaUuids);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled and bound before the transaction begins; only executeUpdateDelete
    // runs inside the transaction.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binds each uuid to the placeholder at the same position, starting at 1. A null entry binds
    // SQL NULL, and uuid IN (NULL) never matches a row, so null entries delete nothing.
    for (String _item_areaUuids : areaUuids) {
      if (_item_areaUuids == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item_areaUuids);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // The count of removed rows that this call returns is not used. Uuids with no matching row
      // are ignored without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Streams all areas whose enterprise_id equals the smartPinId argument, ordered by updated_at
  // descending. A new list is emitted each time smart_pins_area changes.
  @Override
  public Flow<List<AreaDbEntity>> getAreas(final int smartPinId) {
    // Rows are sorted on the stored updated_at value, largest first. Rows with equal updated_at
    // have no guaranteed order among themselves, because no second sort key is given.
    final String _sql = "SELECT * FROM `smart_pins_area` WHERE enterprise_id = ? ORDER BY `updated_at` DESC";
    // The query object comes from RoomSQLiteQuery's shared pool, sized for one bind argument. It
    // is kept for the Flow's whole lifetime and returned to the pool in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // smartPinId is bound as a long and compared with the enterprise_id column.
    _statement.bindLong(_argIndex, smartPinId);
    _argIndex++;
    // Passing the table name registers an observer, so the Callable runs again after each
    // committed change to smart_pins_area. The false argument means each run is not wrapped in a
    // transaction.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"smart_pins_area"}, new Callable<List<AreaDbEntity>>() {
      @Override
      @Nullable
      public List<AreaDbEntity> call() throws Exception {
        // Each run opens a new cursor on the same bound statement, so every emission reflects the
        // table as it is at that moment.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name instead of being assumed from SELECT *, so the
          // mapping still holds if the table's column order differs. A missing column throws
          // IllegalArgumentException.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEnterpriseId = CursorUtil.getColumnIndexOrThrow(_cursor, "enterprise_id");
          final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
          final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
          final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
          // The list is sized to the cursor's row count up front. When no row matches the
          // enterprise_id, the result is an empty list, not null.
          final List<AreaDbEntity> _result = new ArrayList<AreaDbEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AreaDbEntity _item;
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpId;
            // id and enterprise_id are read with getInt, so values stored outside the int range do
            // not read back intact.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpEnterpriseId;
            _tmpEnterpriseId = _cursor.getInt(_cursorIndexOfEnterpriseId);
            final double _tmpPositionLatitude;
            _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
            final double _tmpPositionLongitude;
            _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
            final boolean _tmpDeleted;
            final int _tmp_Deleted;
            _tmp_Deleted = _cursor.getInt(_cursorIndexOfDeleted);
            // Any non-zero stored value reads as true, and only 0 reads as false.
            _tmpDeleted = _tmp_Deleted != 0;
            final Date _tmpInsertedAt;
            final Long _tmp_InsertedAt;
            // isNull is checked first because getLong would return 0 for NULL, and a 0 could not
            // then be told apart from a real stored zero.
            if (_cursor.isNull(_cursorIndexOfInsertedAt)) {
              _tmp_InsertedAt = null;
            } else {
              _tmp_InsertedAt = _cursor.getLong(_cursorIndexOfInsertedAt);
            }
            final Date _tmp_InsertedAt_1 = __converters.fromTimestamp(_tmp_InsertedAt);
            // inserted_at is required. If the converter yields null, call() throws
            // IllegalStateException instead of emitting a partial list. The same applies to
            // updated_at just below.
            if (_tmp_InsertedAt_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpInsertedAt = _tmp_InsertedAt_1;
            }
            final Date _tmpUpdatedAt;
            final Long _tmp_UpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_UpdatedAt = null;
            } else {
              _tmp_UpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            final Date _tmp_UpdatedAt_1 = __converters.fromTimestamp(_tmp_UpdatedAt);
            if (_tmp_UpdatedAt_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpUpdatedAt = _tmp_UpdatedAt_1;
            }
            final Date _tmpDeletedAt;
            final Long _tmp_DeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmp_DeletedAt = null;
            } else {
              _tmp_DeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            // deleted_at is optional, so a null from the converter goes into the entity unchanged.
            _tmpDeletedAt = __converters.fromTimestamp(_tmp_DeletedAt);
            final boolean _tmpSynced;
            final int _tmp_Synced;
            _tmp_Synced = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_Synced != 0;
            final boolean _tmpPendingServerUpload;
            final int _tmp_PendingServerUpload;
            _tmp_PendingServerUpload = _cursor.getInt(_cursorIndexOfPendingServerUpload);
            _tmpPendingServerUpload = _tmp_PendingServerUpload != 0;
            // The arguments follow the entity constructor's parameter order, which matches the
            // column order from uuid to pending_server_upload.
            _item = new AreaDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpEnterpriseId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDeleted,_tmpInsertedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement must stay bound so the next
          // run of this Callable can use it.
          _cursor.close();
        }
      }

      // The pooled statement is released when the Callable is garbage collected. Releasing it in
      // the finally above instead would leave later runs of the Flow with a query object already
      // returned to the pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking lookup by the id column. Returns the first matching row, mapped as in getAreas, or
  // null when no row has that id.
  @Override
  public AreaDbEntity getAreaById(final int areaId) {
    final String _sql = "SELECT * FROM `smart_pins_area` WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, areaId);
    _argIndex++;
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEnterpriseId = CursorUtil.getColumnIndexOrThrow(_cursor, "enterprise_id");
      final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
      final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
      final AreaDbEntity _result;
      // Only the first row is read. The query has no ORDER BY, so if several rows share an id,
      // which one is returned is not defined.
      if (_cursor.moveToFirst()) {
        final AreaDbEntity _item;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpEnterpriseId;
        _tmpEnterpriseId = _cursor.getInt(_cursorIndexOfEnterpriseId);
        final double _tmpPositionLatitude;
        _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
        final double _tmpPositionLongitude;
        _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
        final boolean _tmpDeleted;
        final int _tmp_Deleted;
        _tmp_Deleted = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_Deleted != 0;
        final Date _tmpInsertedAt;
        final Long _tmp_InsertedAt;
        if (_cursor.isNull(_cursorIndexOfInsertedAt)) {
          _tmp_InsertedAt = null;
        } else {
          _tmp_InsertedAt = _cursor.getLong(_cursorIndexOfInsertedAt);
        }
        final Date _tmp_InsertedAt_1 = __converters.fromTimestamp(_tmp_InsertedAt);
        if (_tmp_InsertedAt_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpInsertedAt = _tmp_InsertedAt_1;
        }
        final Date _tmpUpdatedAt;
        final Long _tmp_UpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_UpdatedAt = null;
        } else {
          _tmp_UpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        final Date _tmp_UpdatedAt_1 = __converters.fromTimestamp(_tmp_UpdatedAt);
        if (_tmp_UpdatedAt_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpUpdatedAt = _tmp_UpdatedAt_1;
        }
        final Date _tmpDeletedAt;
        final Long _tmp_DeletedAt;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_DeletedAt = null;
        } else {
          _tmp_DeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
        }
        _tmpDeletedAt = __converters.fromTimestamp(_tmp_DeletedAt);
        final boolean _tmpSynced;
        final int _tmp_Synced;
        _tmp_Synced = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_Synced != 0;
        final boolean _tmpPendingServerUpload;
        final int _tmp_PendingServerUpload;
        _tmp_PendingServerUpload = _cursor.getInt(_cursorIndexOfPendingServerUpload);
        _tmpPendingServerUpload = _tmp_PendingServerUpload != 0;
        _item = new AreaDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpEnterpriseId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDeleted,_tmpInsertedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload);
        _result = _item;
      } else {
        // No matching row yields null rather than an exception.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the statement is released, and both steps run even when
      // mapping throws, so the pooled query object goes back to the pool.
      _statement.release();
    }
  }

  // Blocking lookup by uuid. Returns the matching entity or null.
  @Override
  public AreaDbEntity getAreaByUuid(final String areaUuid) {
    final String _sql = "SELECT * FROM `smart_pins_area` WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uuid binds SQL NULL. uuid = NULL is never true in SQL, so such a lookup returns null
    // instead of failing.
    if (areaUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, areaUuid);
    }
    _argIndex++;
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEnterpriseId = CursorUtil.getColumnIndexOrThrow(_cursor, "enterprise_id");
      final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
      final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
      final AreaDbEntity _result;
      if (_cursor.moveToFirst()) {
        final AreaDbEntity _item;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpEnterpriseId;
        _tmpEnterpriseId = _cursor.getInt(_cursorIndexOfEnterpriseId);
        final double _tmpPositionLatitude;
        _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
        final double _tmpPositionLongitude;
        _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
        final boolean _tmpDeleted;
        final int _tmp_Deleted;
        _tmp_Deleted = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_Deleted != 0;
        final Date _tmpInsertedAt;
        final Long _tmp_InsertedAt;
        if (_cursor.isNull(_cursorIndexOfInsertedAt)) {
          _tmp_InsertedAt = null;
        } else {
          _tmp_InsertedAt = _cursor.getLong(_cursorIndexOfInsertedAt);
        }
        final Date _tmp_InsertedAt_1 = __converters.fromTimestamp(_tmp_InsertedAt);
        if (_tmp_InsertedAt_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpInsertedAt = _tmp_InsertedAt_1;
        }
        final Date _tmpUpdatedAt;
        final Long _tmp_UpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_UpdatedAt = null;
        } else {
          _tmp_UpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        final Date _tmp_UpdatedAt_1 = __converters.fromTimestamp(_tmp_UpdatedAt);
        if (_tmp_UpdatedAt_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpUpdatedAt = _tmp_UpdatedAt_1;
        }
        final Date _tmpDeletedAt;
        final Long _tmp_DeletedAt;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_DeletedAt = null;
        } else {
          _tmp_DeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
        }
        _tmpDeletedAt = __converters.fromTimestamp(_tmp_DeletedAt);
        final boolean _tmpSynced;
        final int _tmp_Synced;
        _tmp_Synced = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_Synced != 0;
        final boolean _tmpPendingServerUpload;
        final int _tmp_PendingServerUpload;
        _tmp_PendingServerUpload = _cursor.getInt(_cursorIndexOfPendingServerUpload);
        _tmpPendingServerUpload = _tmp_PendingServerUpload != 0;
        _item = new AreaDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpEnterpriseId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDeleted,_tmpInsertedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Observable form of getAreaByUuid. It emits the mapped entity, or null when no row has that
  // uuid, and emits again after each change to smart_pins_area, so deleting the area produces a
  // null emission.
  @Override
  public Flow<AreaDbEntity> queryAreaByUuid(final String areaUuid) {
    final String _sql = "SELECT * FROM `smart_pins_area` WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (areaUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, areaUuid);
    }
    _argIndex++;
    // Same observer setup as getAreas: the table name triggers the reruns, and the bound statement
    // lives until finalize.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"smart_pins_area"}, new Callable<AreaDbEntity>() {
      @Override
      @Nullable
      public AreaDbEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfEnterpriseId = CursorUtil.getColumnIndexOrThrow(_cursor, "enterprise_id");
          final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
          final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
          final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
          final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
          final AreaDbEntity _result;
          if (_cursor.moveToFirst()) {
            final AreaDbEntity _item;
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpEnterpriseId;
            _tmpEnterpriseId = _cursor.getInt(_cursorIndexOfEnterpriseId);
            final double _tmpPositionLatitude;
            _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
            final double _tmpPositionLongitude;
            _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
            final boolean _tmpDeleted;
            final int _tmp_Deleted;
            _tmp_Deleted = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_Deleted != 0;
            final Date _tmpInsertedAt;
            final Long _tmp_InsertedAt;
            if (_cursor.isNull(_cursorIndexOfInsertedAt)) {
              _tmp_InsertedAt = null;
            } else {
              _tmp_InsertedAt = _cursor.getLong(_cursorIndexOfInsertedAt);
            }
            final Date _tmp_InsertedAt_1 = __converters.fromTimestamp(_tmp_InsertedAt);
            if (_tmp_InsertedAt_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpInsertedAt = _tmp_InsertedAt_1;
            }
            final Date _tmpUpdatedAt;
            final Long _tmp_UpdatedAt;
            if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
              _tmp_UpdatedAt = null;
            } else {
              _tmp_UpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            }
            final Date _tmp_UpdatedAt_1 = __converters.fromTimestamp(_tmp_UpdatedAt);
            if (_tmp_UpdatedAt_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpUpdatedAt = _tmp_UpdatedAt_1;
            }
            final Date _tmpDeletedAt;
            final Long _tmp_DeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmp_DeletedAt = null;
            } else {
              _tmp_DeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            _tmpDeletedAt = __converters.fromTimestamp(_tmp_DeletedAt);
            final boolean _tmpSynced;
            final int _tmp_Synced;
            _tmp_Synced = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_Synced != 0;
            final boolean _tmpPendingServerUpload;
            final int _tmp_PendingServerUpload;
            _tmp_PendingServerUpload = _cursor.getInt(_cursorIndexOfPendingServerUpload);
            _tmpPendingServerUpload = _tmp_PendingServerUpload != 0;
            _item = new AreaDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpEnterpriseId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDeleted,_tmpInsertedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload);
            _result = _item;
          } else {
            // This null is emitted like any other value, so collectors must handle a missing area.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Streams the smallest id in the table and emits it again after each change. Example: with ids
  // 3, 8 and 12 it emits 3; after the row with id 3 is deleted it emits 8.
  @Override
  public Flow<Integer> getMinAreaId() {
    // MIN over the whole table needs no bind arguments, which is why acquire is given 0. As an
    // aggregate, the query returns one row even when the table is empty, and that row holds NULL.
    final String _sql = "SELECT MIN(id) FROM `smart_pins_area`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"smart_pins_area"}, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        // Column 0 is the single MIN(id) column, so no name lookup is needed for this one-column
        // result.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            // The NULL from an empty table becomes a null Integer rather than 0, so callers can
            // tell an empty table apart from a smallest id of 0.
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            // Reached only when the cursor has no row at all, which the aggregate query does not
            // produce. That case also maps to null.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in the other flows, the pooled statement is released only when this Callable is garbage
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the full row with the smallest id among the listed ids whose uuid is not NULL, or null
  // when no listed id qualifies.
  @Override
  public AreaDbEntity getOldestSyncedAreaFromList(final List<Integer> localAreaIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The subquery finds that smallest id, and the join back to smart_pins_area then fetches the
    // whole row for it. Example: for ids 4, 7 and 9, where row 4 has a NULL uuid and rows 7 and 9
    // have uuids, the subquery yields 7 and row 7 is returned.
    _stringBuilder.append("SELECT * FROM smart_pins_area INNER JOIN ( SELECT MIN(id) AS oldest_synced_id FROM smart_pins_area WHERE uuid IS NOT NULL AND id IN (");
    final int _inputSize_localAreaIds = localAreaIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_localAreaIds);
    // The outer uuid IS NOT NULL repeats the filter, so a row that shares the chosen id but has a
    // NULL uuid is not joined in. If the list is empty or has no qualifying ids, MIN returns NULL,
    // the join condition fails and no row comes back.
    _stringBuilder.append(") ) AS MinIdTable WHERE smart_pins_area.id = MinIdTable.oldest_synced_id AND smart_pins_area.uuid IS NOT NULL");
    final String _sql = _stringBuilder.toString();
    // One bind argument per list element, matching the placeholders appended above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize_localAreaIds + 0);
    int _argIndex = 1;
    // Null elements bind SQL NULL. id IN (...) never matches NULL, so such elements never select a
    // row.
    for (Integer _item_localAreaIds : localAreaIds) {
      if (_item_localAreaIds == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item_localAreaIds);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The result set also carries the subquery's oldest_synced_id column. Columns are found by
      // name, so that extra column is ignored when mapping.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEnterpriseId = CursorUtil.getColumnIndexOrThrow(_cursor, "enterprise_id");
      final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
      final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
      final AreaDbEntity _result;
      // Only the first joined row is mapped; the join can only return rows carrying the one chosen
      // id.
      if (_cursor.moveToFirst()) {
        final AreaDbEntity _item;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpEnterpriseId;
        _tmpEnterpriseId = _cursor.getInt(_cursorIndexOfEnterpriseId);
        final double _tmpPositionLatitude;
        _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
        final double _tmpPositionLongitude;
        _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
        final boolean _tmpDeleted;
        final int _tmp_Deleted;
        _tmp_Deleted = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_Deleted != 0;
        final Date _tmpInsertedAt;
        final Long _tmp_InsertedAt;
        if (_cursor.isNull(_cursorIndexOfInsertedAt)) {
          _tmp_InsertedAt = null;
        } else {
          _tmp_InsertedAt = _cursor.getLong(_cursorIndexOfInsertedAt);
        }
        final Date _tmp_InsertedAt_1 = __converters.fromTimestamp(_tmp_InsertedAt);
        if (_tmp_InsertedAt_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpInsertedAt = _tmp_InsertedAt_1;
        }
        final Date _tmpUpdatedAt;
        final Long _tmp_UpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_UpdatedAt = null;
        } else {
          _tmp_UpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        final Date _tmp_UpdatedAt_1 = __converters.fromTimestamp(_tmp_UpdatedAt);
        if (_tmp_UpdatedAt_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpUpdatedAt = _tmp_UpdatedAt_1;
        }
        final Date _tmpDeletedAt;
        final Long _tmp_DeletedAt;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_DeletedAt = null;
        } else {
          _tmp_DeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
        }
        _tmpDeletedAt = __converters.fromTimestamp(_tmp_DeletedAt);
        final boolean _tmpSynced;
        final int _tmp_Synced;
        _tmp_Synced = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_Synced != 0;
        final boolean _tmpPendingServerUpload;
        final int _tmp_PendingServerUpload;
        _tmp_PendingServerUpload = _cursor.getInt(_cursorIndexOfPendingServerUpload);
        _tmpPendingServerUpload = _tmp_PendingServerUpload != 0;
        _item = new AreaDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpEnterpriseId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDeleted,_tmpInsertedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking call that returns every row among the listed ids whose pending_server_upload flag is
  // set. The rows come back in no defined order.
  @Override
  public List<AreaDbEntity> getAreasPendingServerUploadFromList(final List<Integer> areaIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The flag is compared with 1, the value the upsert binding writes for true. Example: for ids
    // 2 and 5 the SQL ends with id IN (?,?), and only those of the two rows whose flag is 1 are
    // returned.
    _stringBuilder.append("SELECT * FROM `smart_pins_area` WHERE pending_server_upload = 1 AND id IN (");
    final int _inputSize_areaIds = areaIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_areaIds);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The bind count equals the list size. Null entries bind NULL and match no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize_areaIds + 0);
    int _argIndex = 1;
    for (Integer _item_areaIds : areaIds) {
      if (_item_areaIds == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item_areaIds);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEnterpriseId = CursorUtil.getColumnIndexOrThrow(_cursor, "enterprise_id");
      final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
      final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
      final List<AreaDbEntity> _result = new ArrayList<AreaDbEntity>(_cursor.getCount());
      // Each matching row is mapped as in getAreas and appended. An empty list of ids, or ids with
      // no pending rows, yields an empty list, not null.
      while (_cursor.moveToNext()) {
        final AreaDbEntity _item;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpEnterpriseId;
        _tmpEnterpriseId = _cursor.getInt(_cursorIndexOfEnterpriseId);
        final double _tmpPositionLatitude;
        _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
        final double _tmpPositionLongitude;
        _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
        final boolean _tmpDeleted;
        final int _tmp_Deleted;
        _tmp_Deleted = _cursor.getInt(_cursorIndexOfDeleted);
        _tmpDeleted = _tmp_Deleted != 0;
        final Date _tmpInsertedAt;
        final Long _tmp_InsertedAt;
        if (_cursor.isNull(_cursorIndexOfInsertedAt)) {
          _tmp_InsertedAt = null;
        } else {
          _tmp_InsertedAt = _cursor.getLong(_cursorIndexOfInsertedAt);
        }
        final Date _tmp_InsertedAt_1 = __converters.fromTimestamp(_tmp_InsertedAt);
        if (_tmp_InsertedAt_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpInsertedAt = _tmp_InsertedAt_1;
        }
        final Date _tmpUpdatedAt;
        final Long _tmp_UpdatedAt;
        if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
          _tmp_UpdatedAt = null;
        } else {
          _tmp_UpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
        }
        final Date _tmp_UpdatedAt_1 = __converters.fromTimestamp(_tmp_UpdatedAt);
        if (_tmp_UpdatedAt_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpUpdatedAt = _tmp_UpdatedAt_1;
        }
        final Date _tmpDeletedAt;
        final Long _tmp_DeletedAt;
        if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
          _tmp_DeletedAt = null;
        } else {
          _tmp_DeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
        }
        _tmpDeletedAt = __converters.fromTimestamp(_tmp_DeletedAt);
        final boolean _tmpSynced;
        final int _tmp_Synced;
        _tmp_Synced = _cursor.getInt(_cursorIndexOfSynced);
        _tmpSynced = _tmp_Synced != 0;
        final boolean _tmpPendingServerUpload;
        final int _tmp_PendingServerUpload;
        _tmp_PendingServerUpload = _cursor.getInt(_cursorIndexOfPendingServerUpload);
        _tmpPendingServerUpload = _tmp_PendingServerUpload != 0;
        _item = new AreaDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpEnterpriseId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDeleted,_tmpInsertedAt,_tmpUpdatedAt,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list. The Converters used by this class are created here in __converters and
  // are not supplied from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
