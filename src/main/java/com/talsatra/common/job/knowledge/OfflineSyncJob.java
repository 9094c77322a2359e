/*
 * Reconciles offline knowledge files with the database in a one-time job that waits for a network
 * connection. The job reads two lists from the knowledge database manager. Items in the first list
 * are downloaded through the offline manager, but only if they carry a file. Items in the second
 * list have their files, thumbnails and running downloads removed, and are marked not downloaded.
 */
package com.talsatra.common.job.knowledge;

import androidx.annotation.NonNull;

import com.evernote.android.job.JobRequest;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.core.FBNetworkJob;
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.Log;

import java.util.List;

/**
 * Brings the device's offline copies in line with the database: items that turned offline (saved
 * offline or used by a procedure, not downloaded yet) are queued for download, and items that
 * turned online lose their offline files.
 */
public class OfflineSyncJob extends FBNetworkJob {

    private static final String LOG_TAG = "OfflineSyncJob";

    public static final String JOB_TAG = "knowledge_offline_sync";

    public static void scheduleJob() {
        // Scheduled to run now with no extras, and only while the device is connected.
        FBJob.scheduleOneTimeJobNow(JOB_TAG, null, JobRequest.NetworkType.CONNECTED);
    }

    @Override
    protected boolean onHandleJob(Params params) {
        // When the base network job declines, nothing is read or changed and the job reports
        // failure.
        if (!super.onHandleJob(params)) {
            return false;
        }
        DataBaseManager.KnowledgeEntitiesManager manager = DataBaseManager.getInstance().getKnowledgeEntitiesDbManager();
        KnowledgeOfflineManager offlineManager = KnowledgeOfflineManager.getInstance();

        List<KnowledgeBaseEntityDB> turnedOffline = manager.getBaseEntitiesThatTurnedOfflineSync();
        for (KnowledgeBaseEntityDB item : turnedOffline) {
            // Only file-backed items can be downloaded. Folders and other entities in the list are
            // skipped.
            if (item instanceof KnowledgeBaseUriEntityDB) {
                offlineManager.enqueueKnowledgeUriEntityForDownload((KnowledgeBaseUriEntityDB) item);
            }
        }

        List<KnowledgeBaseEntityDB> turnedOnline = manager.getBaseEntitiesThatTurnedOnlineSync();
        // With updateDb true and keepThumbnails false, each file item goes through
        // forceDeleteOfflineEntityFiles. That cancels its download, deletes the file and
        // thumbnail, and resets its status to 0 with an invalid reference.
        offlineManager.deleteOfflineItemsSync(turnedOnline, true, false);

        // The counts are the full list sizes, so skipped non-file items are counted too.
        Log.d(LOG_TAG, "offline sync: " + turnedOffline.size() + " to download, " + turnedOnline.size() + " to delete");
        return true;
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        return JOB_TAG;
    }
}
