/*
 * Serves SQLite data through the Android ContentProvider interface, mapping each URI to a table
 * name with TalsatraUriMatcher and running reads and writes on one writable database held by a
 * TalsatraSQLiteHelper. getDataBase() sits between every operation and the database: it reopens
 * the helper when there is none or the helper is no longer user aligned, then notifies observers
 * of every initial table. onUserSwitchedEvent(), received through the event bus after onCreate()
 * registers, forces that check. Some selection strings carry commands instead of WHERE clauses:
 * raw SELECT and UPDATE statements, transaction control for update(), and DROP_ALL for delete().
 * Each write decides on change notification from the "update" query parameter, with a different
 * default per operation.
 */
package com.talsatra.common.persistence;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.bus.FBEventBus;
import com.talsatra.common.bus.events.user.UserSwitchEvent;
import com.talsatra.common.managers.TalsatraSQLiteHelper;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeArSceneNodeTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetArSceneTable;
import com.talsatra.common.persistence.knowledge.tables.KnowledgeAssetTable;
import com.talsatra.common.utils.JavaUtils;
import com.talsatra.common.utils.Log;
import com.google.android.gms.common.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class TalsatraContentProvider extends ContentProvider {

    /**
     * Set by the constructor, so getInstance() returns null until the system builds the provider,
     * and returns the most recently constructed instance after that.
     */
    private static TalsatraContentProvider sInstance;

    private static final String LOG_TAG = "TalsatraContentProvider";
    public static final boolean DEBUG_EXTRA_LOGS = false;

    /**
     * Filled in the constructor through getUriMatcher(), so a subclass override of that method
     * runs before the subclass's own field initializers.
     */
    protected final TalsatraUriMatcher mUriMatcher;


    /**
     * A sortOrder beginning with this word in any letter case is read as a row limit rather than
     * an ORDER BY clause.
     */
    private static final String SQL_LIMIT_CLAUSE = "LIMIT";
    /**
     * Only getDataBase() creates or replaces this helper, and dropAllDatabases() sets it to null
     * so that the next getDataBase() call opens a fresh one.
     */
    private TalsatraSQLiteHelper mDatabaseHelper;


    /**
     * Command strings passed as the selection argument: DROP_ALL is read by delete(), and the
     * three transaction values are read by update().
     */
    public static final String DROP_ALL = "drop_all";
    public static final String START_TRANSACTION = "start_transaction";
    public static final String TRANSACTION_SUCCESS = "transaction_success";
    public static final String END_TRANSACTION = "end_transaction";

    protected String getTableName(Uri uri) {
        return mUriMatcher.getTableName(uri);
    }

    @Override
    public String getType(@NotNull Uri uri) {
        return mUriMatcher.getType(uri);
    }

    /**
     * Called from the constructor; subclasses can override it to supply a different matcher.
     */
    protected TalsatraUriMatcher getUriMatcher() {
        return TalsatraUriMatcher.getInstance();
    }

    public static TalsatraContentProvider getInstance() {
        return sInstance;
    }

    public TalsatraContentProvider() {
        sInstance = this;
        mUriMatcher = getUriMatcher();
    }

    /**
     * Initializes DbUpdateInfoHolder before registering on the bus, so onUserSwitchedEvent can
     * only run once the holder exists.
     */
    @Override
    public boolean onCreate() {
        Log.d(LOG_TAG, "onCreate(), ");
        initDbUpdateInfoHolder();
        FBEventBus.getBus().register(this);
        return true;
    }

    /**
     * Synchronized so that concurrent callers cannot each create and close helpers. For example,
     * the first call finds no helper, so it creates one and notifies every initial table; later
     * calls on an aligned helper return its writable database unchanged.
     */
    private synchronized SQLiteDatabase getDataBase() {
        if (mDatabaseHelper == null || !mDatabaseHelper.isUserAligned()) {
            if (mDatabaseHelper != null) {
                // The old helper is closed before it is replaced, so its database connection is
                // not left open.
                mDatabaseHelper.close();
            }
            mDatabaseHelper = new TalsatraSQLiteHelper(getContext());
            Timber.d("Created new DB handler instance: %s", mDatabaseHelper.getDatabaseName());
            // A new database instance was opened, so observers of every table get notified
            for (Uri uri : DataBaseManager.getInitialTableList()) {
                ContentResolver resolver = getContentResolver();
                if (resolver != null) {
                    resolver.notifyChange(uri, null);
                }
            }
        }
        return mDatabaseHelper.getWritableDatabase();
    }

    protected void initDbUpdateInfoHolder() {
        DbUpdateInfoHolder.init(new DbUpdateInfoHolder());
    }

    /**
     * Calls getDataBase() only for its side effect: if the helper no longer matches the current
     * user, a new one is opened and observers are notified. The returned database is discarded.
     */
    @Subscribe
    public void onUserSwitchedEvent(UserSwitchEvent event) {
        Timber.d("onUserSwitchedEvent -> refresh DB instance and notify observers if any");
        getDataBase();
    }

    @Override
    public Cursor query(@NonNull Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {

        // A full SQL statement passed as selection is executed as a raw query.
        if (selection != null && selection.startsWith("SELECT ")) {
            // The URI, projection and sortOrder are ignored here. Matching is case-sensitive and
            // needs the trailing space, so "select ..." takes the later branches.
            return getDataBase().rawQuery(selection, selectionArgs);

            // This is interpretation of the projection based on index-substr
        } else if (projection != null && projection.length == 1 && projection[0].startsWith("substr")) {
            Log.d(LOG_TAG, "query cross fingers");

            // Builds the SQL text directly and ignores sortOrder. For example, projection
            // {"substr(name,1,1)"} on table t with selection "id=?" becomes "SELECT
            // substr(name,1,1) FROM t WHERE id=?".
            final String table = getTableName(uri);
            String sql = "SELECT " + projection[0] + " FROM " + table;
            if (!TextUtils.isEmpty(selection)) {
                sql += " WHERE " + selection;
            }
            return getDataBase().rawQuery(sql, selectionArgs);
        } else {

            SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
            sqb.setTables(getTableName(uri));
            // Example: sortOrder "limit 10" uppercases to "LIMIT 10", so substring(5).trim() gives
            // "10" as the limit and no ordering is applied.
            if (sortOrder != null && sortOrder.toUpperCase(Locale.ENGLISH).startsWith(SQL_LIMIT_CLAUSE)) {
                return sqb.query(getDataBase(), projection, selection, selectionArgs,
                        null, null, null, sortOrder.substring(SQL_LIMIT_CLAUSE.length()).trim());
            } else { // There we match "ORDER BY" statement
                return sqb.query(getDataBase(), projection, selection, selectionArgs,
                        null, null, sortOrder);

            }
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        // With CONFLICT_REPLACE, a row that clashes on a unique key is replaced rather than
        // rejected; a failed insert returns -1 and the method returns null.
        long id = getDataBase().insertWithOnConflict(getTableName(uri), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        if (id > 0) {
            Uri insert = ContentUris.withAppendedId(uri, id);

            boolean notifyOnUpdate = false;
            // Notification happens only when the parameter is exactly "true", and it goes to the
            // request URI, not to the returned URI with the appended id.
            String notifyOnUpdateQP = uri.getQueryParameter("update");
            if (notifyOnUpdateQP == null) {
                notifyOnUpdateQP = "false";
            }

            if (notifyOnUpdateQP.equals(String.valueOf(true))) {
                notifyOnUpdate = true;
            }

            if (notifyOnUpdate) {
                ContentResolver resolver = getContentResolver();
                if (resolver != null) {
                    resolver.notifyChange(uri, null);
                }
            }

            return insert;
        }

        return null;
    }

    @Override
    public int delete(@NotNull Uri uri, String selection, String[] selectionArgs) {
        // DROP_ALL returns 0 whatever was deleted and sends no change notification.
        if (DROP_ALL.equals(selection)) {
            dropAllDatabases();
            return 0;
        } else {
            final String table = getTableName(uri);
            int numberOfRows = getDataBase().delete(table, selection, selectionArgs);

            boolean notifyOnUpdate = false;
            String notifyOnUpdateQP = uri.getQueryParameter("update");
            // Unlike insert, delete notifies by default: a missing or empty parameter counts as
            // true, and parseBoolean accepts "TRUE" in any case, so only an explicit value such as
            // "false" suppresses it.
            if (TextUtils.isEmpty(notifyOnUpdateQP) || Boolean.parseBoolean(notifyOnUpdateQP)) {
                notifyOnUpdate = true;
            }

            // Notify when rows were deleted or the whole table was cleared (null selection).
            if ((numberOfRows > 0 || selection == null) && notifyOnUpdate && (getContext() != null)) {
                ContentResolver resolver = getContentResolver();
                if (resolver != null) {
                    resolver.notifyChange(uri, null);
                }
            }

            return numberOfRows;
        }

    }

    /**
     * getDataBase() runs first, so a missing or misaligned helper is recreated, with its
     * notifications, before being closed. Only files whose names start with the prefix are
     * deleted, from the "databases" directory beside the app's files directory.
     */
    private void dropAllDatabases() {
        Timber.d("dropAllDatabases()");
        getDataBase().close();
        mDatabaseHelper = null;

        File databasesDir = new File(BaseTalsaTraApplication.getContext().getFilesDir().getParent(), "databases");
        File[] files = databasesDir.listFiles();
        if (files == null) {
            Timber.e("No DB files found to drop");
            return;
        }
        for(File file : files) {
            if (file.getName().startsWith("com.talsatra_")) {
                boolean success = file.delete();
                Timber.d("%s drop success = %s", file.getName(), success);
            }
        }
    }

    /**
     * Returns null when the provider has no context; every caller checks for null before
     * notifying.
     */
    private ContentResolver getContentResolver() {
        if (getContext() != null) {
            return getContext().getContentResolver();
        } else {
            return null;
        }
    }

    @Override
    public int update(@NotNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Transaction commands are handled before any SQL runs; they return 0 and send no
        // notification. A caller sends START_TRANSACTION, then its writes, then
        // TRANSACTION_SUCCESS, then END_TRANSACTION; ending without the success call rolls back.
        if (handleSqliteTransactions(selection)) {
            Log.d(LOG_TAG, "Transaction handled: " + selection);
            return 0;
        }

        int result;
        // A full UPDATE statement passed as selection is executed directly
        if (selection != null && selection.startsWith("UPDATE")) {
            if (selectionArgs == null) {
                getDataBase().execSQL(selection);
            } else {
                getDataBase().execSQL(selection, selectionArgs);
            }
            // execSQL reports no row count, so 1 is assumed; this lets the notification check
            // below pass.
            result = 1;
        } else {
            final String table = getTableName(uri);
            result = getDataBase().update(table, contentValues, selection, selectionArgs);
        }

        boolean notifyOnUpdate = false;
        String notifyOnUpdateQP = uri.getQueryParameter("update");
        if (notifyOnUpdateQP == null) {
            notifyOnUpdateQP = "false";
        }

        // The optional "update_constraint" parameter is compared with JavaUtils.equals against the
        // first selection argument. When the parameter is absent it takes that argument's value,
        // so the check compares the value with itself. Example: update_constraint=42 with
        // selectionArgs {"42"} can notify, while {"7"} cannot; with no arguments the value is "".
        String notifyConstraint = uri.getQueryParameter("update_constraint");
        String valueConstraint = "";
        if (selectionArgs != null && selectionArgs.length > 0) {
            valueConstraint = selectionArgs[0];
        }
        if (notifyConstraint == null) {
            notifyConstraint = valueConstraint;
        }

        if (result > 0 && notifyOnUpdateQP.equals(String.valueOf(true))
                && JavaUtils.equals(notifyConstraint, valueConstraint)) {
            notifyOnUpdate = true;
        }

        if (notifyOnUpdate) {
            ContentResolver resolver = getContentResolver();
            if (resolver != null) {
                resolver.notifyChange(uri, null);
            }
        }

        return result;
    }

    @Override
    public int bulkInsert(@NotNull Uri uri, @NotNull ContentValues[] contentValuesList) {
        // The count is the array length, not the number of rows actually written, because the
        // insert results are ignored. An empty array returns 0 and sends no notification.
        int rowsAffected = contentValuesList.length;
        for (ContentValues contentValues : contentValuesList) {
            getDataBase().insertWithOnConflict(getTableName(uri), null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        }

        if (rowsAffected > 0) {
            boolean notifyOnUpdate = false;
            String notifyOnUpdateQP = uri.getQueryParameter("update");
            if (notifyOnUpdateQP == null) {
                // Bulk inserts notify by default; only an explicit value other than "true"
                // suppresses it.
                notifyOnUpdateQP = "true";
            }

            if (notifyOnUpdateQP.equals(String.valueOf(true))) {
                notifyOnUpdate = true;
            }

            if (notifyOnUpdate) {
                ContentResolver resolver = getContentResolver();
                if (resolver != null) {
                    resolver.notifyChange(uri, null);
                }
            }
        }

        return rowsAffected;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull String authority,
                                              @NonNull ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {

        // The base implementation applies each operation through this provider's insert, update
        // and delete, which may already notify. The extra notification after it is skipped if an
        // operation throws.
        ContentProviderResult[] result = super.applyBatch(authority, operations);
        notifyOnBatch(operations);
        return result;
    }

    private void notifyOnBatch(ArrayList<ContentProviderOperation> operations) {

        if (CollectionUtils.isEmpty(operations)) {
            return;
        }

        ContentResolver resolver = getContentResolver();
        // A set, so each distinct URI, query string included, is notified once; three operations
        // on the same URI produce one notification.
        HashSet<Uri> tables = new HashSet<>();
        for (ContentProviderOperation operation : operations) {
            tables.add(operation.getUri());
        }

        if (resolver != null) {
            for (Uri uri : tables) {
                resolver.notifyChange(uri, null);
            }
        }
    }

    /**
     * Only exact matches count. SQLiteDatabase transactions are bound to the calling thread, so
     * all three commands must arrive on the same thread.
     */
    private boolean handleSqliteTransactions(String selection) {
        if (selection == null) {
            return false;
        }

        if (START_TRANSACTION.equals(selection)) {
            getDataBase().beginTransaction();
            return true;
        } else if (TRANSACTION_SUCCESS.equals(selection)) {
            getDataBase().setTransactionSuccessful();
            return true;
        } else if (END_TRANSACTION.equals(selection)) {
            getDataBase().endTransaction();
            return true;
        } else {
            return false;
        }
    }


    /**
     * ASSET & COLUMNS
     */
    @Nonnull
    public ArrayList<TableColumn> getColumnsForAssetTable() {
        // Each column is tagged with the index equal to its position in the returned list, 0
        // through 7, so element i carries column index i.
        ArrayList<TableColumn> ghostColumns = new ArrayList<>();
        ghostColumns.add(KnowledgeAssetTable.COLUMN_ID.setColumnIndex(0));
        ghostColumns.add(KnowledgeAssetTable.COLUMN_ITEM_ID.setColumnIndex(1));
        ghostColumns.add(KnowledgeAssetTable.COLUMN_ADDRESS.setColumnIndex(2));
        ghostColumns.add(KnowledgeAssetTable.COLUMN_LATITUDE.setColumnIndex(3));
        ghostColumns.add(KnowledgeAssetTable.COLUMN_LONGITUDE.setColumnIndex(4));
        ghostColumns.add(KnowledgeAssetTable.COLUMN_EXTERNAL_IDENTIFIER.setColumnIndex(5));
        ghostColumns.add(KnowledgeAssetTable.COLUMN_IMAGE_URL.setColumnIndex(6));
        ghostColumns.add(KnowledgeAssetTable.COLUMN_SCENES_UPDATE_TIME.setColumnIndex(7));

        return ghostColumns;
    }

    @Nonnull
    public ArrayList<TableColumn> getColumnsForArSceneTable() {
        // Same pattern as the asset table, with 14 scene columns tagged 0 through 13 in list
        // order.
        ArrayList<TableColumn> ghostColumns = new ArrayList<>();

        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_ID().setColumnIndex(0));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_ITEM_ID().setColumnIndex(1));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_URI().setColumnIndex(2));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_CORE_SCENE_URL().setColumnIndex(3));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_HEALTH_LEVEL().setColumnIndex(4));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_HEALTH_STATUS().setColumnIndex(5));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_QR_DATA().setColumnIndex(6));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_QR_URL().setColumnIndex(7));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_IMAGE_URL().setColumnIndex(8));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_MOBILE_IDENTIFIER().setColumnIndex(9));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_NODES_COUNT().setColumnIndex(10));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_COMMENTS_COUNT().setColumnIndex(11));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_MIGRATION_NEEDED().setColumnIndex(12));
        ghostColumns.add(KnowledgeAssetArSceneTable.getCOLUMN_ALERT().setColumnIndex(13));

        return ghostColumns;
    }

    @Nonnull
    public ArrayList<TableColumn> getColumnsForArSceneNodeTable() {
        // Same pattern again, with 11 node columns tagged 0 through 10 in list order.
        ArrayList<TableColumn> ghostColumns = new ArrayList<>();

        ghostColumns.add(KnowledgeArSceneNodeTable.getCOLUMN_ID().setColumnIndex(0));
        ghostColumns.add(KnowledgeArSceneNodeTable.getCOLUMN_ITEM_ID().setColumnIndex(1));
        ghostColumns.add(KnowledgeArSceneNodeTable.getCOLUMN_HEALTH_LEVEL().setColumnIndex(2));
        ghostColumns.add(KnowledgeArSceneNodeTable.getCOLUMN_HEALTH_STATUS().setColumnIndex(3));
        ghostColumns.add(KnowledgeArSceneNodeTable.getCOLUMN_MOBILE_IDENTIFIER().setColumnIndex(4));
        ghostColumns.add(KnowledgeArSceneNodeTable.getCOLUMN_COLOR().setColumnIndex(5));
        ghostColumns.add(KnowledgeArSceneNodeTable.getCOLUMN_ASSET_PARENT().setColumnIndex(6));
        ghostColumns.add(KnowledgeArSceneNodeTable.getCOLUMN_URL().setColumnIndex(7));
        ghostColumns.add(KnowledgeArSceneNodeTable.getCOLUMN_ALERT().setColumnIndex(8));
        ghostColumns.add(KnowledgeArSceneNodeTable.getCOLUMN_COMMENTS_ID().setColumnIndex(9));
        ghostColumns.add(KnowledgeArSceneNodeTable.getCOLUMN_REALTIME_TAGS_IDS().setColumnIndex(10));

        return ghostColumns;
    }

}
