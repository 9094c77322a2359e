package com.talsatra.baseclient.knowledge.view.helper;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.job.core.FBJob;

import java.util.List;

/**
 * Follows the knowledge sync jobs through the job broadcasts (FBJob's INTENT_ACTION_JOB_*) and
 * turns those of the shown folder (or search) into progress bar changes and a ProgressEvent.
 */
public final class KnowledgeGetEntitiesProgressHelper {

    /**
     * Extra of an ended job's broadcast: how many entities it received. Absent means unknown,
     * taken as a result.
     */
    public static final String EXTRA_ENTITIES_COUNT = "extra.knowledge.entities_count";
    private static final String JOB_EXTRA_FOLDER_ID = "folder_id";
    private static final String JOB_EXTRA_SEARCH_QUERY = "search_query";

    public enum ProgressEvent {
        /** The broadcast is about another job, folder or query. */
        NOT_RELEVANT,
        STARTED,
        PROGRESSED,
        FINISHED_WITH_RESULT,
        FINISHED_EMPTY,
        ERROR
    }

    private KnowledgeGetEntitiesProgressHelper() {
    }

    public static void registerForJobBroadcasts(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FBJob.INTENT_ACTION_JOB_STARTED);
        filter.addAction(FBJob.INTENT_ACTION_JOB_PROGRESSED);
        filter.addAction(FBJob.INTENT_ACTION_JOB_ENDED);
        filter.addAction(FBJob.INTENT_ACTION_JOB_ERROR);
        LocalBroadcastManager.getInstance(BaseTalsaTraApplication.getContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterFromJobBroadcasts(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(BaseTalsaTraApplication.getContext()).unregisterReceiver(receiver);
    }

    /**
     * Shows the bar while a job runs and hides it when the job ends or fails.
     */
    public static void updateProgressBarVisibility(Intent intent, @Nullable ProgressBar progressBar) {
        if (progressBar == null || intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case FBJob.INTENT_ACTION_JOB_STARTED:
            case FBJob.INTENT_ACTION_JOB_PROGRESSED:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case FBJob.INTENT_ACTION_JOB_ENDED:
            case FBJob.INTENT_ACTION_JOB_ERROR:
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * The event a job broadcast means for a list showing folderId (or the search for query): only
     * jobs whose tag is in relevantJobTags (any job when null) and whose folder and query extras,
     * when present, match are relevant. The bar follows the relevant broadcasts, and with forceShow
     * every job broadcast.
     */
    public static ProgressEvent updateProgress(Intent intent, boolean forceShow, int folderId, boolean isInSearchMode,
                                               @Nullable String query, @Nullable ProgressBar progressBar,
                                               @Nullable List<String> relevantJobTags) {
        ProgressEvent event = getProgressEvent(intent, folderId, isInSearchMode, query, relevantJobTags);
        if (event != ProgressEvent.NOT_RELEVANT || forceShow) {
            updateProgressBarVisibility(intent, progressBar);
        }
        return event;
    }

    static ProgressEvent getProgressEvent(Intent intent, int folderId, boolean isInSearchMode,
                                          @Nullable String query, @Nullable List<String> relevantJobTags) {
        if (intent == null || intent.getAction() == null) {
            return ProgressEvent.NOT_RELEVANT;
        }
        String tag = intent.getStringExtra(FBJob.INTENT_EXTRA_JOB_TAG);
        if (relevantJobTags != null && (tag == null || !relevantJobTags.contains(tag))) {
            return ProgressEvent.NOT_RELEVANT;
        }
        String extrasXml = intent.getStringExtra(FBJob.INTENT_EXTRA_JOB_EXTRAS);
        if (!TextUtils.isEmpty(extrasXml)) {
            PersistableBundleCompat extras = PersistableBundleCompat.fromXml(extrasXml);
            if (extras.containsKey(JOB_EXTRA_FOLDER_ID) && extras.getInt(JOB_EXTRA_FOLDER_ID, 0) != folderId) {
                return ProgressEvent.NOT_RELEVANT;
            }
            if (extras.containsKey(JOB_EXTRA_SEARCH_QUERY)
                    && (!isInSearchMode || !TextUtils.equals(extras.getString(JOB_EXTRA_SEARCH_QUERY, null), query))) {
                return ProgressEvent.NOT_RELEVANT;
            }
        }
        switch (intent.getAction()) {
            case FBJob.INTENT_ACTION_JOB_STARTED:
                return ProgressEvent.STARTED;
            case FBJob.INTENT_ACTION_JOB_PROGRESSED:
                return ProgressEvent.PROGRESSED;
            case FBJob.INTENT_ACTION_JOB_ENDED:
                return intent.getIntExtra(EXTRA_ENTITIES_COUNT, -1) == 0
                        ? ProgressEvent.FINISHED_EMPTY : ProgressEvent.FINISHED_WITH_RESULT;
            case FBJob.INTENT_ACTION_JOB_ERROR:
                return ProgressEvent.ERROR;
            default:
                return ProgressEvent.NOT_RELEVANT;
        }
    }
}
