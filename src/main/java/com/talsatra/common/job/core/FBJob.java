/*
 * Base class for background jobs run by the android-job library. onRunJob wraps the subclass's
 * onHandleJob between start and finish logging hooks. It turns the returned boolean, plus any
 * error recorded through setError, into a Result and stores it so that intents built afterwards
 * carry it. Static helpers build and schedule one-time and periodic JobRequests from tags of the
 * form "type#suffix", and getJobIdentifierTag recovers the type. Broadcast helpers send local
 * intents stamped with the job's identifier tag, its extras as XML and the stored result.
 */
package com.talsatra.common.job.core;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.talsatra.common.communication.ticketServerInterface.responses.Ticket;
import com.talsatra.common.utils.Log;

/**
 * Workboxes job
 * <p>
 * all common jobs params should go here
 */
@SuppressWarnings("WeakerAccess")
public abstract class FBJob extends Job {

    private static final String TAG = "FBJob";

    // INTENT EXTRAS
    public static final String JOB_TAG_SEPARATOR = "#";
    public static final String INTENT_ACTION_JOB_STARTED = "action.job.started";
    public static final String INTENT_ACTION_JOB_ENDED = "action.job.ended";
    public static final String INTENT_ACTION_JOB_PROGRESSED = "action.job.progressed";
    public static final String INTENT_EXTRA_JOB_TAG = "extra.job.tag";
    public static final String INTENT_EXTRA_JOB_EXTRAS = "extra.job.extras";
    public static final String INTENT_EXTRA_JOB_RESULT = "extra.job.result";

    public static final String INTENT_ACTION_JOB_ERROR = "action.fbjob.error";

    public static final String TICKET = "ticket";


    public static final String INTENT_EXTRA_PROGRESS = "extra.fbjob.progress";

    /**
     * Null until onRunJob has computed the result, so intents built during onHandleJob carry a
     * null result.
     */
    private Result mJobResult;

    private static final int IMMEDIATE_JOB_START_IN_MS_SINCE_LOLIPOP = 1;
    private static final int IMMEDIATE_JOB_START_IN_MS_FOR_PRE_LOLIPOP = 100;
    private static final int IMMEDIATE_JOB_START_IN_MS_FOR_CALL_PUSH = 1;

    // the execution window end is placed IMMEDIATE_JOB_END_IN_MS after its start
    protected static final int IMMEDIATE_JOB_START_IN_MS = IMMEDIATE_JOB_START_IN_MS_SINCE_LOLIPOP;
    /**
     * With a 1 ms start the execution window runs from 1 ms to 21 ms.
     */
    protected static final int IMMEDIATE_JOB_END_IN_MS = 20;


    // main abstract method for all kinds of jobs
    protected abstract boolean onHandleJob(Params params);

    /**
     * Recorded by subclasses through setError while onHandleJob runs and checked once after it
     * returns.
     */
    private Throwable mError;


    @Override
    @SuppressWarnings("ConstantConditions")
    @NonNull
    protected Result onRunJob(Params params) {
        Log.i(TAG, "onRunJob() called with: params = [" + params + "]");
        onJobStarted(params);
        boolean success = onHandleJob(params);
        // A recorded error overrides a true return from onHandleJob and turns the run into a
        // failure.
        if (mError != null) {
            Log.e(TAG, "onRunJob failed.", mError);
            success = false;
        }
        mJobResult = getJobResult(params, success);

        onJobFinished(params);
        return mJobResult;
    }

    @NonNull
    private Result getJobResult(Params params, boolean success) {
        Result jobResult;
        if (success)
            jobResult = Result.SUCCESS;
        else {
            if (params.isPeriodic())
                jobResult = Result.FAILURE;
            else
                jobResult = Result.RESCHEDULE;
        }
        return jobResult;
    }


    @Override
    protected void onReschedule(int newJobId) {
        Log.d(TAG, "onReschedule() called with: newJobId = [" + newJobId + "]");
        super.onReschedule(newJobId);
    }

    protected void onJobStarted(Params params) {
        Log.i("JobTracking", "onJobStarted() called with: params = [" + params + "], params.getExtras() = " + params.getExtras().saveToXml());
    }

    protected void onJobFinished(Params params) {
        Log.i("JobTracking", "onJobFinished() called with: params = [" + params + "], params.getExtras() = " + params.getExtras().saveToXml());
    }

    // derived jobs or code using this job should override this function to map their job tags
    protected abstract String getJobIdentifierTag(@NonNull Params params);

    /**
     * Lets a subclass mark the run as failed without changing onHandleJob's return value.
     */
    protected void setError(Throwable throwable) {
        mError = throwable;
    }

    public Throwable getError() {
        return mError;
    }


    /**
     * Schedules a 1 to 21 ms window with any network, requirements not enforced, and a pending
     * request with the same tag replaced.
     */
    public static void scheduleOneTimeJobNow(String tag, @Nullable PersistableBundleCompat extras) {
        scheduleOneTimeJob(tag, extras, IMMEDIATE_JOB_START_IN_MS, IMMEDIATE_JOB_START_IN_MS + IMMEDIATE_JOB_END_IN_MS, JobRequest.NetworkType.ANY, false, true);
    }

    // very imp. we want OS to delay job by this much
    protected static void scheduleOneTimeJobWithDelay(String tag, @Nullable PersistableBundleCompat extras, int delayInMs) {
        // Example: a delayInMs of 5000 gives a window from 5000 ms to 5020 ms.
        scheduleOneTimeJob(tag, extras, delayInMs, IMMEDIATE_JOB_END_IN_MS + delayInMs, JobRequest.NetworkType.ANY, false, true);
    }

    protected static void scheduleOneTimeJobExact(String tag, @Nullable PersistableBundleCompat extras) {
        // A start of 0 takes the startNow branch, so the end, network type and enforcement flag
        // passed here have no effect.
        scheduleOneTimeJob(tag, extras, 0, 0, JobRequest.NetworkType.ANY, false, true);
    }

    public static void scheduleOneTimeJobNow(String tag, @Nullable PersistableBundleCompat extras, @Nullable JobRequest.NetworkType networkType) {
        scheduleOneTimeJob(tag, extras, IMMEDIATE_JOB_START_IN_MS, IMMEDIATE_JOB_START_IN_MS + IMMEDIATE_JOB_END_IN_MS, networkType, false, true);
    }

    public static void scheduleOneTimeJobNowUsingCallDelay(String tag, @Nullable PersistableBundleCompat extras) {
        scheduleOneTimeJob(tag, extras, IMMEDIATE_JOB_START_IN_MS, IMMEDIATE_JOB_START_IN_MS + IMMEDIATE_JOB_END_IN_MS, JobRequest.NetworkType.ANY, false, true);
    }

    public static void scheduleOneTimeJob(String tag, @Nullable PersistableBundleCompat extras, long startInMs, long endInMs, @Nullable JobRequest.NetworkType networkType, boolean requirementEnforced, boolean updateCurrent) {
        // Passes a 30000 ms backoff with a null policy, so no backoff criteria are set and the
        // library's defaults apply.
        scheduleOneTimeJob(tag, extras, startInMs, endInMs, networkType, requirementEnforced, updateCurrent, 30000L, null);
    }

    public static void scheduleOneTimeJob(String tag, @Nullable PersistableBundleCompat extras, long startInMs, long endInMs, @Nullable JobRequest.NetworkType networkType,
                                          boolean requirementEnforced, boolean updateCurrent, long backoffTimeInMs, @Nullable JobRequest.BackoffPolicy backoffPolicy) {
        Log.i("JobTracking", "scheduleOneTimeJobNow() called with: tag = [" + tag + "], extras = [" + extras + "], " +
                "startInMs = [" + startInMs + "], endInMs = [" + endInMs + "], networkType = [" + networkType + "], enforced = [" + requirementEnforced + "], updateCurrent = [" + updateCurrent + "]");

        JobRequest.Builder builder = new JobRequest.Builder(tag);

        // Only a non-zero start gets an execution window, requirement enforcement and a network
        // type; startNow uses none of them.
        if (startInMs == 0)
            builder.startNow();
        else
            builder.setExecutionWindow(startInMs, endInMs)
                    .setRequirementsEnforced(requirementEnforced)
                    .setRequiredNetworkType(networkType);

        // backoffTimeInMs is ignored when no policy is given.
        if (backoffPolicy != null) {
            builder.setBackoffCriteria(backoffTimeInMs, backoffPolicy);
        }

        // update-current only applies to jobs with an execution window
        if (startInMs > 0)
            builder.setUpdateCurrent(updateCurrent);

        // extras may be null here.
        builder
                .setExtras(extras)
                .build()
                .schedule();
    }

    /**
     * Periodic jobs always require a connected network with the requirement enforced, and
     * setUpdateCurrent replaces a pending request with the same tag instead of adding a second
     * one.
     */
    public static void schedulePeriodicJob(String tag, @Nullable PersistableBundleCompat extras, long intervalInMs, long flexInMs) {
        Log.i("JobTracking", "schedulePeriodicJob() called with: tag = [" + tag + "], extras = [" + (extras != null ? extras.saveToXml() : null)
                + "], intervalMs = [" + intervalInMs + "], flexMs = [" + flexInMs + "]");
        new JobRequest.Builder(tag)
                .setUpdateCurrent(true)
                .setPeriodic(intervalInMs, flexInMs)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .setExtras(extras)
                .build()
                .schedule();
    }

    // example text job_type#extraString
    @NonNull
    public static String getJobIdentifierTag(@NonNull String requestId) {
        // some jobs do not need identifiers. hence splitting might fail.
        int separatorIndex = requestId.indexOf(JOB_TAG_SEPARATOR);
        // Only the first "#" splits the tag, so "a#b#c" yields "a".
        if (separatorIndex != -1)
            return requestId.substring(0, separatorIndex);
        else
            return requestId;
    }

    protected void sendJobBroadcast(String action) {
        sendJobBroadcast(buildIntent(action));
    }

    protected void sendJobBroadcast(Intent intent) {
        LocalBroadcastManager
                .getInstance(getContext())
                .sendBroadcast(intent);
    }

    protected void sendJobBroadcast(String action, Ticket ticket) {
        Intent intent = buildIntent(action);
        intent.putExtra(TICKET, ticket);
        sendJobBroadcast(intent);
    }

    /**
     * Uses the subclass's getJobIdentifierTag mapping for the tag extra, and serialises the extras
     * to XML so receivers get a plain string.
     */
    protected Intent buildIntent(String action) {
        Intent intent = new Intent(action);
        Params params = getParams();
        intent.putExtra(INTENT_EXTRA_JOB_TAG, getJobIdentifierTag(params));
        intent.putExtra(INTENT_EXTRA_JOB_EXTRAS, params.getExtras().saveToXml());
        intent.putExtra(INTENT_EXTRA_JOB_RESULT, mJobResult);
        return intent;
    }


    @Override
    @NonNull
    public String toString() {
        // Returns the full tag including any "#" suffix; FBJobManager matches running jobs by
        // substring against this value.
        Params params = getParams();
        return params.getTag();
    }
}
