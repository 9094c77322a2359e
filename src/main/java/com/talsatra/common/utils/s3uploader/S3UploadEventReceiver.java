/*
 * Turns upload status broadcasts into typed callbacks. Subclasses implement the four abstract
 * methods, and onReceive reads the status extra and the tag and path extras from each matching
 * intent, then calls the callback for that status. A caller first calls register with a Context,
 * or registers the receiver itself using getIntentFilter, and later calls unregister on the same
 * Context.
 */
package com.talsatra.common.utils.s3uploader;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class S3UploadEventReceiver extends BroadcastReceiver {

    /**
     * The filter matches on the action alone and adds no category, unlike the filter that register
     * builds.
     */
    public static IntentFilter getIntentFilter() {
        return new IntentFilter(S3UploadJobIntentService.ACTION_CHANGED_STATUS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, or one with any other action, is ignored.
        if (intent != null &&
                S3UploadJobIntentService.ACTION_CHANGED_STATUS.equals(intent.getAction())) {
            String filePath = intent.getStringExtra(S3UploadJobIntentService.EXTRA_STATUS_FILE_PATH);
            String status = intent.getStringExtra(S3UploadJobIntentService.EXTRA_STATUS);
            String imageTag = intent.getStringExtra(S3UploadJobIntentService.EXTRA_IMAGE_TAG);

            // A status string that none of the four cases matches leads to no callback.
            switch (status) {
                case S3UploadJobIntentService.STATUS_COMPLETED: //A single file upload was finished
                    String fileUrl = intent.getStringExtra(S3UploadJobIntentService.EXTRA_FILE_URL_ON_S3);
                    onSingleUploadCompleted(imageTag, filePath, fileUrl);
                    break;
                case S3UploadJobIntentService.STATUS_MULTIPLE_COMPLETED:
                    onMultipleUploadCompleted();
                    break;
                case S3UploadJobIntentService.STATUS_IN_PROGRESS:
                    // If the progress extra is missing, 0 is used; the sender computes it as a
                    // whole percentage.
                    int progress = intent.getIntExtra(S3UploadJobIntentService.EXTRA_STATUS_PROGRESS_VALUE, 0);
                    onProgress(imageTag, filePath, progress);
                    break;
                case S3UploadJobIntentService.STATUS_ERROR:
                    onError(imageTag, filePath);
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(S3UploadJobIntentService.ACTION_CHANGED_STATUS);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, intentFilter);
        }
    }

    public void unregister(Context context) {
        // The receiver must be unregistered from the same Context it was registered on; Android
        // throws IllegalArgumentException if it was never registered there.
        context.unregisterReceiver(this);
    }

    public abstract void onProgress(String tag, String filePath, int progress);

    public abstract void onSingleUploadCompleted(String tag, String filePath, String fileUrl);

    public abstract void onMultipleUploadCompleted();

    public abstract void onError(String tag, String filePath);
}
