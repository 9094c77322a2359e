package com.talsatra.common.knowledge.offline.manager;

import android.app.DownloadManager;
import android.net.Uri;
import android.text.TextUtils;

import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.knowledge.offline.converters.EntityTypeToSubPathConverter;
import com.talsatra.common.managers.FBDownloadManager;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.FileUtils;
import com.talsatra.common.utils.Log;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps knowledge files offline: downloads an item's file (and thumbnail) into the offline folder
 * ("Knowledge/<type>/<item id>.<extension>" under the download manager's base folder), records the
 * download on the item, and deletes the files again.
 */
public class KnowledgeOfflineManager {
    private static final String LOG_TAG = "KnowledgeOfflineManager";
    /** Offline download status: downloading. */
    public static final int STATUS_DOWNLOADING = 1;
    /** Offline download status: the file is on the device. */
    public static final int STATUS_DOWNLOADED = 2;
    private static final String THUMBNAIL_SUFFIX = "_thumbnail";
    private static final String ANNOTATION_ICONS_PATH = "Knowledge" + File.separator + "icons" + File.separator;
    private static final String CACHE_PATH = "cache" + File.separator;

    private static KnowledgeOfflineManager sInstance;

    /** What waits for a download to end, by the download's reference. */
    private final Map<Long, Runnable> mWaitingForDownload = new ConcurrentHashMap<>();

    /**
     * The download manager tells every finished download to its one (last given) listener: what
     * waits for it runs, and the item whose download it was, found by its reference, is marked
     * downloaded.
     */
    private final FBDownloadManager.IOnFileDownload mOnFileDownload = downloadId -> {
        Runnable waiting = mWaitingForDownload.remove(downloadId);
        if (waiting != null) {
            waiting.run();
        }
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().getKnowledgeBaseEntityItemByDownloadRefId(downloadId, item -> {
            if (item != null) {
                DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().updateOfflineDownloadStatusAsync(item.getItemId(), STATUS_DOWNLOADED);
            }
        });
    };

    public static synchronized KnowledgeOfflineManager getInstance() {
        if (sInstance == null) {
            sInstance = new KnowledgeOfflineManager();
        }
        return sInstance;
    }

    private static String baseDir() {
        return FBDownloadManager.getInstance().getBaseDirPath();
    }

    public static File getFullOfflineItemFile(String relativePath) {
        return new File(baseDir(), relativePath);
    }

    public static File getFullOfflineItemFile(Uri offlineStorageKey) {
        return getFullOfflineItemFile(offlineStorageKey.getPath());
    }

    /**
     * Where an annotation icon of the given url is kept offline: named after the url's last part.
     */
    public static Uri getUriForAnnotationIcon(String url) {
        return Uri.parse(ANNOTATION_ICONS_PATH + Uri.parse(url).getLastPathSegment());
    }

    /**
     * A cache path for a downloaded attachment of a message.
     */
    public static String getExternalCachePath(String id, String extension) {
        return new File(baseDir(), CACHE_PATH + id + (TextUtils.isEmpty(extension) ? "" : "." + extension)).getPath();
    }

    /**
     * The item's file under the offline folder: its type's sub path, its id and its extension.
     */
    public static String getOfflineRelativePath(KnowledgeBaseUriEntityDB entity) {
        String extension = com.talsatra.common.utils.s3uploader.FileUtils.getExtension(entity.getRemoteUri());
        return EntityTypeToSubPathConverter.convert(entity) + entity.getItemId()
                + (TextUtils.isEmpty(extension) ? "" : "." + extension);
    }

    private static String getThumbnailRelativePath(KnowledgeBaseEntityDB entity) {
        return EntityTypeToSubPathConverter.convert(entity) + entity.getItemId() + THUMBNAIL_SUFFIX;
    }

    /**
     * Starts the download of the item's file and marks the item as downloading with the download's
     * reference, which it gives back; an item without a remote file is left as it is (-1).
     */
    public long enqueueKnowledgeUriEntityForDownload(KnowledgeBaseUriEntityDB entity) {
        if (TextUtils.isEmpty(entity.getRemoteUri()) || !com.talsatra.common.utils.s3uploader.FileUtils.isUrl(entity.getRemoteUri())) {
            return -1;
        }
        File target = getFullOfflineItemFile(getOfflineRelativePath(entity));
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        long refId = FBDownloadManager.getInstance().downloadFileSilently(entity.getRemoteUri(),
                Uri.fromFile(target).toString(),
                DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, mOnFileDownload);
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager()
                .updateOfflineStatusAndDownloadRefIdAsync(entity.getItemId(), STATUS_DOWNLOADING, refId, null);
        downloadThumbnailIfNeeded(entity);
        return refId;
    }

    /** Runs whenDone once the download of the given reference has ended. */
    public void runWhenDownloaded(long refId, Runnable whenDone) {
        mWaitingForDownload.put(refId, whenDone);
    }

    /**
     * Starts the download of the item's thumbnail when it is remote and not on the device yet.
     */
    public void downloadThumbnailIfNeeded(KnowledgeBaseUriEntityDB entity) {
        String thumbnail = entity.getThumbnail();
        if (TextUtils.isEmpty(thumbnail) || !com.talsatra.common.utils.s3uploader.FileUtils.isUrl(thumbnail)) {
            return;
        }
        File target = getFullOfflineItemFile(getThumbnailRelativePath(entity));
        if (!target.exists()) {
            FBDownloadManager.getInstance().downloadFileSilently(thumbnail, Uri.fromFile(target).toString(),
                    DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, mOnFileDownload);
        }
    }

    public void deleteEntityThumbnail(KnowledgeBaseUriEntityDB entity) {
        FileUtils.deleteFile(getFullOfflineItemFile(getThumbnailRelativePath(entity)));
    }

    /**
     * Deletes the item's offline file and thumbnail and cancels a running download; with
     * updateDb the item is also marked as not downloaded.
     */
    public void forceDeleteOfflineEntityFiles(KnowledgeBaseUriEntityDB entity, boolean updateDb) {
        if (entity.getOfflineDownloadRefId() != null) {
            FBDownloadManager.getInstance().removeDownloadManagerQueryByRefId(entity.getOfflineDownloadRefId());
        }
        FileUtils.deleteFile(getFullOfflineItemFile(getOfflineRelativePath(entity)));
        deleteEntityThumbnail(entity);
        if (updateDb) {
            DataBaseManager.getInstance().getKnowledgeEntitiesDbManager()
                    .updateOfflineStatusAndDownloadRefIdSync(entity.getItemId(), 0, FBDownloadManager.INVALID_DOWNLOAD_REF_ID, false);
        }
    }

    /**
     * Deletes the offline files of the items that have files; the folders' and snippets' own
     * items are not followed.
     */
    public void deleteOfflineItemsSync(List<KnowledgeBaseEntityDB> items, boolean updateDb, boolean keepThumbnails) {
        for (KnowledgeBaseEntityDB item : items) {
            if (item instanceof KnowledgeBaseUriEntityDB) {
                KnowledgeBaseUriEntityDB uriItem = (KnowledgeBaseUriEntityDB) item;
                if (keepThumbnails) {
                    if (uriItem.getOfflineDownloadRefId() != null) {
                        FBDownloadManager.getInstance().removeDownloadManagerQueryByRefId(uriItem.getOfflineDownloadRefId());
                    }
                    FileUtils.deleteFile(getFullOfflineItemFile(getOfflineRelativePath(uriItem)));
                    if (updateDb) {
                        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager()
                                .updateOfflineStatusAndDownloadRefIdSync(uriItem.getItemId(), 0, FBDownloadManager.INVALID_DOWNLOAD_REF_ID, false);
                    }
                } else {
                    forceDeleteOfflineEntityFiles(uriItem, updateDb);
                }
            }
        }
        Log.d(LOG_TAG, "deleteOfflineItemsSync(): " + items.size() + " items");
    }
}
