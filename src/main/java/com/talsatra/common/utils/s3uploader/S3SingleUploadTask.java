package com.talsatra.common.utils.s3uploader;

import com.google.gson.annotations.SerializedName;

/**
 * Uploads one file to S3, the file's key built from its tag.
 */
public class S3SingleUploadTask extends AbsS3Task {
    @SerializedName("FileTag")
    private String mFileTag;
    @SerializedName("FilePath")
    private String mFilePath;
    @SerializedName("DisableCache")
    private boolean mDisableCache;

    public S3SingleUploadTask(String fileTag, String filePath, String accessKey, String secretAccessKey,
                              String sessionToken, String bucket, String folder) {
        super(TaskType.SINGLE_UPLOAD, accessKey, secretAccessKey, sessionToken, bucket, folder);
        mFileTag = fileTag;
        mFilePath = filePath;
    }

    /**
     * A task whose credentials and bucket are set later, uploading into folder; with disableCache
     * the uploaded object is marked not to be cached.
     */
    public S3SingleUploadTask(String fileTag, String filePath, String folder, boolean disableCache) {
        super(TaskType.SINGLE_UPLOAD, null, null, null, null, folder);
        mFileTag = fileTag;
        mFilePath = filePath;
        mDisableCache = disableCache;
    }

    public String getFileTag() {
        return mFileTag;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    public boolean isDisableCache() {
        return mDisableCache;
    }
}
