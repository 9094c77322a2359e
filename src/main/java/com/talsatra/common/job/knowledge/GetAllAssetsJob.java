/*
 * Fetches changed knowledge assets page by page from the server since the stored assets delta
 * time, reusing the paging and storage of its parent entities job. A run may carry a search term
 * in its extras; getEndpointCall saves it in a field that onAllPagesRetrieved later reads, so the
 * delta time only moves forward after an unfiltered run. Immediate, periodic and search runs have
 * their own tags, which identify the run and are used for cancelling.
 */
package com.talsatra.common.job.knowledge;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeEntityItemsWrapper;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.core.FBJobManager;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.utils.Log;

import java.util.Map;

import retrofit2.Call;

public class GetAllAssetsJob extends GetAllEntitiesJob {

    public static final String JOB_TAG_IMMEDIATE = "immediate_get_all_assets_deltas";
    public static final String JOB_TAG_PERIODIC = "periodic_get_all_assets_deltas";
    public static final String JOB_TAG_SEARCH = "search_get_all_assets_deltas";

    private static final String LOG_TAG = "GetEntitiesDeltasJob.GetAllAssetsJob";

    private String mSearchTerm;

    public static void scheduleJobs() {
        Log.i(LOG_TAG, "scheduleJobs() called");

        // One run now once connected, plus a periodic run about every day with an eight-hour
        // window, using the parent's constants.
        FBJob.scheduleOneTimeJobNow(JOB_TAG_IMMEDIATE, null, JobRequest.NetworkType.CONNECTED);

        FBJob.schedulePeriodicJob(JOB_TAG_PERIODIC, null, RECURRING_INTERVAL_IN_MILLIS, JOB_EXECUTION_WINDOW_IN_MILLIS);
    }

    public static void scheduleJobOnceImmediateIfNotRunning() {
        // Skips scheduling while an immediate run is already pending or running, so repeated calls
        // do not stack duplicate jobs.
        if (!FBJobManager.isJobPendingOrRunningForTag(JOB_TAG_IMMEDIATE)) {
            FBJob.scheduleOneTimeJobNow(JOB_TAG_IMMEDIATE, null, JobRequest.NetworkType.CONNECTED);
        }
    }

    public static void cancelJobs() {
        FBJobManager.cancelJobsForTag(JOB_TAG_IMMEDIATE);
        FBJobManager.cancelJobsForTag(JOB_TAG_PERIODIC);
        FBJobManager.cancelJobsForTag(JOB_TAG_SEARCH);
    }

    @Override
    protected String getJobIdentifierTag(@NonNull final Params params) {
        // Periodic runs are tagged first; a one-off run counts as a search run only when its
        // extras hold a search term.
        if (params.isPeriodic()) {
            return JOB_TAG_PERIODIC;
        }

        final String searchTerm = params.getExtras().getString("search_term", null);

        return searchTerm != null ? JOB_TAG_SEARCH : JOB_TAG_IMMEDIATE;
    }

    @NonNull
    @Override
    protected Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(final int page, final PersistableBundleCompat params) {
        // Set on every page request and read afterwards by onAllPagesRetrieved.
        mSearchTerm = params.getString("search_term", null);

        final long knowledgeAssetsDeltaTime = PersistenceManager.getInstance().getKnowledgeAssetsDeltaTime();

        final Map<String, String> pageParams = new ArrayMap<>();
        pageParams.put(getFirstPageKey(), String.valueOf(page));
        pageParams.put(getPageSizeKey(), String.valueOf(getPageSize()));

        return RequestManager.getInstance().getKnowledgeRequestManager()
                .getAllAssetsRequestCall(pageParams, knowledgeAssetsDeltaTime,
                        getResponseDeltaTime(), mSearchTerm, null);
    }

    @Override
    public void onAllPagesRetrieved(final KnowledgeEntityItemsWrapper knowledgeEntityItemsWrapper) {
        // Search results cover only matching assets, so only an unfiltered run advances the assets
        // delta time; the parent's handling is not called, so the overall, folder and favourites
        // delta times stay as they are.
        if (mSearchTerm == null) {
            final long time = getResponseDeltaTime();

            PersistenceManager.getInstance().setKnowledgeAssetsDeltaTime(time, true);
        }
    }

    /**
     * Returning false makes the parent's shouldGetNextPage use its superclass paging rule instead
     * of stopping only when the page total is zero or less.
     */
    @Override
    protected boolean checkCurrentTotalForCurrentPageOnly() {
        return false;
    }

    @Override
    protected String provideLogTag() {
        return LOG_TAG;
    }
}
