/*
 * Gives database managers a base for reaching the app's content provider through the
 * ContentResolver. The start* methods queue work on one worker thread, so operations run one at a
 * time in the order submitted, and then post each outcome to the main thread through the matching
 * on*Complete hook, with the caller's token and cookie. The fire-and-forget helpers use the same
 * worker with no callback, the transaction methods call the provider at once on the caller's
 * thread, and static helpers build SQL selection strings from TableColumns.
 */
package com.talsatra.common.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talsatra.common.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the database managers: runs queries against the content provider on a worker thread
 * and reports them on the main thread through the on*Complete callbacks (token and cookie as
 * given), and builds the selection strings the managers use.
 */
public abstract class AbsDataBaseManager {
    private static final String LOG_TAG = AbsDataBaseManager.class.getSimpleName();

    /**
     * Result of an asynchronous database operation.
     */
    public interface IOnQueryComplete<T> {
        void onQueryComplete(T result);
    }

    protected final Context mContext;
    protected final ContentResolver mContentResolver;
    protected final Uri[] mUris;

    /**
     * One thread for all queued work, so a delete submitted after an insert cannot start before
     * that insert ends.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every on*Complete hook runs on the UI thread, whichever thread
     * started the operation.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected AbsDataBaseManager(Context context, Uri[] uris) {
        mContext = context;
        mContentResolver = context.getContentResolver();
        mUris = uris;
    }

    /**
     * Does nothing unless a subclass overrides it, telling calls apart by token. The cursor is
     * null when the provider returned none or the query threw; otherwise the override receives an
     * open cursor that nothing here closes.
     */
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
    }

    /**
     * Receives the Uri that ContentResolver.insert returned for the new row.
     */
    protected void onInsertComplete(int token, Object cookie, Uri result) {
    }

    protected void onBulkInsertComplete(int token, Object cookie, int result) {
    }

    protected void onDeleteComplete(int token, Object cookie, int result) {
    }

    // region async operations

    protected void startQuery(final int token, final Object cookie, final Uri uri, final String[] projection,
                              final String selection, final String[] selectionArgs, final String orderBy) {
        mWorker.execute(() -> {
            Cursor cursor = null;
            try {
                cursor = mContentResolver.query(uri, projection, selection, selectionArgs, orderBy);
                if (cursor != null) {
                    // Runs the query here, on the worker thread.
                    cursor.getCount();
                }
            } catch (Exception e) {
                // On failure the cursor is closed and dropped, so the hook gets null and never a
                // half-read cursor.
                Log.e(LOG_TAG, "query failed on " + uri, e);
                if (cursor != null) {
                    cursor.close();
                }
                cursor = null;
            }
            // Copied into a final local because the lambda posted to the main thread can capture
            // only effectively final variables.
            final Cursor result = cursor;
            mMainHandler.post(() -> onQueryComplete(token, cookie, result));
        });
    }

    protected void startInsert(final int token, final Object cookie, final Uri uri, final ContentValues values) {
        mWorker.execute(() -> {
            final Uri result = mContentResolver.insert(uri, values);
            mMainHandler.post(() -> onInsertComplete(token, cookie, result));
        });
    }

    protected void startBulkInsert(final int token, final Object cookie, final Uri uri, final ContentValues[] values) {
        mWorker.execute(() -> {
            final int result = mContentResolver.bulkInsert(uri, values);
            mMainHandler.post(() -> onBulkInsertComplete(token, cookie, result));
        });
    }

    protected void startDelete(final int token, final Object cookie, final Uri uri, final String selection,
                               final String[] selectionArgs) {
        mWorker.execute(() -> {
            final int result = mContentResolver.delete(uri, selection, selectionArgs);
            mMainHandler.post(() -> onDeleteComplete(token, cookie, result));
        });
    }

    /**
     * A null projection and selection ask for every column of every row; a null sortOrder leaves
     * the order to the provider.
     */
    protected void queryEntireTable(int token, Uri uri, String sortOrder, Object cookie) {
        startQuery(token, cookie, uri, null, null, null, sortOrder);
    }

    protected void queryTable(int token, Uri uri, String selection, String[] selectionArgs, Object cookie) {
        startQuery(token, cookie, uri, null, selection, selectionArgs, null);
    }

    /**
     * The value is passed as the argument for the single ? placeholder, so quotes inside it need
     * no escaping.
     */
    protected void queryTableByColumn(int token, Uri uri, TableColumn column, String value, Object cookie) {
        startQuery(token, cookie, uri, null, createColumnQueryString(column), new String[]{value}, null);
    }

    /**
     * ContentValues are built at once on the calling thread and the bulk insert is then queued
     * with no callback; an empty list queues a bulk insert of an empty array.
     */
    protected <T> void insertBulkEntities(DbEntityMapper<T, ?> mapper, List<T> entities, Uri uri) {
        ContentValues[] values = new ContentValues[entities.size()];
        for (int i = 0; i < entities.size(); i++) {
            values[i] = mapper.getContentValues(entities.get(i));
        }
        mWorker.execute(() -> mContentResolver.bulkInsert(uri, values));
    }

    protected void deleteEntity(Uri uri, String selection) {
        // With null selectionArgs, the selection must carry its values inline and contain no ?
        // placeholders.
        deleteEntity(uri, selection, null);
    }

    protected void deleteEntity(final Uri uri, final String selection, final String[] selectionArgs) {
        mWorker.execute(() -> mContentResolver.delete(uri, selection, selectionArgs));
    }

    /**
     * Empties the given tables, on the worker thread.
     */
    protected void clearTables(final Uri... uris) {
        mWorker.execute(() -> {
            for (Uri uri : uris) {
                // A null selection matches all rows; the tables are emptied in the order given,
                // one after another on the worker.
                mContentResolver.delete(uri, null, null);
            }
        });
    }

    // endregion

    // region transactions (run by the provider on its database)

    protected void startTransaction(Uri uri) {
        // The empty ContentValues change nothing; the selection passes the START_TRANSACTION
        // command to the provider, and unlike the start* methods this call blocks on the caller's
        // thread.
        mContentResolver.update(uri, new ContentValues(), TalsatraContentProvider.START_TRANSACTION, null);
    }

    protected void setTransactionSuccessful(Uri uri) {
        mContentResolver.update(uri, new ContentValues(), TalsatraContentProvider.TRANSACTION_SUCCESS, null);
    }

    protected void endTransaction(Uri uri) {
        mContentResolver.update(uri, new ContentValues(), TalsatraContentProvider.END_TRANSACTION, null);
    }

    // endregion

    // region observers

    protected void registerToDbChanges(Uri uri, ContentObserver observer) {
        // Passing true also reports changes to any uri beneath this one, such as a row's uri under
        // its table's uri.
        mContentResolver.registerContentObserver(uri, true, observer);
    }

    protected void unregisterToDbChanges(ContentObserver observer) {
        mContentResolver.unregisterContentObserver(observer);
    }

    // endregion

    // region selection strings

    /** "column=?" */
    public static String createColumnQueryString(TableColumn column) {
        // Example: a column named status gives "status=?", which needs one selection argument.
        return column.COLUMN_NAME + "=?";
    }

    /** "column=value", the value written into the text. */
    public static String createColumnQueryString(TableColumn column, String value) {
        // The value is neither quoted nor escaped, so a text value must already be a literal;
        // createColumnValueString("open") gives 'open'.
        return column.COLUMN_NAME + "=" + value;
    }

    /** "column!=value", the value written into the text. */
    public static String createColumnNotEqualQueryString(TableColumn column, String value) {
        return column.COLUMN_NAME + "!=" + value;
    }

    /** "first!=? AND second=?" */
    public static String createColumnNotEqualAndEqualQueryString(TableColumn notEqualColumn, TableColumn equalColumn) {
        // Example: columns type and owner give "type!=? AND owner=?", which need two selection
        // arguments in that order.
        return createColumnNotEqualAndEqualQueryString(notEqualColumn.COLUMN_NAME, "?", equalColumn.COLUMN_NAME, "?");
    }

    /** "first!=firstValue AND second=secondValue" */
    public static String createColumnNotEqualAndEqualQueryString(String notEqualColumnName, String notEqualValue,
                                                                 String equalColumnName, String equalValue) {
        return notEqualColumnName + "!=" + notEqualValue + " AND " + equalColumnName + "=" + equalValue;
    }

    /** "column<?", or "column<=?" when orEqual. */
    public static String createColumnLessThanString(TableColumn column, boolean orEqual) {
        // Example: a column named created with orEqual true gives "created<=?".
        return column.COLUMN_NAME + (orEqual ? "<=?" : "<?");
    }

    /** "column LIKE 'prefix%'" */
    public static String createColumnStartsWithString(TableColumn column, String prefix) {
        // Example: prefix ab gives "name LIKE 'ab%'"; a % or _ inside the prefix still acts as a
        // LIKE wildcard.
        return column.COLUMN_NAME + " LIKE " + createColumnValueString(prefix + "%");
    }

    /** The value as an SQL string literal. */
    public static String createColumnValueString(String value) {
        // Doubling each single quote keeps the literal closed: O'Hara becomes 'O''Hara'.
        return "'" + value.replace("'", "''") + "'";
    }

    /** "a=? AND b=?" for the given columns, joined by the operator. */
    public static String createColumnsQueryString(List<TableColumn> columns, String operator) {
        List<String> parts = new ArrayList<>(columns.size());
        for (TableColumn column : columns) {
            parts.add(createColumnQueryString(column));
        }
        // Each column becomes "name=?", so the selection needs one argument per column, in list
        // order.
        return createSelectionQueryString(parts, operator);
    }

    /** The selections joined by the operator, each in brackets. */
    public static String createSelectionQueryString(List<String> selections, String operator) {
        List<String> parts = new ArrayList<>(selections.size());
        for (String selection : selections) {
            parts.add("(" + selection + ")");
        }
        // Example: "a=1" and "b=2" joined with OR give "(a=1) OR (b=2)"; the brackets stop an
        // inner OR from mixing with the outer operator. An empty list gives an empty string.
        return TextUtils.join(" " + operator + " ", parts);
    }

    /** "column IN (v1,v2,...)", the values written into the text as they are. */
    public static String createColumnQueryStringForMultiValues(TableColumn column, Collection<?> values) {
        // Values go in by their toString: ids 1 and 2 give "id IN (1,2)", while text values would
        // need quoting; an empty collection gives "id IN ()".
        return column.COLUMN_NAME + " IN (" + TextUtils.join(",", values) + ")";
    }

    /** "column IN (v1,v2,...)", the values written into the text as they are. */
    public static String createColumnQueryStringForMultiValuesWithoutSeparator(TableColumn column, Collection<?> values) {
        // Gives exactly the same string as createColumnQueryStringForMultiValues.
        return createColumnQueryStringForMultiValues(column, values);
    }

    /** "column IN ('v1','v2',...)" */
    public static String createColumnQueryStringForMultiValuesWrappedInQuotesWithoutSeparator(TableColumn column, Collection<?> values) {
        List<String> quoted = new ArrayList<>(values.size());
        for (Object value : values) {
            // Each value is turned into text and quoted, so a and b's give "col IN ('a','b''s')".
            quoted.add(createColumnValueString(String.valueOf(value)));
        }
        return column.COLUMN_NAME + " IN (" + TextUtils.join(",", quoted) + ")";
    }

    /** "column IN (?,?,...)" with count placeholders. */
    public static String createSelectQueryStringForMultiValues(TableColumn column, int count) {
        // Example: count 3 gives "col IN (?,?,?)", so the query must pass exactly three arguments.
        List<String> marks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            marks.add("?");
        }
        return column.COLUMN_NAME + " IN (" + TextUtils.join(",", marks) + ")";
    }

    /** "(VALUES (v1),(v2),...)", a one-column table of the values. */
    public static String createStringForValuesOperator(Collection<?> values) {
        List<String> rows = new ArrayList<>(values.size());
        for (Object value : values) {
            // Values go in unquoted: 1 and 2 give "(VALUES (1),(2))".
            rows.add("(" + value + ")");
        }
        return "(VALUES " + TextUtils.join(",", rows) + ")";
    }

    // endregion
}
