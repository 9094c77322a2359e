package com.talsatra.common.job.core;

import com.talsatra.common.utils.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A network job whose work finishes in callbacks on other threads: it starts a number of tasks,
 * each reports onTaskFinished (and onTaskFailed before it when it failed), and the job's thread
 * waits in waitTasksFinish until all did.
 */
public abstract class FBAsyncNetworkJob extends FBNetworkJob {
    private static final String TAG = "FBAsyncNetworkJob";

    private CountDownLatch mTasksLatch = new CountDownLatch(0);
    private final AtomicBoolean mTaskFailed = new AtomicBoolean(false);

    protected void initAsyncTasksToWait(int tasksCount) {
        mTasksLatch = new CountDownLatch(tasksCount);
        mTaskFailed.set(false);
    }

    protected void onTaskFinished() {
        mTasksLatch.countDown();
    }

    protected void onTaskFailed() {
        mTaskFailed.set(true);
    }

    protected boolean areTasksPending() {
        return mTasksLatch.getCount() > 0;
    }

    protected boolean areTasksFinishedSuccessfully() {
        return !areTasksPending() && !mTaskFailed.get();
    }

    /**
     * Blocks until every task finished or the job's thread is interrupted.
     */
    protected void waitTasksFinish() {
        try {
            mTasksLatch.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "Interrupted while waiting for the tasks", e);
            Thread.currentThread().interrupt();
        }
    }
}
