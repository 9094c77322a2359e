/*
 * Base for jobs that need the network. The default onHandleJob returns whether the network is
 * currently available, so a false result makes FBJob report RESCHEDULE for one-time jobs or
 * FAILURE for periodic ones. The extra scheduling overload lets callers choose whether the network
 * requirement is enforced.
 */
package com.talsatra.common.job.core;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.renvevex.lime.hlsdk.core.android_util.NetworkAndInternetStateManager;

public abstract class FBNetworkJob extends FBJob {

    private static final String TAG = "FBNetworkJob";

    public static void scheduleOneTimeJobNow(String tag, @Nullable PersistableBundleCompat extras, @Nullable JobRequest.NetworkType networkType, boolean requirementEnforced) {
        FBJob.scheduleOneTimeJob(tag, extras, FBJob.IMMEDIATE_JOB_START_IN_MS, FBJob.IMMEDIATE_JOB_START_IN_MS + FBJob.IMMEDIATE_JOB_END_IN_MS, networkType, requirementEnforced, true);
    }

    @Override
    @CallSuper
    protected boolean onHandleJob(Params params) {
        // Subclasses that override this are expected to call it first and stop when it returns
        // false.
        return checkIfNetworkAvailable();
    }

    private boolean checkIfNetworkAvailable() {
        // Reads the shared singleton's flag at the moment of the call.
        return NetworkAndInternetStateManager.INSTANCE.getNetworkAvailable();
    }
}
