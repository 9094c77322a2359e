/*
 * Caches one set of S3 upload credentials in static state for up to an hour and provides a shared
 * Gson that can read and write the S3 task subtypes. getS3CredentialsAndConfigSync returns the
 * cached credentials while they are under an hour old. Otherwise it fetches new ones synchronously
 * from the application's API provider and stamps the fetch time. clear forces the next call to
 * fetch again.
 */
package com.talsatra.common.communication.managers;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.gson.RuntimeTypeAdapterFactory;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.s3uploader.AbsS3Task;
import com.talsatra.common.utils.s3uploader.S3MultipleCopyTask;
import com.talsatra.common.utils.s3uploader.S3MultipleUploadTask;
import com.talsatra.common.utils.s3uploader.S3SingleUploadTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvevex.libballyhooj.client.models.AwsCredentials;

public class S3UploadManager {

    private static String LOG_TAG = "S3UploadManager";
    private static AwsCredentials awsCredentials;

    private static long msS3CredentialsFetchTime;
    private static final Gson mSGson;

    // Fetching new S3 credentials every hour
    private static final long CREDENTIALS_EXPIRATION_TIME_MS = 60 * 60 * 1000;


    static {
        // Each serialized task carries a "TaskType" field holding the string form of its TaskType
        // value, which Gson uses to pick the concrete class when reading.
        RuntimeTypeAdapterFactory<AbsS3Task> s3RuntimeTypeAdapterFactory = RuntimeTypeAdapterFactory.of(
                AbsS3Task.class, "TaskType"
        ).registerSubtype(S3MultipleCopyTask.class, String.valueOf(AbsS3Task.TaskType.MULTIPLE_COPY))
                .registerSubtype(S3MultipleUploadTask.class, String.valueOf(AbsS3Task.TaskType.MULTIPLE_UPLOAD))
                .registerSubtype(S3SingleUploadTask.class, String.valueOf(AbsS3Task.TaskType.SINGLE_UPLOAD));

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapterFactory(s3RuntimeTypeAdapterFactory);
        mSGson = gsonBuilder.create();
    }

    private static boolean areCredentialsAvailable() {
        return awsCredentials != null && areCredentialsValid();
    }

    private static boolean areCredentialsValid() {
        // If credentials were fetched at time T, a call at T + 59 minutes reuses the cache while
        // one at T + 61 minutes fetches again; before any fetch the time is 0, but the null
        // credentials already force a fetch.
        final long timeDiff = System.currentTimeMillis() - msS3CredentialsFetchTime;
        Log.d(LOG_TAG, "areCredentialsValid() Seconds past since credentials were fetched: " + timeDiff / 1000);
        return timeDiff < CREDENTIALS_EXPIRATION_TIME_MS;
    }


    public static void clear() {
        awsCredentials = null;
    }


    private static void setS3CredentialsAndConfigFromOrganizationConfig(AwsCredentials awsCredentials) {
        msS3CredentialsFetchTime = System.currentTimeMillis();
        S3UploadManager.awsCredentials = awsCredentials;
    }

    public static AwsCredentials getS3CredentialsAndConfigSync() {
        if (areCredentialsAvailable()) return awsCredentials;

        AwsCredentials awsCredentials = BaseTalsaTraApplication.getInstance().getHLApiProvider().refreshEnterprise();

        // When a fetch fails, null is returned and the old, expired credentials and fetch time
        // stay in place, so the next call tries again.
        if (awsCredentials == null) return null;

        setS3CredentialsAndConfigFromOrganizationConfig(awsCredentials);
        return S3UploadManager.awsCredentials;
    }

    public static Gson getGson() {
        return mSGson;
    }


}
