/*
 * Maps rows of the smart_pins_asset SQLite table to and from AssetDbEntity through Room. Writes go
 * through two statement adapters built once in the constructor: a full-row upsert used by
 * insertAll and a partial error-state update used by insertBriefAll, each run in a transaction on
 * the shared RoomDatabase. Reads bind their arguments into a RoomSQLiteQuery, open a cursor, look
 * up column positions by name and rebuild each row field by field, turning 0/1 integers into
 * booleans and stored timestamps into Date through the shared Converters instance. The
 * Flow-returning reads hand that mapping to CoroutinesRoom so it can run again, while the blocking
 * reads run once on the calling thread and release their statement before returning.
 */
package com.renvevex.lime.data.database.entities.smartPins.asset;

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
 * Room implementation of AssetDao over the smart_pins_asset table. searchAreaAssets also reads
 * smart_pins_asset_fts, which Room keeps in step with smart_pins_asset through triggers. Each write runs in its own transaction;
 * the Flow queries re-run whenever smart_pins_asset changes.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AssetDao_Impl implements AssetDao {
  // The shared database handle behind every query, transaction and compiled statement;
  // CoroutinesRoom.createFlow also uses it to learn when a watched table has changed.
  private final RoomDatabase __db;

  // Upsert tries the INSERT first and runs the UPDATE only on a conflict on the primary key.
  private final EntityUpsertionAdapter<AssetDbEntity> __upsertionAdapterOfAssetDbEntity;

  // Writes the error state of a partial UpdateErrorAssetDbEntity onto the stored row with the same
  // uuid; the other columns keep their values.
  private final EntityDeletionOrUpdateAdapter<UpdateErrorAssetDbEntity> __updateAdapterOfUpdateErrorAssetDbEntityAsAssetDbEntity;

  // Dates are stored as epoch milliseconds.
  private final Converters __converters = new Converters();

  // Builds both write adapters once against the same database, so their SQL is compiled on first
  // use and reused afterwards. Each adapter pairs the SQL string from createQuery with a bind
  // method, and the placeholder numbers in bind must follow the column order of that string
  // exactly.
  public AssetDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // The partial adapter sets nine columns and uses placeholder 10 as the WHERE key, so it
    // changes a row only when a stored row already has the entity's uuid; an entity with no such
    // row changes nothing and adds no row.
    this.__updateAdapterOfUpdateErrorAssetDbEntityAsAssetDbEntity = new EntityDeletionOrUpdateAdapter<UpdateErrorAssetDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement with an exception; inside
        // insertBriefAll that exception skips setTransactionSuccessful, so every update in the
        // batch is rolled back.
        return "UPDATE OR ABORT `smart_pins_asset` SET `uuid` = ?,`id` = ?,`area_id` = ?,`has_error` = ?,`error_message` = ?,`inserted_at` = ?,`last_update` = ?,`deleted_at` = ?,`is_synced` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final UpdateErrorAssetDbEntity entity) {
        // uuid is bound twice, once here as a SET value and once at position 10 as the WHERE key,
        // so the matched row keeps the uuid it already has.
        statement.bindString(1, entity.getUuid());
        statement.bindLong(2, entity.getId());
        statement.bindLong(3, entity.getAreaId());
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers below
        // turn the integer back into a boolean with != 0.
        final int _tmp_4 = entity.getHasError() ? 1 : 0;
        statement.bindLong(4, _tmp_4);
        // A null message sets error_message to SQL NULL rather than keeping the old text, so
        // passing null here clears a stored message.
        if (entity.getErrorMessage() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getErrorMessage());
        }
        // Dates go through the converter; when it yields null the column becomes NULL, and for
        // inserted_at or last_update that makes every later read of this row throw, because the
        // readers require both.
        final Long _tmp_6 = __converters.dateToTimestamp(entity.getInsertedAt());
        if (_tmp_6 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_6);
        }
        final Long _tmp_7 = __converters.dateToTimestamp(entity.getLastUpdate());
        if (_tmp_7 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_7);
        }
        // deleted_at is the only date column that the readers accept as NULL.
        final Long _tmp_8 = __converters.dateToTimestamp(entity.getDeletedAt());
        if (_tmp_8 == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp_8);
        }
        // is_synced is also taken from the partial entity, so an error update overwrites the sync
        // flag with whatever value that entity carries.
        final int _tmp_9 = entity.getSynced() ? 1 : 0;
        statement.bindLong(9, _tmp_9);
        statement.bindString(10, entity.getUuid());
      }
    };
    // The upsertion adapter wraps an insert adapter and an update adapter over the same eighteen
    // columns. Both bind methods must number placeholders 1 to 18 the same way, or an insert and
    // an update of the same entity would store different values.
    this.__upsertionAdapterOfAssetDbEntity = new EntityUpsertionAdapter<AssetDbEntity>(new EntityInsertionAdapter<AssetDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Plain INSERT with no OR clause; the constraint error it raises on a duplicate key is the
        // signal the wrapping adapter reacts to.
        return "INSERT INTO `smart_pins_asset` (`uuid`,`id`,`name`,`area_id`,`position_latitude`,`position_longitude`,`description`,`serial_number`,`model_number`,`has_error`,`error_message`,`deleted`,`inserted_at`,`last_update`,`deleted_at`,`is_synced`,`pending_server_upload`,`pending_server_transfer`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssetDbEntity entity) {
        // Placeholders 1 to 18 follow the INSERT column list one for one. A new column has to be
        // added to both SQL strings and to both bind methods at the same position.
        statement.bindString(1, entity.getUuid());
        statement.bindLong(2, entity.getId());
        // uuid and name are bound as plain strings; only description, serial_number, model_number
        // and error_message have a path that writes NULL.
        statement.bindString(3, entity.getName());
        statement.bindLong(4, entity.getAreaId());
        // Coordinates are stored as REAL doubles with no rounding or range check, so a latitude of
        // 48.8584 and a longitude of 2.2945 are written exactly as given.
        statement.bindDouble(5, entity.getPositionLatitude());
        statement.bindDouble(6, entity.getPositionLongitude());
        if (entity.getDescription() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDescription());
        }
        if (entity.getSerialNumber() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSerialNumber());
        }
        if (entity.getModelNumber() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getModelNumber());
        }
        // Booleans are written as 1 or 0. The pending_* filters in the list queries below compare
        // against exactly 1, which lines up with what this binder stores for true.
        final int _tmp_10 = entity.getHasError() ? 1 : 0;
        statement.bindLong(10, _tmp_10);
        if (entity.getErrorMessage() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getErrorMessage());
        }
        final int _tmp_12 = entity.getDeleted() ? 1 : 0;
        statement.bindLong(12, _tmp_12);
        // All three dates share one converter; a null result writes NULL, and the readers accept
        // that only for deleted_at.
        final Long _tmp_13 = __converters.dateToTimestamp(entity.getInsertedAt());
        if (_tmp_13 == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, _tmp_13);
        }
        final Long _tmp_14 = __converters.dateToTimestamp(entity.getLastUpdate());
        if (_tmp_14 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_14);
        }
        final Long _tmp_15 = __converters.dateToTimestamp(entity.getDeletedAt());
        if (_tmp_15 == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, _tmp_15);
        }
        final int _tmp_16 = entity.getSynced() ? 1 : 0;
        statement.bindLong(16, _tmp_16);
        // These two flags are the columns that getAssetsPendingServerUploadFromList and
        // getAssetsPendingAreaTransferFromList select on.
        final int _tmp_17 = entity.getPendingServerUpload() ? 1 : 0;
        statement.bindLong(17, _tmp_17);
        final int _tmp_18 = entity.getPendingServerTransfer() ? 1 : 0;
        statement.bindLong(18, _tmp_18);
      }
    }, new EntityDeletionOrUpdateAdapter<AssetDbEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Full-row UPDATE keyed on uuid. It overwrites all eighteen columns, so an optional field
        // that is null on the entity replaces the stored value with NULL instead of keeping it.
        return "UPDATE `smart_pins_asset` SET `uuid` = ?,`id` = ?,`name` = ?,`area_id` = ?,`position_latitude` = ?,`position_longitude` = ?,`description` = ?,`serial_number` = ?,`model_number` = ?,`has_error` = ?,`error_message` = ?,`deleted` = ?,`inserted_at` = ?,`last_update` = ?,`deleted_at` = ?,`is_synced` = ?,`pending_server_upload` = ?,`pending_server_transfer` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AssetDbEntity entity) {
        // Positions 1 to 18 match the insert binder exactly, and one extra position at the end
        // holds the WHERE key.
        statement.bindString(1, entity.getUuid());
        statement.bindLong(2, entity.getId());
        statement.bindString(3, entity.getName());
        statement.bindLong(4, entity.getAreaId());
        statement.bindDouble(5, entity.getPositionLatitude());
        statement.bindDouble(6, entity.getPositionLongitude());
        if (entity.getDescription() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDescription());
        }
        if (entity.getSerialNumber() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getSerialNumber());
        }
        if (entity.getModelNumber() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getModelNumber());
        }
        final int _tmp_10 = entity.getHasError() ? 1 : 0;
        statement.bindLong(10, _tmp_10);
        if (entity.getErrorMessage() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getErrorMessage());
        }
        final int _tmp_12 = entity.getDeleted() ? 1 : 0;
        statement.bindLong(12, _tmp_12);
        final Long _tmp_13 = __converters.dateToTimestamp(entity.getInsertedAt());
        if (_tmp_13 == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, _tmp_13);
        }
        final Long _tmp_14 = __converters.dateToTimestamp(entity.getLastUpdate());
        if (_tmp_14 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_14);
        }
        final Long _tmp_15 = __converters.dateToTimestamp(entity.getDeletedAt());
        if (_tmp_15 == null) {
          statement.bindNull(15);
        } else {
          statement.bindLong(15, _tmp_15);
        }
        final int _tmp_16 = entity.getSynced() ? 1 : 0;
        statement.bindLong(16, _tmp_16);
        final int _tmp_17 = entity.getPendingServerUpload() ? 1 : 0;
        statement.bindLong(17, _tmp_17);
        final int _tmp_18 = entity.getPendingServerTransfer() ? 1 : 0;
        statement.bindLong(18, _tmp_18);
        // Position 19 picks the stored row by the entity's own uuid, the same value just written
        // to position 1.
        statement.bindString(19, entity.getUuid());
      }
    });
  }

  // Upserts every entity in the list in one transaction. Either all rows are inserted or updated,
  // or, if any statement throws, endTransaction runs without the success mark and all of them roll
  // back. An empty list opens and commits a transaction that changes nothing. The call blocks the
  // calling thread.
  @Override
  public void insertAll(final List<AssetDbEntity> assets) {
    // Throws when called from a coroutine context inherited from a suspending Room transaction
    // while not on that transaction's thread, where blocking database access is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfAssetDbEntity.upsert(assets);
      // Reached only when upsert returns normally; without this mark, the endTransaction in
      // finally rolls the batch back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Applies each partial error-state update inside one transaction. handleMultiple runs the UPDATE
  // once per element, so entities whose uuid is not stored are skipped without error while the
  // rest still commit. No row is ever added by this method.
  @Override
  public void insertBriefAll(final List<UpdateErrorAssetDbEntity> assets) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple counts the rows it changed, but that count is not passed on because the
      // method returns void, so a caller cannot tell how many uuids matched.
      __updateAdapterOfUpdateErrorAssetDbEntityAsAssetDbEntity.handleMultiple(assets);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes matching rows outright in one transaction; it does not set the deleted flag or
  // deleted_at. For example, three uuids produce DELETE ... WHERE uuid IN (?,?,?) with the uuids
  // bound at positions 1, 2 and 3, and any uuid not in the table is ignored.
  @Override
  public void deleteAssetsByUuids(final List<String> assetUuids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM `smart_pins_asset` WHERE uuid IN (");
    final int _inputSize_assetUuids = assetUuids.size();
    // appendPlaceholders writes one comma-separated ? for each element, so the SQL text depends on
    // the list size. An empty list yields IN (), which SQLite accepts and which matches no row. A
    // very long list can exceed SQLite's cap on bound parameters and fail when compiled.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_assetUuids);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled and bound before the transaction opens; only the execution runs
    // inside it.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item_assetUuids : assetUuids) {
      // A null element binds NULL, and uuid IN (NULL) never matches, so null entries delete
      // nothing.
      if (_item_assetUuids == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item_assetUuids);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which is not returned to the
      // caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Emits every asset of one area, newest last_update first, and emits again after each change to
  // smart_pins_asset, such as an insertAll or a delete. Rows with the same last_update have no
  // fixed order between them. An area with no assets emits an empty list, not null.
  @Override
  public Flow<List<AssetDbEntity>> getAreaAssets(final int areaId) {
    // There is no condition on deleted or deleted_at, so rows flagged as deleted are included and
    // the caller has to filter them.
    final String _sql = "SELECT * FROM smart_pins_asset WHERE area_id = ? ORDER BY `last_update` DESC";
    // The query object is acquired and bound once. The Callable below reuses it on every run, so
    // it is released in finalize and not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, areaId);
    _argIndex++;
    // false means each run is not wrapped in a transaction. The table array is the list the
    // invalidation tracker watches, so changes to any other table do not cause a new emission.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"smart_pins_asset"}, new Callable<List<AssetDbEntity>>() {
      @Override
      @Nullable
      public List<AssetDbEntity> call() throws Exception {
        // Each run opens a fresh cursor over the same bound query, and the try/finally closes it
        // even when a row fails to map.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run rather than assumed from SELECT *,
          // so column order in the table does not matter. A column that is missing makes this
          // lookup throw before any row is read.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
          final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
          final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfModelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "model_number");
          final int _cursorIndexOfHasError = CursorUtil.getColumnIndexOrThrow(_cursor, "has_error");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
          final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
          final int _cursorIndexOfPendingServerTransfer = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_transfer");
          // Sized from the row count so the list does not have to grow while it fills.
          final List<AssetDbEntity> _result = new ArrayList<AssetDbEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AssetDbEntity _item;
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpAreaId;
            _tmpAreaId = _cursor.getInt(_cursorIndexOfAreaId);
            final double _tmpPositionLatitude;
            _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
            final double _tmpPositionLongitude;
            _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
            final String _tmpDescription;
            // Only the four optional text columns are checked with isNull; a NULL stays null in
            // the entity and is not turned into an empty string.
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final String _tmpModelNumber;
            if (_cursor.isNull(_cursorIndexOfModelNumber)) {
              _tmpModelNumber = null;
            } else {
              _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
            }
            final boolean _tmpHasError;
            final int _tmp_HasError;
            _tmp_HasError = _cursor.getInt(_cursorIndexOfHasError);
            // Any non-zero integer counts as true, so a stored 2 reads as true just like 1.
            _tmpHasError = _tmp_HasError != 0;
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
            final boolean _tmpDeleted;
            final int _tmp_Deleted;
            _tmp_Deleted = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp_Deleted != 0;
            final Date _tmpInsertedAt;
            final Long _tmp_InsertedAt;
            // The timestamp is read into a nullable Long first, so SQL NULL reaches the converter
            // as null rather than as 0.
            if (_cursor.isNull(_cursorIndexOfInsertedAt)) {
              _tmp_InsertedAt = null;
            } else {
              _tmp_InsertedAt = _cursor.getLong(_cursorIndexOfInsertedAt);
            }
            final Date _tmp_InsertedAt_1 = __converters.fromTimestamp(_tmp_InsertedAt);
            // inserted_at must convert to a Date. If the converter yields null, the whole run
            // throws and this emission fails, not only the one row.
            if (_tmp_InsertedAt_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpInsertedAt = _tmp_InsertedAt_1;
            }
            final Date _tmpLastUpdate;
            final Long _tmp_LastUpdate;
            if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
              _tmp_LastUpdate = null;
            } else {
              _tmp_LastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            }
            final Date _tmp_LastUpdate_1 = __converters.fromTimestamp(_tmp_LastUpdate);
            // last_update follows the same non-null rule, and it is also this query's sort key.
            if (_tmp_LastUpdate_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpLastUpdate = _tmp_LastUpdate_1;
            }
            final Date _tmpDeletedAt;
            final Long _tmp_DeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmp_DeletedAt = null;
            } else {
              _tmp_DeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            // deleted_at may stay null; the converter's result is used as it is, so an asset that
            // was never deleted carries a null deletion date.
            _tmpDeletedAt = __converters.fromTimestamp(_tmp_DeletedAt);
            final boolean _tmpSynced;
            final int _tmp_Synced;
            _tmp_Synced = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_Synced != 0;
            final boolean _tmpPendingServerUpload;
            final int _tmp_PendingServerUpload;
            _tmp_PendingServerUpload = _cursor.getInt(_cursorIndexOfPendingServerUpload);
            _tmpPendingServerUpload = _tmp_PendingServerUpload != 0;
            final boolean _tmpPendingServerTransfer;
            final int _tmp_PendingServerTransfer;
            _tmp_PendingServerTransfer = _cursor.getInt(_cursorIndexOfPendingServerTransfer);
            _tmpPendingServerTransfer = _tmp_PendingServerTransfer != 0;
            // Arguments are positional and follow the entity constructor's parameter order; any
            // change to that order has to be made here and in every other read method that builds
            // the entity.
            _item = new AssetDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpAreaId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDescription,_tmpSerialNumber,_tmpModelNumber,_tmpHasError,_tmpErrorMessage,_tmpDeleted,_tmpInsertedAt,_tmpLastUpdate,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload,_tmpPendingServerTransfer);
            _result.add(_item);
          }
          // The list holds rows in the order of the SQL, newest last_update first.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Runs only when the Callable is garbage-collected, so the bound query stays held for as
      // long as the Flow can still run it again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits the assets of one area that match in either of two ways: action as a substring of name,
  // or query through a full-text MATCH on smart_pins_asset_fts, linked back by uuid. The area
  // filter applies to both ways because it sits outside the parentheses. For example, areaId 3,
  // action "pump" and query "valve" return each area-3 row whose name contains "pump" or whose
  // indexed text matches "valve", once, newest last_update first.
  @Override
  public Flow<List<AssetDbEntity>> searchAreaAssets(final int areaId, final String action, final String query) {
    // The pattern is built in SQL as '%' || ? || '%', so action "pump" becomes %pump%; any % or _
    // inside action also works as a wildcard. SQLite LIKE ignores case for ASCII letters, so "Pump
    // Room" matches as well.
    final String _sql = "SELECT * FROM smart_pins_asset WHERE area_id = ? AND (name LIKE '%' || ? || '%' OR uuid IN (SELECT uuid FROM smart_pins_asset_fts WHERE smart_pins_asset_fts MATCH ?)) ORDER BY `last_update` DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, areaId);
    _argIndex++;
    // A null action binds NULL; concatenating NULL yields NULL, so the name branch matches nothing
    // and only the full-text branch can return rows.
    if (action == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, action);
    }
    _argIndex++;
    // query goes to MATCH unchanged and is read as full-text query syntax, so quotes and operators
    // in it change what matches, and malformed syntax makes SQLite raise an error when the query
    // runs.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex++;
    // Both tables are watched, so a change to either one runs the search again.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"smart_pins_asset", "smart_pins_asset_fts"}, new Callable<List<AssetDbEntity>>() {
      @Override
      @Nullable
      public List<AssetDbEntity> call() throws Exception {
        // The same bound three-argument query is executed on each run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The outer SELECT * reads only smart_pins_asset, so the names resolve here exactly as
          // in getAreaAssets.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
          final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
          final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfModelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "model_number");
          final int _cursorIndexOfHasError = CursorUtil.getColumnIndexOrThrow(_cursor, "has_error");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
          final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
          final int _cursorIndexOfPendingServerTransfer = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_transfer");
          // An asset that matches both branches appears once, because the filter is one WHERE over
          // smart_pins_asset rather than a UNION of two results.
          final List<AssetDbEntity> _result = new ArrayList<AssetDbEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AssetDbEntity _item;
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpAreaId;
            _tmpAreaId = _cursor.getInt(_cursorIndexOfAreaId);
            final double _tmpPositionLatitude;
            _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
            final double _tmpPositionLongitude;
            _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final String _tmpModelNumber;
            if (_cursor.isNull(_cursorIndexOfModelNumber)) {
              _tmpModelNumber = null;
            } else {
              _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
            }
            final boolean _tmpHasError;
            final int _tmp_HasError;
            _tmp_HasError = _cursor.getInt(_cursorIndexOfHasError);
            // Stored flags are read back with != 0, the reverse of the 1/0 the binders write.
            _tmpHasError = _tmp_HasError != 0;
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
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
            // A NULL inserted_at in any matching row fails the whole emission of the search.
            if (_tmp_InsertedAt_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpInsertedAt = _tmp_InsertedAt_1;
            }
            final Date _tmpLastUpdate;
            final Long _tmp_LastUpdate;
            if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
              _tmp_LastUpdate = null;
            } else {
              _tmp_LastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            }
            final Date _tmp_LastUpdate_1 = __converters.fromTimestamp(_tmp_LastUpdate);
            if (_tmp_LastUpdate_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpLastUpdate = _tmp_LastUpdate_1;
            }
            final Date _tmpDeletedAt;
            final Long _tmp_DeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmp_DeletedAt = null;
            } else {
              _tmp_DeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            // The search does not skip rows flagged as deleted; the deleted flag and deleted_at
            // come back for the caller to check.
            _tmpDeletedAt = __converters.fromTimestamp(_tmp_DeletedAt);
            final boolean _tmpSynced;
            final int _tmp_Synced;
            _tmp_Synced = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_Synced != 0;
            final boolean _tmpPendingServerUpload;
            final int _tmp_PendingServerUpload;
            _tmp_PendingServerUpload = _cursor.getInt(_cursorIndexOfPendingServerUpload);
            _tmpPendingServerUpload = _tmp_PendingServerUpload != 0;
            final boolean _tmpPendingServerTransfer;
            final int _tmp_PendingServerTransfer;
            _tmp_PendingServerTransfer = _cursor.getInt(_cursorIndexOfPendingServerTransfer);
            _tmpPendingServerTransfer = _tmp_PendingServerTransfer != 0;
            // Built with the same positional argument order as in the other read methods.
            _item = new AssetDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpAreaId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDescription,_tmpSerialNumber,_tmpModelNumber,_tmpHasError,_tmpErrorMessage,_tmpDeleted,_tmpInsertedAt,_tmpLastUpdate,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload,_tmpPendingServerTransfer);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the three-argument query only once the Flow's Callable is finalized.
        _statement.release();
      }
    });
  }

  // One-shot lookup that blocks the caller: it returns the asset with this uuid, or null when no
  // row has it. A null assetUuid binds NULL, and uuid = NULL is never true in SQL, so it also
  // returns null.
  @Override
  public AssetDbEntity getAssetByUuid(final String assetUuid) {
    final String _sql = "SELECT * FROM `smart_pins_asset` WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (assetUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assetUuid);
    }
    _argIndex++;
    // Checked after binding but before the database is touched; it throws in the same case as in
    // insertAll.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
      final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfModelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "model_number");
      final int _cursorIndexOfHasError = CursorUtil.getColumnIndexOrThrow(_cursor, "has_error");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
      final int _cursorIndexOfPendingServerTransfer = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_transfer");
      final AssetDbEntity _result;
      // Only the first row is mapped. moveToFirst is false on an empty result, and that is the
      // path to the null return.
      if (_cursor.moveToFirst()) {
        final AssetDbEntity _item;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpAreaId;
        _tmpAreaId = _cursor.getInt(_cursorIndexOfAreaId);
        final double _tmpPositionLatitude;
        _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
        final double _tmpPositionLongitude;
        _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        final String _tmpModelNumber;
        if (_cursor.isNull(_cursorIndexOfModelNumber)) {
          _tmpModelNumber = null;
        } else {
          _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
        }
        final boolean _tmpHasError;
        final int _tmp_HasError;
        _tmp_HasError = _cursor.getInt(_cursorIndexOfHasError);
        _tmpHasError = _tmp_HasError != 0;
        final String _tmpErrorMessage;
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _tmpErrorMessage = null;
        } else {
          _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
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
          // The non-null date rule holds here too: a stored NULL inserted_at makes the lookup
          // throw instead of returning null.
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpInsertedAt = _tmp_InsertedAt_1;
        }
        final Date _tmpLastUpdate;
        final Long _tmp_LastUpdate;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_LastUpdate = null;
        } else {
          _tmp_LastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        final Date _tmp_LastUpdate_1 = __converters.fromTimestamp(_tmp_LastUpdate);
        if (_tmp_LastUpdate_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpLastUpdate = _tmp_LastUpdate_1;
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
        final boolean _tmpPendingServerTransfer;
        final int _tmp_PendingServerTransfer;
        _tmp_PendingServerTransfer = _cursor.getInt(_cursorIndexOfPendingServerTransfer);
        _tmpPendingServerTransfer = _tmp_PendingServerTransfer != 0;
        _item = new AssetDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpAreaId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDescription,_tmpSerialNumber,_tmpModelNumber,_tmpHasError,_tmpErrorMessage,_tmpDeleted,_tmpInsertedAt,_tmpLastUpdate,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload,_tmpPendingServerTransfer);
        // The row found becomes the result; any further rows the cursor might hold are not read.
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Unlike the Flow queries, the statement is released as soon as this single run ends,
      // because nothing reuses it.
      _cursor.close();
      _statement.release();
    }
  }

  // Observable form of getAssetByUuid: the list is empty when no row has the uuid and otherwise
  // holds the row. It emits again after any change to smart_pins_asset, even to other rows, so a
  // collector can receive the same content more than once.
  @Override
  public Flow<List<AssetDbEntity>> queryAssetByUuid(final String assetUuid) {
    final String _sql = "SELECT * FROM `smart_pins_asset` WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (assetUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, assetUuid);
    }
    _argIndex++;
    // Runs again on every invalidation of the table; because the result is a list, a missing asset
    // shows up as an empty list rather than null.
    return CoroutinesRoom.createFlow(__db, false, new String[] {"smart_pins_asset"}, new Callable<List<AssetDbEntity>>() {
      @Override
      @Nullable
      public List<AssetDbEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
          final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
          final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
          final int _cursorIndexOfModelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "model_number");
          final int _cursorIndexOfHasError = CursorUtil.getColumnIndexOrThrow(_cursor, "has_error");
          final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
          final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
          final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
          final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
          final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
          final int _cursorIndexOfPendingServerTransfer = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_transfer");
          // Usually holds zero or one entity, since the rows are selected by a single uuid.
          final List<AssetDbEntity> _result = new ArrayList<AssetDbEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AssetDbEntity _item;
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpAreaId;
            _tmpAreaId = _cursor.getInt(_cursorIndexOfAreaId);
            final double _tmpPositionLatitude;
            _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
            final double _tmpPositionLongitude;
            _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpSerialNumber;
            if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
              _tmpSerialNumber = null;
            } else {
              _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            }
            final String _tmpModelNumber;
            if (_cursor.isNull(_cursorIndexOfModelNumber)) {
              _tmpModelNumber = null;
            } else {
              _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
            }
            final boolean _tmpHasError;
            final int _tmp_HasError;
            _tmp_HasError = _cursor.getInt(_cursorIndexOfHasError);
            _tmpHasError = _tmp_HasError != 0;
            final String _tmpErrorMessage;
            if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
              _tmpErrorMessage = null;
            } else {
              _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
            }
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
            // A NULL inserted_at on the watched row makes this emission throw instead of producing
            // the list.
            if (_tmp_InsertedAt_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpInsertedAt = _tmp_InsertedAt_1;
            }
            final Date _tmpLastUpdate;
            final Long _tmp_LastUpdate;
            if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
              _tmp_LastUpdate = null;
            } else {
              _tmp_LastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
            }
            final Date _tmp_LastUpdate_1 = __converters.fromTimestamp(_tmp_LastUpdate);
            if (_tmp_LastUpdate_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
            } else {
              _tmpLastUpdate = _tmp_LastUpdate_1;
            }
            final Date _tmpDeletedAt;
            final Long _tmp_DeletedAt;
            if (_cursor.isNull(_cursorIndexOfDeletedAt)) {
              _tmp_DeletedAt = null;
            } else {
              _tmp_DeletedAt = _cursor.getLong(_cursorIndexOfDeletedAt);
            }
            // deleted_at passes through as null for a row that has no deletion date.
            _tmpDeletedAt = __converters.fromTimestamp(_tmp_DeletedAt);
            final boolean _tmpSynced;
            final int _tmp_Synced;
            _tmp_Synced = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_Synced != 0;
            final boolean _tmpPendingServerUpload;
            final int _tmp_PendingServerUpload;
            _tmp_PendingServerUpload = _cursor.getInt(_cursorIndexOfPendingServerUpload);
            _tmpPendingServerUpload = _tmp_PendingServerUpload != 0;
            final boolean _tmpPendingServerTransfer;
            final int _tmp_PendingServerTransfer;
            _tmp_PendingServerTransfer = _cursor.getInt(_cursorIndexOfPendingServerTransfer);
            _tmpPendingServerTransfer = _tmp_PendingServerTransfer != 0;
            _item = new AssetDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpAreaId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDescription,_tmpSerialNumber,_tmpModelNumber,_tmpHasError,_tmpErrorMessage,_tmpDeleted,_tmpInsertedAt,_tmpLastUpdate,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload,_tmpPendingServerTransfer);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The one-argument query is returned only once the Callable is finalized.
        _statement.release();
      }
    });
  }

  // Emits the smallest id in the table, or null when the table is empty, and emits again after
  // each change to it. For example, ids -3, 5 and 12 give -3; after the row with -3 is deleted,
  // the next emission is 5.
  @Override
  public Flow<Integer> getMinAssetId() {
    // MIN runs over the whole table, including rows flagged as deleted, because there is no WHERE.
    final String _sql = "SELECT MIN(id) FROM `smart_pins_asset`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    int _argIndex = 1;
    return CoroutinesRoom.createFlow(__db, false, new String[] {"smart_pins_asset"}, new Callable<Integer>() {
      @Override
      @Nullable
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // An aggregate without GROUP BY returns one row even on an empty table, with NULL in
          // column 0; that NULL is the case that yields null. The else branch covers a cursor with
          // no row at all.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              // The value is read by position 0 because the aggregate column has no column name to
              // look up.
              _result = _cursor.getInt(0);
            }
          } else {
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

  // Blocks the caller. Among the given ids it picks the row with the smallest id that has a
  // non-null uuid and returns that row in full, or null when none qualifies. For example, with ids
  // [9, 4, 7] where row 4 has a NULL uuid and rows 7 and 9 have uuids, the subquery yields 7 and
  // row 7 is returned.
  @Override
  public AssetDbEntity getOldestSyncedAssetFromList(final List<Integer> localAssetIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The inner query narrows the candidates to one number, oldest_synced_id, and the join then
    // fetches the full row for it. Filtering on uuid IS NOT NULL inside and outside keeps a row
    // with a NULL uuid from being picked through a shared id.
    _stringBuilder.append("SELECT * FROM smart_pins_asset INNER JOIN ( SELECT MIN(id) AS oldest_synced_id FROM smart_pins_asset WHERE uuid IS NOT NULL AND id IN (");
    final int _inputSize_localAssetIds = localAssetIds.size();
    // One placeholder per element; repeated ids make no difference because IN ignores duplicates.
    // An empty list yields IN (), which matches nothing, so MIN is NULL, the join finds no row and
    // the method returns null.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_localAssetIds);
    _stringBuilder.append(") ) AS MinIdTable WHERE smart_pins_asset.id = MinIdTable.oldest_synced_id AND smart_pins_asset.uuid IS NOT NULL");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size, since the list supplies every placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize_localAssetIds + 0);
    int _argIndex = 1;
    for (Integer _item_localAssetIds : localAssetIds) {
      // A null element binds NULL, which id IN (...) never matches.
      if (_item_localAssetIds == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item_localAssetIds);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // SELECT * over the join also returns the oldest_synced_id column; the name lookups below skip
    // it and find the smart_pins_asset columns.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
      final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfModelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "model_number");
      final int _cursorIndexOfHasError = CursorUtil.getColumnIndexOrThrow(_cursor, "has_error");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
      final int _cursorIndexOfPendingServerTransfer = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_transfer");
      final AssetDbEntity _result;
      // If several rows share the smallest id and have uuids, only the first one the cursor
      // returns is mapped.
      if (_cursor.moveToFirst()) {
        final AssetDbEntity _item;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpAreaId;
        _tmpAreaId = _cursor.getInt(_cursorIndexOfAreaId);
        final double _tmpPositionLatitude;
        _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
        final double _tmpPositionLongitude;
        _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        final String _tmpModelNumber;
        if (_cursor.isNull(_cursorIndexOfModelNumber)) {
          _tmpModelNumber = null;
        } else {
          _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
        }
        final boolean _tmpHasError;
        final int _tmp_HasError;
        _tmp_HasError = _cursor.getInt(_cursorIndexOfHasError);
        _tmpHasError = _tmp_HasError != 0;
        final String _tmpErrorMessage;
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _tmpErrorMessage = null;
        } else {
          _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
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
        // A NULL inserted_at on the chosen row makes this method throw rather than return null.
        if (_tmp_InsertedAt_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpInsertedAt = _tmp_InsertedAt_1;
        }
        final Date _tmpLastUpdate;
        final Long _tmp_LastUpdate;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_LastUpdate = null;
        } else {
          _tmp_LastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        final Date _tmp_LastUpdate_1 = __converters.fromTimestamp(_tmp_LastUpdate);
        if (_tmp_LastUpdate_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpLastUpdate = _tmp_LastUpdate_1;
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
        final boolean _tmpPendingServerTransfer;
        final int _tmp_PendingServerTransfer;
        _tmp_PendingServerTransfer = _cursor.getInt(_cursorIndexOfPendingServerTransfer);
        _tmpPendingServerTransfer = _tmp_PendingServerTransfer != 0;
        // Positional arguments in the same order as in the other read methods.
        _item = new AssetDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpAreaId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDescription,_tmpSerialNumber,_tmpModelNumber,_tmpHasError,_tmpErrorMessage,_tmpDeleted,_tmpInsertedAt,_tmpLastUpdate,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload,_tmpPendingServerTransfer);
        _result = _item;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released on both the return path and the exception
      // path.
      _cursor.close();
      _statement.release();
    }
  }

  // Blocks the caller and returns the rows among the given ids whose pending_server_upload is
  // stored as 1. For example, ids [2, 5, 8] where only 5 and 8 are flagged return those two. With
  // no ORDER BY, the order follows SQLite's scan and not the input order. An empty or unmatched
  // list returns an empty list.
  @Override
  public List<AssetDbEntity> getAssetsPendingServerUploadFromList(final List<Integer> assetIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // = 1 matches exactly the value the binders store for true.
    _stringBuilder.append("SELECT * FROM `smart_pins_asset` WHERE pending_server_upload = 1 AND id IN (");
    final int _inputSize_assetIds = assetIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_assetIds);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count is the list size because only the id list is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize_assetIds + 0);
    int _argIndex = 1;
    for (Integer _item_assetIds : assetIds) {
      // A null id binds NULL and selects nothing.
      if (_item_assetIds == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item_assetIds);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
      final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfModelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "model_number");
      final int _cursorIndexOfHasError = CursorUtil.getColumnIndexOrThrow(_cursor, "has_error");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
      final int _cursorIndexOfPendingServerTransfer = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_transfer");
      // Sized from the row count; the list is empty when no id matches.
      final List<AssetDbEntity> _result = new ArrayList<AssetDbEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AssetDbEntity _item;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpAreaId;
        _tmpAreaId = _cursor.getInt(_cursorIndexOfAreaId);
        final double _tmpPositionLatitude;
        _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
        final double _tmpPositionLongitude;
        _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        final String _tmpModelNumber;
        if (_cursor.isNull(_cursorIndexOfModelNumber)) {
          _tmpModelNumber = null;
        } else {
          _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
        }
        final boolean _tmpHasError;
        final int _tmp_HasError;
        _tmp_HasError = _cursor.getInt(_cursorIndexOfHasError);
        _tmpHasError = _tmp_HasError != 0;
        final String _tmpErrorMessage;
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _tmpErrorMessage = null;
        } else {
          _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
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
          // A flagged row with a NULL inserted_at makes the whole call throw rather than leave
          // that row out.
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpInsertedAt = _tmp_InsertedAt_1;
        }
        final Date _tmpLastUpdate;
        final Long _tmp_LastUpdate;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_LastUpdate = null;
        } else {
          _tmp_LastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        final Date _tmp_LastUpdate_1 = __converters.fromTimestamp(_tmp_LastUpdate);
        if (_tmp_LastUpdate_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpLastUpdate = _tmp_LastUpdate_1;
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
        final boolean _tmpPendingServerTransfer;
        final int _tmp_PendingServerTransfer;
        _tmp_PendingServerTransfer = _cursor.getInt(_cursorIndexOfPendingServerTransfer);
        _tmpPendingServerTransfer = _tmp_PendingServerTransfer != 0;
        _item = new AssetDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpAreaId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDescription,_tmpSerialNumber,_tmpModelNumber,_tmpHasError,_tmpErrorMessage,_tmpDeleted,_tmpInsertedAt,_tmpLastUpdate,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload,_tmpPendingServerTransfer);
        _result.add(_item);
      }
      // The list is returned only after every row has been mapped; the cursor and statement are
      // freed in finally.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same shape as getAssetsPendingServerUploadFromList but selects on pending_server_transfer; an
  // asset flagged for both appears in both results. The result order is not tied to the order of
  // assetIds.
  @Override
  public List<AssetDbEntity> getAssetsPendingAreaTransferFromList(final List<Integer> assetIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // = 1 matches exactly the value the binders store for a true transfer flag.
    _stringBuilder.append("SELECT * FROM `smart_pins_asset` WHERE pending_server_transfer = 1 AND id IN (");
    final int _inputSize_assetIds = assetIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_assetIds);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize_assetIds + 0);
    int _argIndex = 1;
    // One bound value per id, in list order, filling the placeholders written just above.
    for (Integer _item_assetIds : assetIds) {
      if (_item_assetIds == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item_assetIds);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfPositionLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_latitude");
      final int _cursorIndexOfPositionLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "position_longitude");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serial_number");
      final int _cursorIndexOfModelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "model_number");
      final int _cursorIndexOfHasError = CursorUtil.getColumnIndexOrThrow(_cursor, "has_error");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "error_message");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfInsertedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "inserted_at");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
      final int _cursorIndexOfDeletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_at");
      final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "is_synced");
      final int _cursorIndexOfPendingServerUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_upload");
      final int _cursorIndexOfPendingServerTransfer = CursorUtil.getColumnIndexOrThrow(_cursor, "pending_server_transfer");
      // Empty when the list is empty, since IN () matches no row.
      final List<AssetDbEntity> _result = new ArrayList<AssetDbEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AssetDbEntity _item;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpAreaId;
        _tmpAreaId = _cursor.getInt(_cursorIndexOfAreaId);
        final double _tmpPositionLatitude;
        _tmpPositionLatitude = _cursor.getDouble(_cursorIndexOfPositionLatitude);
        final double _tmpPositionLongitude;
        _tmpPositionLongitude = _cursor.getDouble(_cursorIndexOfPositionLongitude);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpSerialNumber;
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _tmpSerialNumber = null;
        } else {
          _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        final String _tmpModelNumber;
        if (_cursor.isNull(_cursorIndexOfModelNumber)) {
          _tmpModelNumber = null;
        } else {
          _tmpModelNumber = _cursor.getString(_cursorIndexOfModelNumber);
        }
        final boolean _tmpHasError;
        final int _tmp_HasError;
        _tmp_HasError = _cursor.getInt(_cursorIndexOfHasError);
        _tmpHasError = _tmp_HasError != 0;
        final String _tmpErrorMessage;
        if (_cursor.isNull(_cursorIndexOfErrorMessage)) {
          _tmpErrorMessage = null;
        } else {
          _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        }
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
        final Date _tmpLastUpdate;
        final Long _tmp_LastUpdate;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmp_LastUpdate = null;
        } else {
          _tmp_LastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        }
        final Date _tmp_LastUpdate_1 = __converters.fromTimestamp(_tmp_LastUpdate);
        if (_tmp_LastUpdate_1 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.Date', but it was NULL.");
        } else {
          _tmpLastUpdate = _tmp_LastUpdate_1;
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
        final boolean _tmpPendingServerTransfer;
        final int _tmp_PendingServerTransfer;
        _tmp_PendingServerTransfer = _cursor.getInt(_cursorIndexOfPendingServerTransfer);
        _tmpPendingServerTransfer = _tmp_PendingServerTransfer != 0;
        _item = new AssetDbEntity(_tmpUuid,_tmpId,_tmpName,_tmpAreaId,_tmpPositionLatitude,_tmpPositionLongitude,_tmpDescription,_tmpSerialNumber,_tmpModelNumber,_tmpHasError,_tmpErrorMessage,_tmpDeleted,_tmpInsertedAt,_tmpLastUpdate,_tmpDeletedAt,_tmpSynced,_tmpPendingServerUpload,_tmpPendingServerTransfer);
        _result.add(_item);
      }
      // Each returned entity reflects the row as it was read, with no sorting applied.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns no converter classes: this DAO creates its own Converters instance in a field instead
  // of having the database supply one.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
