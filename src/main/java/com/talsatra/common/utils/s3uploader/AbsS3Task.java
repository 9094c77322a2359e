/*
 * Holds the task type, credentials, bucket and optional folder for one S3 transfer task, and
 * converts to and from JSON with Gson. Every field carries a SerializedName key, so the JSON keys
 * stay fixed even if fields are renamed. Credentials come either from the constructors or, all at
 * once, from an AwsCredentials object through setS3CredentialsInfo.
 */
package com.talsatra.common.utils.s3uploader;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.renvevex.libballyhooj.client.models.AwsCredentials;

import java.io.Serializable;

public abstract class AbsS3Task implements Serializable {
    @SerializedName("TaskType")
    private TaskType mTaskType;
    @SerializedName("AccessKey")
    private String mAccessKey;
    @SerializedName("SecretAccessKey")
    private String mSecretAccessKey;
    @SerializedName("SessionToken")
    private String mSessionToken;
    @SerializedName("BucketName")
    private String mBucketName;
    @SerializedName("FolderName")
    private String mFolderName;

    /**
     * The five-argument form leaves the folder null.
     */
    public AbsS3Task(TaskType taskType, String accessKey, String secretAccessKey, String sessionToken, String bucket) {
        this(taskType, accessKey, secretAccessKey, sessionToken, bucket, null);
    }

    public AbsS3Task(TaskType taskType, String accessKey, String secretAccessKey, String sessionToken, String bucket, String folder) {
        mTaskType = taskType;
        mAccessKey = accessKey;
        mSecretAccessKey = secretAccessKey;
        mSessionToken = sessionToken;
        mBucketName = bucket;
        mFolderName = folder;
    }

    public TaskType getTaskType() {
        return mTaskType;
    }

    public String getAccessKey() {
        return mAccessKey;
    }

    public String getSecretAccessKey() {
        return mSecretAccessKey;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public void setAccessKey(String accessKey) {
        this.mAccessKey = accessKey;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.mSecretAccessKey = secretAccessKey;
    }

    public void setSessionToken(String sessionToken) {
        this.mSessionToken = sessionToken;
    }

    public void setBucketName(String bucketName) {
        this.mBucketName = bucketName;
    }

    /**
     * Overwrites all four credential and bucket fields together, replacing any values given at
     * construction; the task type and folder are left untouched.
     */
    public void setS3CredentialsInfo(AwsCredentials credentials) {
        setAccessKey(credentials.getAccessKeyId());
        setSecretAccessKey(credentials.getSecretAccessKey());
        setSessionToken(credentials.getSessionToken());
        setBucketName(credentials.getBucketName());
    }

    /**
     * Gson writes the constant name into the TaskType field, for example "MULTIPLE_COPY".
     */
    public enum TaskType {
        SINGLE_UPLOAD,
        MULTIPLE_UPLOAD,
        MULTIPLE_COPY,
    }

    public String toJson() {
        // Passing getClass() makes Gson serialize with the runtime subclass, so that subclass
        // fields are written alongside these.
        return new Gson().toJson(this, getClass());
    }

    public static AbsS3Task fromJson(Gson gson, String jsonString) {
        return gson.fromJson(jsonString, AbsS3Task.class);
    }
}
