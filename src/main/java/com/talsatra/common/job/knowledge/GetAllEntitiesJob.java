package com.talsatra.common.job.knowledge;

import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.baseResponses.ServerResponse;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDeltaItems;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeEntityItemsWrapper;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.utils.AndroidUtils;
import com.talsatra.common.utils.KnowledgeUtil;
import com.talsatra.common.utils.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

/**
 * Fetches all knowledge entity deltas since the stored overall delta time, page by page, while
 * holding a wake lock.
 */
public class GetAllEntitiesJob extends SearchForEntitiesDeltasAbsJob {

    public static final int GET_ALL_ENTITIES_MIN_PAGE_SIZE = 200;

    public static final String JOB_TAG_IMMEDIATE = "immediate_get_all_entities_deltas";
    public static final String JOB_TAG_PERIODIC = "periodic_get_all_entities_deltas";

    private static final String LOG_TAG = "GetEntitiesDeltasJob.GetAllEntitiesJob";
    // NOTE: the timeout should be the maximum amount of time that the call might
    // take to return (plus a good safety margin, because device might be doing something
    // else, too). But do not make it too long because this represents the maximum
    // amount of time the device will be awake just for that. Try making it longer by a bit
    // and keep testing, until the timeout is never hit. Then set such value.
    private static final long WAKE_LOCK_TIMEOUT = TimeUnit.MINUTES.toMillis(30);

    /**
     * Both values are cast to int. One day is 86,400,000 ms and eight hours is 28,800,000 ms, both
     * within int range. Intervals above about 24.8 days would overflow.
     */
    protected static final int RECURRING_INTERVAL_IN_MILLIS = (int) TimeUnit.DAYS.toMillis(1);
    protected static final int JOB_EXECUTION_WINDOW_IN_MILLIS = (int) TimeUnit.HOURS.toMillis(8);

    private PowerManager.WakeLock mWakeLock;

    public GetAllEntitiesJob() {
        super();

        // provideLogTag is overridable, so subclasses get their own log tag. Overrides must not
        // use instance fields, since subclass fields are not initialised yet.
        TAG = provideLogTag();
    }

    public static void scheduleJobs() {
        Log.i(LOG_TAG, "scheduleJobs() called");

        FBJob.scheduleOneTimeJobNow(JOB_TAG_IMMEDIATE, null, JobRequest.NetworkType.CONNECTED);

        FBJob.schedulePeriodicJob(JOB_TAG_PERIODIC, null, RECURRING_INTERVAL_IN_MILLIS, JOB_EXECUTION_WINDOW_IN_MILLIS);
    }

    @Override
    protected boolean onHandleJob(final Params params) {
        try {
            // acquire a wake lock to keep the device awake while we execute the code below
            mWakeLock = AndroidUtils.acquireWakeLock(getContext(), TAG, WAKE_LOCK_TIMEOUT);

            return super.onHandleJob(params);
        } finally {
            // The finally block runs whether super returns or throws, so the lock is released on
            // every exit path.
            if (mWakeLock == null || !mWakeLock.isHeld()) {
                // this warning is just to help to detect cases where device sleeps
                // whilst we are trying to work.
                //
                // if you see the warning, you need to make the wake lock timeout
                // value higher until you see the problem go away...
                Log.w(TAG, "Wake lock was not held after job " + this.toString() + " was done. The job took too long to " +
                        "complete. This could have unintended side effects on your app.");
            }

            AndroidUtils.releaseWakeLock(mWakeLock);
        }
    }

    @NonNull
    @Override
    protected Call<ServerResponse<KnowledgeEntityItemsWrapper>> getEndpointCall(final int page, final PersistableBundleCompat params) {
        // The stored overall delta time is the lower bound of the requested range. Each page uses
        // the same response delta time as the upper bound.
        final long knowledgeOverallDeltaTime = PersistenceManager.getInstance().getKnowledgeOverallDeltaTime();

        final Map<String, String> pageParams = new ArrayMap<>();
        pageParams.put(getFirstPageKey(), String.valueOf(page));
        pageParams.put(getPageSizeKey(), String.valueOf(getPageSize()));

        return RequestManager.getInstance().getKnowledgeRequestManager()
                .getAllItemsRequestCall(pageParams, knowledgeOverallDeltaTime, getResponseDeltaTime(), null);
    }

    @Override
    public void onAllPagesRetrieved(final KnowledgeEntityItemsWrapper knowledgeEntityItemsWrapper) {
        // Super runs first. If it throws, the delta times below are not advanced and the next run
        // fetches the same range again.
        super.onAllPagesRetrieved(knowledgeEntityItemsWrapper);

        final long time = getResponseDeltaTime();

        // One response time stamps the overall, root folder, favourites and all-folder delta
        // times. Later folder-level fetches then skip what this sync already covered.
        PersistenceManager.getInstance().setKnowledgeOverallDeltaTime(time, true);
        PersistenceManager.getInstance().setKnowledgeRootFolderDeltaTime(time, true);
        PersistenceManager.getInstance().setKnowledgeFavouritesDeltaTime(time, true);
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().updateDeltaTimeOrDeltaTimeForSnippetsInAllFoldersSync(time, false, true);
    }

    @Override
    public int getPageSize() {
        return GET_ALL_ENTITIES_MIN_PAGE_SIZE;
    }

    @NonNull
    @Override
    protected List<KnowledgeBaseEntity> handleAlreadyAddedBaseEntities(final List<KnowledgeBaseEntity> alreadyAddedBaseEntities) {
        return KnowledgeUtil.handleAlreadyAddedBaseEntities(alreadyAddedBaseEntities, getResponseDeltaTime());
    }

    private static String getJobTag(final boolean isPeriodic) {
        return isPeriodic ? JOB_TAG_PERIODIC : JOB_TAG_IMMEDIATE;
    }

    @Override
    protected boolean shouldGetNextPage(final KnowledgeEntityItemsWrapper knowledgeEntityItemsWrapper, final KnowledgeDeltaItems folderDeltaItems) {
        // By default, paging continues while the current page reports a total above zero. A zero
        // or negative total stops it.
        return !checkCurrentTotalForCurrentPageOnly() ? super.shouldGetNextPage(knowledgeEntityItemsWrapper, folderDeltaItems)
                : !(knowledgeEntityItemsWrapper.getTotal() <= 0);
    }

    @Override
    protected String getJobIdentifierTag(@NonNull final Params params) {
        return getJobTag(params.isPeriodic());
    }

    /**
     * Subclasses return false to use the inherited paging rule instead of the per-page total
     * check.
     */
    protected boolean checkCurrentTotalForCurrentPageOnly() {
        return true;
    }

    protected String provideLogTag() {
        return LOG_TAG;
    }
}
