package com.talsatra.common.utils.s3uploader;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Copies several files already on S3 (by their urls) into the bucket, each under its tag.
 */
public class S3MultipleCopyTask extends AbsS3Task {
    @SerializedName("FileTagsToFileUrls")
    private Map<String, String> mFileTagsToFileUrls;

    public S3MultipleCopyTask(Map<String, String> fileTagsToFileUrls, String accessKey, String secretAccessKey,
                              String sessionToken, String bucket) {
        super(TaskType.MULTIPLE_COPY, accessKey, secretAccessKey, sessionToken, bucket);
        mFileTagsToFileUrls = fileTagsToFileUrls;
    }

    public Map<String, String> getFileTagsToFileUrls() {
        return mFileTagsToFileUrls;
    }
}
