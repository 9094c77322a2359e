package com.talsatra.common.utils.s3uploader;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Uploads several files to S3 (for example a file and its thumbnail), each under its tag.
 */
public class S3MultipleUploadTask extends AbsS3Task {
    @SerializedName("FileTagsToFilePaths")
    private Map<String, String> mFileTagsToFilePaths;

    public S3MultipleUploadTask(Map<String, String> fileTagsToFilePaths, String accessKey, String secretAccessKey,
                                String sessionToken, String bucket, String folder) {
        super(TaskType.MULTIPLE_UPLOAD, accessKey, secretAccessKey, sessionToken, bucket, folder);
        mFileTagsToFilePaths = fileTagsToFilePaths;
    }

    public Map<String, String> getFileTagsToFilePaths() {
        return mFileTagsToFilePaths;
    }
}
