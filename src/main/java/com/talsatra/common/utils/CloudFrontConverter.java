/*
 * Converts media URLs between a CloudFront host and the matching S3 bucket URL, and builds
 * CloudFront URLs from a prefix and path. The two base URLs live in static fields shared by every
 * caller. checkCredentials reloads them from the application's API provider whenever none are
 * loaded yet or the current workspace id differs from the cached one. It then writes them through
 * updateCredentials.
 */
package com.talsatra.common.utils;

import android.text.TextUtils;
import android.util.Patterns;

import com.talsatra.common.BaseTalsaTraApplication;
import com.renvevex.libballyhooj.client.models.AwsCredentials;

import javax.annotation.Nullable;

public class CloudFrontConverter {
    public static String CLOUDFRONT = "cloudfront";

    public static int WORKSPACE_ID = -1;

    private static String S3_BUCKET_URL = null;
    private static String S3_BUCKET_CLOUDFRONT_URL;

    public static void updateCredentials(String hlCloudFrontUrl, String bucketName, String s3Region, @Nullable String bucketUrl, int workspaceId) {
        WORKSPACE_ID = workspaceId;

        // Set cloud front url
        S3_BUCKET_CLOUDFRONT_URL = "https://" + hlCloudFrontUrl;


        if (bucketUrl != null && Patterns.WEB_URL.matcher(bucketUrl).matches()) {
            S3_BUCKET_URL = bucketUrl;
        } else {
            S3_BUCKET_URL = "https://" + bucketName + ".s3." + s3Region + ".amazonaws.com";
        }
    }

    public static String convertCloudFrontToBucketUrl(String thumbnailCloudFrontUrl) {
        if (TextUtils.isEmpty(thumbnailCloudFrontUrl))
            return thumbnailCloudFrontUrl;

        checkCredentials();
        // Both fields stay null when no credentials could be loaded, so the URL is returned
        // unchanged.
        if (S3_BUCKET_CLOUDFRONT_URL == null || S3_BUCKET_URL == null)
            return thumbnailCloudFrontUrl;
        // Every occurrence of the CloudFront base is swapped for the bucket base.
        return thumbnailCloudFrontUrl.replace(S3_BUCKET_CLOUDFRONT_URL, S3_BUCKET_URL);
    }

    public static String getS3CloudFrontUrl(String prefix, String path) {
        checkCredentials();
        return String.format("%s/%s%s", S3_BUCKET_CLOUDFRONT_URL, prefix, path);
    }

    private static void checkCredentials() {
        // Credentials depend on the current workspace
        int workspaceId = BaseTalsaTraApplication.getInstance().getHLApiProvider().getWorkspaceId();

        // When the provider returns null credentials, the old values, including WORKSPACE_ID, are
        // kept, so the refresh is attempted again on the next call.
        if (S3_BUCKET_CLOUDFRONT_URL == null || WORKSPACE_ID != workspaceId) {
            // We try to update credentials
            AwsCredentials credentials = BaseTalsaTraApplication.getInstance().getHLApiProvider().getAwsCredentials();
            if (credentials != null) {
                updateCredentials(credentials.getCloudFrontUrl(), credentials.getBucketName(), credentials.getS3Region(), null, workspaceId);
            }
        }
    }
}
