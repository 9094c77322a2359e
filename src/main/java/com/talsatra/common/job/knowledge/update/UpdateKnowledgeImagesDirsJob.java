/*
 * Flattens the offline knowledge image store: files in the AR, HQ and diagram subfolders of
 * Knowledge/image are moved up into Knowledge/image itself, and each subfolder is then deleted.
 * scheduleJob queues one immediate run under a fixed tag. onHandleJob resolves the parent folder
 * and handles the three subfolders in turn, in that order.
 */
package com.talsatra.common.job.knowledge.update;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.talsatra.common.job.core.FBJob;
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.utils.FileUtils;
import com.talsatra.common.utils.Log;

import java.io.File;
import java.io.IOException;

public class UpdateKnowledgeImagesDirsJob extends FBJob {
    public static final String JOB_TAG =
            "knowledge_image_dirs_update";
    private static final String TAG = UpdateKnowledgeImagesDirsJob.class.getSimpleName();

    public static void scheduleJob() {
        Log.d(TAG, "scheduleJob() called");
        scheduleOneTimeJobNow(getJobTag(), null);
    }

    @Override
    protected boolean onHandleJob(Job.Params params) {
        // Any exception stops the remaining subfolders, so a failure while handling AR leaves HQ
        // and diagram untouched for this run.
        try {
            File offlineKnowledgeDirectory = KnowledgeOfflineManager.getFullOfflineItemFile(
                    "Knowledge" + File.separator + "image"
            );
            moveFilesFromImageSubfolder(offlineKnowledgeDirectory, "AR");
            moveFilesFromImageSubfolder(offlineKnowledgeDirectory, "HQ");
            moveFilesFromImageSubfolder(offlineKnowledgeDirectory, "diagram");
        } catch (Exception e) {
            Log.e(TAG, "Failed to migrate knowledge files", e);
        }

        // Returns true even after a logged failure, so the run reports success whether or not
        // every move completed.
        return true;
    }

    /**
     * The target is the parent image folder, and the source is resolved from the subfolder name
     * through the same offline manager path.
     */
    private void moveFilesFromImageSubfolder(File targetKnowledgeDirectory, String imageSubfolder) throws IOException {
        File sourceARDirectory = getImageSubFolder(imageSubfolder);
        FileUtils.moveAllFilesFromOneFolderToAnother(sourceARDirectory, targetKnowledgeDirectory);
        // The subfolder is deleted only after the move call returns; if the move throws, the
        // folder and its remaining files stay in place.
        FileUtils.deleteFile(sourceARDirectory);
    }

    private File getImageSubFolder(String imageSubFolder) {
        String relativePath = "Knowledge" + File.separator +
                "image" + File.separator + imageSubFolder;
        return KnowledgeOfflineManager.getFullOfflineItemFile(relativePath);
    }

    public static String getJobTag() {
        return JOB_TAG;
    }

    @Override
    protected String getJobIdentifierTag(@NonNull Params params) {
        return JOB_TAG;
    }
}
