/*
 * Static helpers over the android-job JobManager singleton for checking, cancelling and
 * re-scheduling jobs by tag. Exact-tag operations use the manager's per-tag lookups. Partial-tag
 * operations scan every pending request and every known job, matching when the tag contains each
 * given fragment, such as a job type plus a procedure id. Running jobs are matched through
 * toString, which FBJob overrides to return the full tag. A retry cancels a pending request and
 * schedules a rebuilt copy, and onConnectivityRestored applies this to requests whose tags contain
 * an urgent network job type.
 */
package com.talsatra.common.job.core;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.talsatra.common.job.logic.PostProcedureActionRequestJob;
import com.talsatra.common.job.logic.UploadTicketTaskActionMediaToS3Job;
import com.talsatra.common.job.logic.UploadTicketTaskValuesToS3Job;
import com.talsatra.common.utils.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class FBJobManager {
    
    private static final String LOG_TAG = "FBJobManager";
    
    /**
     * Matched by substring, so suffixed tags such as "upload_ticket_task_values#id" also count.
     */
    private static final List<String> URGENT_NETWORK_JOBS = Arrays.asList(
            "forward_procedure_to_ticket_action_job",
            "upload_ticket_task_values",
            "upload_ticket_task_action_media"
    );
    
    /**
     * Only static members; no instances.
     */
    private FBJobManager() {
    }

    public static int cancelAllJobs() {
        return JobManager.instance().cancelAll();
    }

    public static boolean isJobPendingOrRunningForTag(String tag) {
        // Finished jobs are skipped; any unfinished job or any pending request with the exact tag
        // returns true.
        for (Job activeJob : JobManager.instance().getAllJobsForTag(tag)) {
            if (!activeJob.isFinished()) {
                return true;
            }
        }
        
        return !JobManager.instance().getAllJobRequestsForTag(tag).isEmpty();
    }

    /**
     * Returns true, if and only if any pending or scheduled job matching all provided partial tags is found.
     */
    private static boolean isJobPendingOrRunningForPartialTag(String... partialTags) {
        // A match needs every fragment; with no fragments at all, the first pending request
        // matches.
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            boolean sameTag = true;
            for (String tag : partialTags) {
                if (!request.getTag().contains(tag)) {
                    sameTag = false;
                    break;
                }
            }

            if (sameTag) {
                return true;
            }
        }

        // Finished jobs are skipped so that a completed run does not count as present.
        for (Job job : JobManager.instance().getAllJobs()) {
            if (job.isFinished()) {
                continue;
            }
            boolean sameTag = true;
            for (String tag : partialTags) {
                if (!job.toString().contains(tag)) {
                    sameTag = false;
                    break;
                }
            }

            if (sameTag) {
                return true;
            }
        }

        return false;
    }

    public static void cancelJobsForTag(String tag) {
        // The count covers both pending requests and running jobs with the exact tag.
        int canceledJobsCount = JobManager.instance().cancelAllForTag(tag);
        Log.d(LOG_TAG, "Canceled " + canceledJobsCount + " jobs for tag " + tag);
    }
    
    /**
     * For each queued or running job matching all provided partial tags, cancel the job.
     */
    private static void cancelJobsForPartialTag(String... partialTags) {
        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            boolean sameTag = true;
            for (String tag : partialTags) {
                if (!request.getTag().contains(tag)) {
                    sameTag = false;
                }
            }

            if (sameTag) {
                Log.d(LOG_TAG, "Canceled pending job request with tag: " + request.getTag());
                // Cancels the pending request; the returned builder is not used, so nothing is
                // re-queued.
                request.cancelAndEdit();
            }
        }

        for (Job job : JobManager.instance().getAllJobs()) {
            boolean sameTag = true;
            for (String tag : partialTags) {
                if (!job.toString().contains(tag)) {
                    sameTag = false;
                }
            }

            if (sameTag) {
                Log.d(LOG_TAG, "Canceled running job with tag: " + job.toString());
                // Cancelling asks a running job to stop.
                job.cancel();
            }
        }
    }

    @NonNull
    private static Set<JobRequest> findJobRequestsForTag(String tag) {
        return JobManager.instance().getAllJobRequestsForTag(tag);
    }

    public static void retryJobsForTag(String tag) {
        for (JobRequest request : findJobRequestsForTag(tag)) {
            retryJobRequest(request);
        }
    }

    private static void retryJobRequest(JobRequest request) {
        Log.d(LOG_TAG, "Retrying job: " + request.getTag());
        // cancelAndEdit returns a builder with the request's settings, and building and scheduling
        // it queues the request again.
        request.cancelAndEdit().build().schedule();
    }


    public static void onConnectivityRestored() {
        Log.d(LOG_TAG, "onConnectivityRestored, checking for urgent network jobs");

        for (JobRequest request : JobManager.instance().getAllJobRequests()) {
            for (String jobTag : URGENT_NETWORK_JOBS) {
                // The break ensures each request is retried at most once, even if its tag contains
                // several urgent types.
                if (request.getTag().contains(jobTag)) {
                    retryJobRequest(request);
                    break;
                }
            }
        }
    }

    public static boolean isProcedureMediaActionUploadJobPresent(String procedureUuid) {
        // Partial match, so an upload for any action of that procedure counts.
        return isJobPendingOrRunningForPartialTag("upload_ticket_task_action_media", procedureUuid);
    }

    public static boolean isProcedureUploadJobsPresent(String procedureId) {
        // Values uploads use the exact tag; media uploads use the partial match across all
        // actions.
        return isJobPendingOrRunningForTag(UploadTicketTaskValuesToS3Job.getJobTag(procedureId))
                || isProcedureMediaActionUploadJobPresent(procedureId);
    }

    public static boolean isWorkboxProcedureSyncingJobPresent(int workboxId) {
        return isJobPendingOrRunningForPartialTag("sync_ticket_task_job", String.valueOf(workboxId));
    }

    public static void cancelProcedureUploadJobs(String procedureId) {
        // Cancels media uploads for every action of the procedure, then the single values upload
        // by its exact tag.
        cancelJobsForPartialTag("upload_ticket_task_action_media", procedureId);
        cancelJobsForTag(UploadTicketTaskValuesToS3Job.getJobTag(procedureId));
    }

    public static void cancelProcedureMediaActionUploadJob(String procedureUuid, int ticketTaskActionId) {
        // Exact tag, so only the upload for this one action is cancelled.
        cancelJobsForTag(UploadTicketTaskActionMediaToS3Job.getJobTag(ticketTaskActionId, procedureUuid));
    }

    public static void retryProcedureStateJobIfPresent(String procedureId) {
        // Only pending requests are retried; a running job with this tag is left alone, and
        // nothing happens if none exists.
        retryJobsForTag(PostProcedureActionRequestJob.getJobTag(procedureId));
    }
}
