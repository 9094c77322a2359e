/*
 * Sends the offline settings stored on the device to the server from a one-time background job
 * that waits for a network connection. The settings are read from persistence when the job runs,
 * not when it is scheduled.
 */
package com.talsatra.common.job.general;

import androidx.annotation.NonNull;

import com.evernote.android.job.JobRequest;
import com.talsatra.common.communication.managers.RequestManager;
import com.talsatra.common.communication.ticketServerInterface.responses.OfflineSettings;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.job.core.FBNetworkJob;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.utils.Log;

public class PostUserOfflineSettingsJob extends FBNetworkJob {

    public static final String JOB_TAG = "post_user_offline_settings_job";

    private static final String LOG_TAG = "PostUserOfflineSettingsJob";

    public static void scheduleJob(final OfflineSettings offlineSettings) {
        Log.d(LOG_TAG, "scheduleJob()");

        // Queued to run at once with no extras, but only while the device is connected.
        FBJob.scheduleOneTimeJobNow(JOB_TAG, null, JobRequest.NetworkType.CONNECTED);
    }

    @Override
    protected String getJobIdentifierTag(@NonNull final Params params) {
        return JOB_TAG;
    }

    @Override
    protected boolean onHandleJob(final Params params) {
        // If the base network job's checks fail, stop here and report failure without sending
        // anything.
        if (!super.onHandleJob(params)) {
            return false;
        }

        try {
            Log.d(LOG_TAG, "onHandleJob");

            final OfflineSettings offlineSettings = PersistenceManager.getInstance().getOfflineSettings();
            RequestManager.getInstance().getUserRequestManager().saveOfflineSettingsSync(offlineSettings);

            Log.d(LOG_TAG, "offline settings were saved on server");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Job failed:", e);

            setError(e);

            return false;
        }

        return true;
    }
}
