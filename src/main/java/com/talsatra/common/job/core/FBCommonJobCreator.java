/*
 * Builds the job instance for each tag the android-job scheduler asks about. The tag is first cut
 * down to its type prefix by FBJob.getJobIdentifierTag, so requests scheduled with per-item
 * suffixes still map to one job class. A new instance is returned on every call, and a null return
 * tells the job manager that this creator has no job for the tag.
 */
package com.talsatra.common.job.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.talsatra.common.job.chat.UpdateChatMessageWithUploadedMediaJob;
import com.talsatra.common.job.general.TranscodingVideoJob;
import com.talsatra.common.job.general.TranslationSyncJob;
import com.talsatra.common.job.knowledge.GetLongTextBodyJob;
import com.talsatra.common.job.knowledge.update.UpdateKnowledgeImagesDirsJob;
import com.talsatra.common.utils.s3uploader.S3UploadJobIntentService;

public class FBCommonJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        // Example: "get_long_text_body_job#42" becomes "get_long_text_body_job", while a tag
        // without "#" is matched whole.
        String jobType = FBJob.getJobIdentifierTag(tag);
        switch (jobType) {
            case "knowledge_image_dirs_update":
                return new UpdateKnowledgeImagesDirsJob();
            case "update_message_with_media_upload":
                return new UpdateChatMessageWithUploadedMediaJob();
            case "translation_file_sync_job":
                return new TranslationSyncJob();
            case "get_long_text_body_job":
                return new GetLongTextBodyJob();
            case "transcoding_video_job":
                return new TranscodingVideoJob();
            case "post_upload_data_job":
                return new S3UploadJobIntentService();
        }

        // Reached for any prefix not listed above.
        return null;
    }
}
