/*
 * Wraps the Android DownloadManager in a single process-wide instance for starting downloads,
 * tracking them and looking them up. The constructor gets the system service, creates and
 * registers a receiver for download-complete broadcasts, and resolves the base directory from the
 * external cache dir. The downloadFile overloads build and enqueue a Request; the public ones
 * store a single listener, and the receiver calls it with the id from each completion broadcast.
 * The query helpers read DownloadManager cursors to list unfinished requests, map remote URIs or
 * ids to local URIs, or remove requests, always closing the cursor. Subclasses can change
 * behaviour through onDownloadReceiverReceive, getOfflineDirsAsFile, createOfflineDirs and
 * setDestinationUri.
 */
package com.talsatra.common.managers;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.s3uploader.S3Manager;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A class for managing downloading files to external memory. it has some protected methods that may be
 * overridden by sub classes to handle in specific ways.
 *
 */
public class FBDownloadManager {

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization ensures INSTANCE is created once.
     */
    private static class FBBaseDownloadManagerHolder {
        public static final FBDownloadManager INSTANCE = new FBDownloadManager();
    }

    /**
     * Returned when the source is null, and passed to the listener when a broadcast carries no
     * download id.
     */
    public static final long INVALID_DOWNLOAD_REF_ID = -1;

    private static final String TAG = "FBDownloadManager";

    protected String mBaseDirPath;
    protected IOnFileDownload mDownloadListener;
    protected DownloadManager mDownloadManager;
    /**
     * A sentinel meaning "do not filter by status". It is negative, so it can't clash with
     * DownloadManager's positive status bit flags.
     */
    private final int NO_FILTERS_NEEDED = -2;
    /**
     * A single thread runs the async local-URI lookups one at a time, in submission order.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Static and reassigned by each constructor run through initDownloadReceiver.
     */
    protected static BroadcastReceiver sDownloadReceiver;


    /**
     * used to get and possibly create the download dir and manager
     * subclasses should override the protected member methods
     */
    protected FBDownloadManager() {
        // initDownloadReceiver must run before registerDownloadReceiver, because registration
        // passes sDownloadReceiver.
        initDownloadManager();
        initDownloadReceiver();
        registerDownloadReceiver();
        createOfflineDirs();
    }

    public static FBDownloadManager getInstance() {
        return FBBaseDownloadManagerHolder.INSTANCE;
    }

    private void initDownloadManager() {
        mDownloadManager = (DownloadManager) BaseTalsaTraApplication.getContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        // Android 13+ requires an explicit export flag when registering a receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver is exported because the completion broadcast comes from the system
            // DownloadManager, not from this app.
            BaseTalsaTraApplication.getContext().registerReceiver(sDownloadReceiver , filter, Context.RECEIVER_EXPORTED);
        } else {
            BaseTalsaTraApplication.getContext().registerReceiver(sDownloadReceiver, filter);
        }
    }

    private void unregisterDownloadReceiver() {
        // Does nothing when no receiver was ever created.
        if (sDownloadReceiver != null) {
            BaseTalsaTraApplication.getContext().unregisterReceiver(sDownloadReceiver);
        }
    }

    private void initDownloadReceiver() {
        sDownloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The subclass hook runs before the listener on every completion broadcast.
                onDownloadReceiverReceive(context, intent);
                callListenerIfNeeded(intent);
            }
        };
    }

    private void callListenerIfNeeded(Intent intent) {
        if (mDownloadListener != null) {
            // The listener receives -1 when the intent has no download id.
            long referenceToDownloadManagerId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, INVALID_DOWNLOAD_REF_ID);
            mDownloadListener.onFileDownloadDone(referenceToDownloadManagerId);
        }
    }

    protected void onDownloadReceiverReceive(Context context, Intent intent) { }

    public String getBaseDirPath() {
        // Retries the lookup when the external cache dir was unavailable earlier. The result can
        // still be null.
        if (mBaseDirPath == null) {
            createOfflineDirs();
        }

        return mBaseDirPath;
    }

    protected File getOfflineDirsAsFile() {
        // Context.getExternalCacheDir returns null when shared storage is unavailable, and
        // createOfflineDirs then stores a null path.
        return BaseTalsaTraApplication.getContext().getExternalCacheDir();
    }

    protected void createOfflineDirs() {
        File offlineDirsAsFile = getOfflineDirsAsFile();
        mBaseDirPath = (offlineDirsAsFile != null) ? offlineDirsAsFile.getAbsolutePath() : null;
    }

    /**
     * called when any user re-connection action is taken to clear for proceed downloads
     */
    public void clearForUserReconnection() {
        Log.d(TAG, "clearForUserReconnection() ");
        // ORing the flags matches every request that is not successful, so completed downloads and
        // their files are kept.
        removeDownloadManagerQuery(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
                | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_FAILED);
    }

    /**
     * used to clear download query of specific id
     * @param downloadRefID - download manager ref Id
     */
    public void removeDownloadManagerQueryByRefId(Long downloadRefID) {
        // Ids of zero or less are ignored, which covers INVALID_DOWNLOAD_REF_ID (-1).
        if (downloadRefID > 0) {
            mDownloadManager.remove(downloadRefID);
        }
    }

    protected void removeDownloadManagerQuery() {
        // Passes the sentinel, so every request of any status is removed.
        removeDownloadManagerQuery(NO_FILTERS_NEEDED);
    }

    /**
     * will delete all DownloadManager pending requests with selected status
     * @param status of the query
     */
    protected void removeDownloadManagerQuery(int status) {

        DownloadManager.Query query = new DownloadManager.Query();
        // Without a status filter the query returns all requests known to DownloadManager.
        if (status != NO_FILTERS_NEEDED) {
            query.setFilterByStatus(status);
        }
        Cursor c = mDownloadManager.query(query);
        if (c == null) {
            return;
        }

        try {
            while (c.moveToNext()) {
                int idIdx = c.getColumnIndex(DownloadManager.COLUMN_ID);
                long downloadId = c.getLong(idIdx);
                // Each matching row is removed as the cursor is walked.
                mDownloadManager.remove(downloadId);
            }
        } finally {
            // The finally block closes the cursor even if a remove call throws.
            if (!c.isClosed()) {
                c.close(); }
        }
    }

    /**
     * @return a map of the downloadRefId to the uri associated with it
     * for requests that are pending, running, paused or failed
     */
    public HashMap<Long, String> checkCurrentProceedRequests() {

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
                | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_FAILED);
        Cursor c = mDownloadManager.query(query);

        if (c == null) {
            return new HashMap<>(0);
        }

        // Despite its name, this map collects requests in any of the four unfinished states, keyed
        // by download id.
        HashMap<Long, String> pausedRequests = new HashMap<>();

        try {
            while (c.moveToNext()) {
                int idIdx = c.getColumnIndex(DownloadManager.COLUMN_ID);
                long downloadId = c.getLong(idIdx);
                int uriIdx = c.getColumnIndex(DownloadManager.COLUMN_URI);
                String uri = c.getString(uriIdx);

                pausedRequests.put(downloadId, uri);
            }
        } finally {
            if (!c.isClosed()) {
                c.close(); }
        }

        return pausedRequests;
    }

    /**
     * @param uri for the download manager to search for
     * @return local path for the download file, null if req was not found of not completed
     */
    public String getLocalUribyUri(String uri) {
        // Scans only successful downloads and returns the local URI of the first row whose remote
        // URI equals the argument exactly.
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        Cursor c = mDownloadManager.query(query);
        if (c == null) {
            return null;
        }
        try {
            while(c.moveToNext()) {
                int uriIdx = c.getColumnIndex(DownloadManager.COLUMN_URI);
                int pathIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                String dmUri = c.getString(uriIdx);
                String localUri = "";

                if (uri.equals(dmUri)) {
                    localUri = c.getString(pathIdx);

                    return localUri;
                }
            }
        } finally {
            if (!c.isClosed()) {
                c.close();
            }
        }

        return null;
    }

    public void getLocalUriByAsync(final long downloadRefID, final LocalUriListener uriListener) {
        // The blocking query runs on the executor thread and the result is posted to the UI
        // thread. With a null listener the query still runs but its result is dropped.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String localUri = getLocalUriBySync(downloadRefID);

                if (uriListener != null) {
                    AndroidUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uriListener.onGetLocalUri(localUri);
                        }
                    });
                }
            }
        });
    }

    /**
     * Blocking query against DownloadManager, for use off the main thread. Returns null when
     * the cursor is null or holds no row for the id.
     */
    public String getLocalUriBySync(long downloadRefID) {
        DownloadManager.Query query = new DownloadManager.Query();
        // Filtering by id yields at most one row, and only the first row is read.
        query.setFilterById(downloadRefID);
        Cursor c = mDownloadManager.query(query);

        if (c == null) {
            return null;
        }

        String localUri = "";
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            int pathIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            localUri = c.getString(pathIdx);
        } finally {
            if (!c.isClosed()) {
                c.close();
            }
        }

        return localUri;
    }

    protected long downloadFile(String source,
                                String destinationDirPath,
                                int allowedNetworkTypeFlags,
                                String title,
                                String description,
                                boolean allowedOverRoaming,
                                boolean visibleInDownloadUi) {

        // With no source nothing is enqueued and -1 is returned.
        if (source == null) {
            return INVALID_DOWNLOAD_REF_ID;
        }

        Uri uri = Uri.parse(source);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(allowedNetworkTypeFlags)
                .setAllowedOverRoaming(allowedOverRoaming)    // if want limited traffic set false
                .setVisibleInDownloadsUi(visibleInDownloadUi);  // if wan't visible in downloadmanager notification

        // An empty title or description is left unset, so DownloadManager's defaults apply.
        if (!TextUtils.isEmpty(title)) {
            request.setTitle(title);
        }
        if (!TextUtils.isEmpty(description)) {
            request.setDescription(description);
        }

        // Without a destination, DownloadManager picks its default location.
        if (!TextUtils.isEmpty(destinationDirPath)) {
            request = setDestinationUri(request, destinationDirPath);
        }

        // Requests get the S3 auth cookie header whenever S3Manager says one is required.
        if (S3Manager.getInstance().isAuthCookieRequired()) {
            request.addRequestHeader("Cookie", S3Manager.getInstance().getAuthCookieStr());
        }
        // The notification is set to visible on every request, whatever visibleInDownloadUi says.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        return mDownloadManager.enqueue(request);    // return unique DownloadManager Request Id
    }

    protected DownloadManager.Request setDestinationUri(DownloadManager.Request request, String destinationDirPath) {
        // The directory string is parsed as a URI, so callers must pass it in URI form; subclasses
        // can replace this step.
        return request.setDestinationUri(Uri.parse(destinationDirPath));
    }


    protected long downloadFile(String source, String destinationDirPath, int allowedNetworkTypeFlags, String title, String description) {
        // Defaults to allowing roaming and hiding the download from the Downloads UI.
        return downloadFile(source, destinationDirPath, allowedNetworkTypeFlags, title, description, true, false);
    }

     protected long downloadFile(String source, String destinationDirPath,String title, String description) {
        // Allows both mobile and Wi-Fi networks.
        return downloadFile(source, destinationDirPath, DownloadManager.Request.NETWORK_MOBILE |
                DownloadManager.Request.NETWORK_WIFI, title, description, true, false);
        }


    public long downloadFile(String source, String destinationDirPath, String title, String description, IOnFileDownload downloadListener) {
        // Each call replaces the single listener, so the latest listener also gets completion ids
        // for downloads started earlier and must match them by id.
        mDownloadListener = downloadListener;
        return downloadFile(source, destinationDirPath, title, description);
    }

    public long downloadFileSilently(String source, String destinationDirPath, int allowedNetworkTypeFlags, IOnFileDownload downloadListener) {
        mDownloadListener = downloadListener;
        // The empty title and description fail the isEmpty checks, so neither is set on the
        // request.
        return downloadFile(source, destinationDirPath, allowedNetworkTypeFlags, "", "", true, false);
    }

    /**
     * Called with the DownloadManager id of each finished download, or -1 when the broadcast has
     * none.
     */
    public interface IOnFileDownload {
        void onFileDownloadDone(long downloadID);
    }

    public interface LocalUriListener {
        void onGetLocalUri(String localUri);
    }
}
